/*
 * Shows a live front-camera preview for React Native inside a FrameLayout. The constructor adds a
 * PreviewView right away and asks CameraX for the process camera provider. When that future
 * completes, a listener builds a Preview use case, connects it to the PreviewView's surface and
 * binds it to the current activity's lifecycle. It then keeps the provider and use case so
 * unbindCamera can release exactly that binding.
 */
package com.fennofen.autopilot.driver.partner.rider.nativeUI

import android.widget.FrameLayout

import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import com.fennofen.autopilot.driver.partner.rider.activity.MainActivity
import com.facebook.react.bridge.ReactContext

import com.google.common.util.concurrent.ListenableFuture

class CameraPreviewView(val reactContext: ReactContext) : FrameLayout(reactContext) {

    // What this view bound, so that dropping the view unbinds it from the activity
    private var boundPreview: Pair<ProcessCameraProvider, Preview>? = null

    init {
        val previewView = PreviewView(reactContext)
        previewView.tag = "camera"

       val cameraProviderFuture = ProcessCameraProvider.getInstance(reactContext)
        // The listener runs on the main executor, so binding and surface setup happen on the UI
        // thread as CameraX expects.
        cameraProviderFuture.addListener(
            Runnable { bindCameraUseCases(cameraProviderFuture,previewView, this) },
            ContextCompat.getMainExecutor(reactContext)
        )


        this.addView(previewView)
    }

    private fun bindCameraUseCases(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>, camPreview: PreviewView, cameraView: CameraPreviewView) {

        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
            .build()

        // get() returns without blocking because this listener only runs once the future has
        // completed.
        val cameraProvider = cameraProviderFuture.get()

        val preview = Preview.Builder().build()
        preview.setSurfaceProvider(camPreview.surfaceProvider)

        val activity = cameraView.reactContext.currentActivity
        // Binding to the activity lifecycle makes the camera start and stop with the activity; the
        // cast requires the current activity to be MainActivity.
        cameraProvider.bindToLifecycle(activity as MainActivity, cameraSelector, preview)
        cameraView.boundPreview = cameraProvider to preview
    }

    /** Called when React Native drops the view: the camera closes unless another view uses it. */
    fun unbindCamera() {
        // If the provider future has not completed yet, nothing is stored, so this does nothing.
        boundPreview?.let { (provider, preview) -> provider.unbind(preview) }
        boundPreview = null
    }
}
