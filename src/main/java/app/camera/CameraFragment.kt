/*
 * Hosts a camera screen that previews the live feed, captures a photo to the app cache or accepts
 * an image picked from the gallery, and hands the chosen image's URI back to its caller. Setup
 * runs in order: onCreateView registers the picker and binds views, then onViewCreated checks the
 * camera permission before startCamera binds preview and capture. A capture flips the screen to a
 * review state; recapture restores the controls and rebinds the camera. Every result, whether
 * gallery or camera, goes through returnResult, which delivers the URI either to a pending
 * WebFileChooser callback or to MainActivity, then removes the fragment.
 */
package app.camera

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.fennofen.autopilot.driver.partner.rider.R
import com.fennofen.autopilot.driver.partner.rider.activity.MainActivity
import com.google.common.util.concurrent.ListenableFuture
import app.helper.FileHelper
import app.helper.roundToTwoDecimals
import app.log.Traces
import app.webview.WebFileChooser
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * enableGallery controls whether the picker button is ever shown, and showStencil controls the
 * overlay image.
 */
class CameraFragment(private val enableGallery: Boolean, private val showStencil: Boolean) :
    Fragment() {
    private lateinit var viewFinder: PreviewView
    private lateinit var captureButton: ImageButton
    private lateinit var recaptureButton: ImageButton
    private lateinit var checkButton: ImageButton
    private lateinit var toggleCameraButton: ImageButton
    private lateinit var toggleFlashButton: ImageButton
    private lateinit var pickImageButton: ImageButton
    private lateinit var previewImageView: ImageView
    private lateinit var stencilImage: ImageView
    /**
     * Reassigned on every shot, so the save callback reads the file from the most recent takePhoto
     * call.
     */
    private lateinit var capturedPhotoFile: File

    private lateinit var pickImageLauncher: ActivityResultLauncher<PickVisualMediaRequest>

    /**
     * Read from the fragment arguments on first use only; with no arguments or no such key it is
     * false.
     */
    private val sendToWebView by lazy    {
        arguments?.getBoolean("sendToWebView", false) ?: false
    }

    /**
     * Set only after a capture has been saved; logImageSize does nothing while it is null.
     */
    private var capturedUri: Uri? = null

    private lateinit var cameraExecutor: ExecutorService
    private var imageCapture: ImageCapture? = null
    /**
     * Read by bindCameraUseCases to choose the lens, so it must be changed before startCamera
     * runs.
     */
    private var isFrontCamera = false
    private var flashOn = false
    private var camera: Camera? = null

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_camera, container, false)

        // Registered here, before the fragment is started, as the result API requires; a null URI
        // means the picker was cancelled and nothing happens.
        pickImageLauncher =
            registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
                uri?.let {
                    try {
                        // If compression throws, the catch returns the original picked URI; if the
                        // callback gets null, no result is returned.
                        FileHelper.generateCompressImage(requireContext(), it, false) { compressImage ->
                            compressImage?.let {
                                val file = File(compressImage.path.toString())
                                // finally makes sure the result is returned even if reading or
                                // logging the size fails.
                                try {
                                    // Bytes are divided by 1,048,576, so for example 2,621,440
                                    // bytes gives 2.5 before being passed to roundToTwoDecimals.
                                    val fileSizeInMB = (file.length() / (1024.0 * 1024.0)).roundToTwoDecimals()
                                    Traces.logInfo("Image size pick from gallery", mapOf("fileSizeInMB" to fileSizeInMB))
                                }finally {
                                    returnResult(compressImage.toString())
                                }
                            }
                        }
                    }catch (e: Exception){
                        returnResult(it.toString())
                    }
                }
            }

        previewImageView = view.findViewById(R.id.preview_image_view)
        stencilImage = view.findViewById(R.id.stencil_image)
        captureButton = view.findViewById(R.id.capture_button)
        recaptureButton = view.findViewById(R.id.recapture_button)
        checkButton = view.findViewById(R.id.check_button)
        toggleCameraButton = view.findViewById(R.id.toggle_camera_button)
        toggleFlashButton = view.findViewById(R.id.toggle_flash_button)
        pickImageButton = view.findViewById(R.id.pick_image_button)

        // Hidden with GONE so the button takes no space in the layout.
        pickImageButton.visibility = if (enableGallery) View.VISIBLE else View.GONE
        viewFinder = view.findViewById(R.id.view_finder)
        stencilImage.visibility = if (showStencil) View.VISIBLE else View.GONE

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cameraExecutor = Executors.newSingleThreadExecutor()

        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Request code 10 must match the check in onRequestPermissionsResult, which starts the
            // camera once the permission is granted.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 10)
        } else {
            startCamera()
        }

        captureButton.setOnClickListener { takePhoto() }
        recaptureButton.setOnClickListener { resetToCaptureState() }
        checkButton.setOnClickListener { logImageSize() }
        toggleCameraButton.setOnClickListener { toggleCamera() }
        toggleFlashButton.setOnClickListener { toggleFlash() }
        pickImageButton.setOnClickListener { launchImagePicker() }
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())

        // The listener runs on the main thread once the provider future completes, so the get()
        // call in bindCameraUseCases does not block.
        cameraProviderFuture.addListener({
            bindCameraUseCases(cameraProviderFuture)
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    private fun bindCameraUseCases(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        val cameraProvider = cameraProviderFuture.get()

        val preview = Preview.Builder().build().also {
            it.setSurfaceProvider(viewFinder.surfaceProvider)
        }

        // A new ImageCapture replaces the old one on each bind, and takePhoto always uses the
        // latest.
        imageCapture = ImageCapture.Builder().build()

        try {
            // Clearing earlier bindings lets a lens switch or a recapture bind fresh use cases
            // without a conflict.
            cameraProvider.unbindAll()

            val cameraSelector = if (isFrontCamera) {
                CameraSelector.DEFAULT_FRONT_CAMERA
            } else {
                CameraSelector.DEFAULT_BACK_CAMERA
            }

            camera = cameraProvider.bindToLifecycle(
                this,
                cameraSelector,
                preview,
                imageCapture
            )
            // A new bind starts with the torch off
            flashOn = false
            toggleFlashButton.setImageResource(R.drawable.ic_flash_off)
            // This runs after resetToCaptureState has shown the button, so a camera without a
            // flash unit hides it again.
            toggleFlashButton.visibility =
                if (camera?.cameraInfo?.hasFlashUnit() == true) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            // On failure camera keeps its previous value, and the flash button state from before
            // is left unchanged.
            Log.e("CameraFragment", "Use case binding failed", e)
        }
    }

    private fun toggleCamera() {
        isFrontCamera = !isFrontCamera
        startCamera()
    }

    private fun toggleFlash() {
        flashOn = !flashOn
        // With no bound camera, only the flag and the icon change.
        camera?.cameraControl?.enableTorch(flashOn)
        toggleFlashButton.setImageResource(if (flashOn) R.drawable.ic_flash_on else R.drawable.ic_flash_off)
    }

    private fun takePhoto() {
        // Returns early until the first bind has created an ImageCapture.
        val imageCapture = imageCapture ?: return

        val fileName: String = FileHelper.generateFileName("IMG", "jpeg")
        capturedPhotoFile = File(requireContext().cacheDir, fileName)

        val outputOptions = ImageCapture.OutputFileOptions.Builder(capturedPhotoFile).build()

        imageCapture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(requireContext()),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // Built from the field rather than from the callback output, so it points at
                    // the file created for this capture.
                    val savedUri = Uri.fromFile(capturedPhotoFile)
                    capturedUri = savedUri
                    showPreview(savedUri)
                }

                override fun onError(exc: ImageCaptureException) {
                    Log.e("CameraFragment", "Photo capture failed: ${exc.message}", exc)
                }
            }
        )
    }

    /**
     * Switches to the review state; the camera stays bound behind the preview image.
     */
    private fun showPreview(imageUri: Uri) {
        previewImageView.visibility = View.VISIBLE
        previewImageView.setImageURI(imageUri)

        captureButton.visibility = View.GONE
        // Checked so that a fragment built without gallery support never shows the picker button.
        if (enableGallery) {
            pickImageButton.visibility = View.GONE
        }
        toggleCameraButton.visibility = View.GONE
        toggleFlashButton.visibility = View.GONE

        recaptureButton.visibility = View.VISIBLE
        checkButton.visibility = View.VISIBLE
    }

    private fun resetToCaptureState() {
        previewImageView.visibility = View.GONE

        captureButton.visibility = View.VISIBLE
        if (enableGallery) {
            pickImageButton.visibility = View.VISIBLE
        }
        toggleCameraButton.visibility = View.VISIBLE
        toggleFlashButton.visibility = View.VISIBLE

        recaptureButton.visibility = View.GONE
        checkButton.visibility = View.GONE

        // Rebinding turns the torch off and resets the flash icon and its visibility.
        startCamera()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cameraExecutor.shutdown()
    }

    private fun logImageSize() {
        val uri = capturedUri
        if (uri != null) {
            // For a file URI, the path is the filesystem path of the saved photo in the cache.
            val file = File(uri.path.toString())
            try {
                val fileSizeInMB = (file.length() / (1024.0 * 1024.0)).roundToTwoDecimals()
                Traces.logInfo("Image file size", mapOf("imageSizeInMB" to fileSizeInMB))
            } finally {
                // In finally, so a failure while logging still returns the captured URI and closes
                // the screen.
                returnResult(uri.toString())
            }
        }
    }

    private fun isSendToWebView(): Boolean {
        return sendToWebView
    }

    private fun closeFragment(){
        // Called after each result and after a permission denial, so the screen closes in both
        // cases.
        requireActivity().supportFragmentManager.beginTransaction()
            .remove(this)
            .addToBackStack(null)
            .commit()
    }

    private fun launchImagePicker() {
        pickImageLauncher.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        )
    }

    /**
     * Only one of the two paths runs, and in either case the fragment closes afterward.
     */
    private fun returnResult(uri: String){
        if(isSendToWebView()) {
            val uris = arrayOf(Uri.parse(uri))

            WebFileChooser.filePathCallback?.onReceiveValue(uris)
            // Cleared after it is used, so a chooser callback receives a value only once.
            WebFileChooser.filePathCallback = null
        } else {
            (requireContext() as MainActivity).emitEvent("CameraImageURI", uri)
        }
        closeFragment()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 10) {
            // An empty result array, as when the request is interrupted, counts as a denial: the
            // user sees a toast and the fragment closes.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera()
            } else {
                Toast.makeText(
                    requireContext(),
                    "Camera permission is required to use this feature",
                    Toast.LENGTH_SHORT
                ).show()
                closeFragment()
            }
        }
    }
}
