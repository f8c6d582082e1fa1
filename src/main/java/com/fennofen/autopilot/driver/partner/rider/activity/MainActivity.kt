/*
 * Hosts the React Native screen and passes results from the native pickers, the camera, the
 * phone-number hint, deep links and SMS retrieval to JavaScript as device events. Each launcher
 * callback turns its result into a string and hands it to emitEvent, which sends it at once or
 * waits for the React context. Camera capture needs prepareCameraCapture first, because that call
 * stores the target Uri and portrait flag the camera callback reads. onCreate either redirects to
 * the configuration wizard or handles the launch deep link and registers the SMS receiver, which
 * onDestroy unregisters; onStart installs App Check and onStop schedules the image upload worker.
 */
package com.fennofen.autopilot.driver.partner.rider.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.icu.util.Calendar
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.helper.AppUtil
import app.helper.FileHelper
import app.helper.PermissionHelper
import app.helper.roundToTwoDecimals
import app.log.Traces
import app.receiver.SmsOtpReceiver
import app.webview.WebFileChooser
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.serviceWorker.ImageUploadWorker
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.ApiException
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import java.io.File
import kotlinx.coroutines.launch
import listeners.ActivityResultListener
import listeners.PermissionResultListener

class MainActivity : ReactActivity() {


    /**
     * Created and registered in registerSmsReceiver, then released in onDestroy; it stays null
     * when onCreate redirects to the wizard.
     */
    private var smsReceiver: SmsOtpReceiver? = null
    /**
     * Output Uri given to the camera by prepareCameraCapture; the camera callback compresses from
     * it or, on failure, emits it unchanged.
     */
    private var pendingCameraUri: Uri? = null
    /**
     * Set from outside through setActivityResultListener; it receives every activity result that
     * is not for WebFileChooser.
     */
    private var activityResultListener: ActivityResultListener? = null
    /**
     * Receives each permission result after the base class has handled it.
     */
    private var permissionResultListener: PermissionResultListener? = null
    /**
     * Portrait flag for the next camera capture; prepareCameraCapture sets it and the camera
     * callback clears it after compressing or failing.
     */
    private var portraitRequested: Boolean = false

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    override fun getMainComponentName(): String = "c24Driver"

    override fun createReactActivityDelegate(): ReactActivityDelegate {
        // Passes the fabricEnabled flag so the delegate renders mainComponentName with or without
        // Fabric.
        return DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled)
    }

    /**
     * Sends a device event to JavaScript. When no React context exists yet, a one-shot listener
     * holds the event and sends it once the context is initialized, so events raised during
     * startup are not lost. eventName must be non-null on both paths.
     */
    fun emitEvent(eventName: String?, data: String?) {
        val reactApplication = application as ReactApplication
        val reactInstanceManager = reactApplication.reactNativeHost.reactInstanceManager
        val currentContext = reactInstanceManager.currentReactContext
        if (currentContext != null) {
            // Emit right away while the context exists
            currentContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(eventName!!, data)
        } else {
            // Add listener for when context is ready; it sends this one event, then leaves
            reactInstanceManager.addReactInstanceEventListener(object : ReactInstanceEventListener {
                override fun onReactContextInitialized(context: ReactContext) {
                    // Removes itself first so later context initializations do not send this event
                    // again.
                    reactInstanceManager.removeReactInstanceEventListener(this)
                    emitDeviceEvent(eventName, data, context)
                }
            })
        }
    }

    /**
     * Emit path for the deferred case; it uses the context handed to the listener instead of
     * looking one up again.
     */
    private fun emitDeviceEvent(eventName: String?, data: String?, reactContext: ReactContext) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName!!, data)
    }


    /*
        Activity result launchers and their result callbacks
    */
    //This is handler function for PhoneNumberHint
    @SuppressLint("VisibleForTests", "LongLogTag")
    private val signInHintLauncher: ActivityResultLauncher<IntentSenderRequest> = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result: ActivityResult ->
        try {
            // Reads the chosen phone number from the hint result; when the result holds no number
            // this throws ApiException, which is only logged, so no PhoneNumberHint event is sent.
            Identity.getSignInClient(this)
                .getPhoneNumberFromIntent(result.data)
                .let {
                    emitEvent("PhoneNumberHint", it)
                    Log.d("com.example.driverapp", Calendar.getInstance().toString())

                }

        } catch (e: ApiException) {
            Log.e("com.example.driverapp", "Phone Number Hint failed", e)
        }
    }

    // Gallery
    private val galleryLauncher: ActivityResultLauncher<PickVisualMediaRequest> =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
            if (uri != null) {
                try {

                    // The compressor needs a React context; if none exists, the !! throws and the
                    // catch below emits the picked uri uncompressed.
                    val reactContext = reactInstanceManager.getCurrentReactContext()

                    // false is passed where the camera path passes its portrait flag; the callback
                    // receives the compressed file's Uri, and a null result sends no event.
                    FileHelper.generateCompressImage (reactContext!!, uri, false){
                        it?.let {
                            try {
                                val file = File(it.path.toString())
                                // Bytes to megabytes, for example 3,145,728 / 1,048,576 = 3.0,
                                // which is logged rounded to two decimals.
                                val fileSizeInMB = file.length().toDouble() / (1024 * 1024)
                                Traces.logInfo(
                                    "Image size pick from gallery",mapOf("fileSizeInMB" to fileSizeInMB.roundToTwoDecimals())
                                )
                            } finally {
                                // Placed in finally so the compressed Uri is still emitted when
                                // reading the size or logging throws.
                                emitEvent("ImageURI", it.toString())
                            }
                        }
                    }

                } catch (e: Exception) {
                    // A failure thrown while this block runs falls back to emitting the picked uri
                    // as it is.
                    emitEvent("ImageURI", uri.toString())
                }
            }

        }

    // Document Picker
    private val documentLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null) {
            // The payload joins the content Uri and the file name with a semicolon, for example
            // "<uri>;report.pdf".
            emitEvent("DocumentURI", "$uri;${FileHelper.getFileName(applicationContext, uri)}")
        } else {
            // A cancelled pick is still reported, with a null payload.
            emitEvent("DocumentURI", null)
        }
    }

    //Camera
    private val cameraLauncher: ActivityResultLauncher<Uri> =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
            if (success) {
                try {
                    // Relies on prepareCameraCapture having set pendingCameraUri; the portrait
                    // flag chosen there is applied during compression.
                    FileHelper.generateCompressImage(applicationContext, pendingCameraUri!!, portraitRequested) {
                        it?.let {
                            emitEvent("CameraImageURI", it.toString())
                        }
                        // Cleared after each successful capture so the flag applies only to the
                        // capture it was requested for.
                        portraitRequested = false
                    }
                } catch (e: Exception) {
                    // A compression failure falls back to the raw capture Uri.
                    emitEvent("CameraImageURI", pendingCameraUri.toString())
                    portraitRequested = false
                }
            } else {
                // Capture cancelled or failed: JavaScript gets a null payload.
                emitEvent("CameraImageURI", null)
            }
        }

    /*
        This is launcher getter functions
     */
    fun getDocumentLauncher(): ActivityResultLauncher<String> {
        // Callers launch this with a MIME type string, as GetContent expects.
        return documentLauncher
    }


    fun getSignInLauncher(): ActivityResultLauncher<IntentSenderRequest> {
        return signInHintLauncher
    }

    fun getGalleryLauncher(): ActivityResultLauncher<PickVisualMediaRequest> {
        return galleryLauncher
    }

    /**
     * Call before each camera launch: stores the output Uri and portrait flag that the camera
     * callback reads, then returns the launcher for the caller to launch with that same Uri.
     */
    fun prepareCameraCapture(uri: Uri?, shouldPortrait : Boolean): ActivityResultLauncher<Uri> {
        pendingCameraUri = uri
        portraitRequested = shouldPortrait
        return cameraLauncher
    }

    /**
     * Turns a deep link into a DeepLinkData event, with the host as route and the tripId query
     * parameter as tripId. For example, a link with host trip and ?tripId=42 sends route "trip"
     * and tripId "42", and a missing parameter is sent as null. Intents with no data send nothing.
     */
    private fun handleDeepLink(intent: Intent) {
        //Handle the intent when app comes to foreground
        val data: Uri? = intent.data
        if (data != null) {
            val route = data.host
            val tripId = data.getQueryParameter("tripId")

            val eventParams: WritableMap = Arguments.createMap()
            eventParams.putString("route", route)
            eventParams.putString("tripId", tripId)

            // Emit event to React Native
            (application as MainApplication).sendEvent("DeepLinkData", eventParams)
        }
    }

    /**
     * Runs on every onStart, so Firebase is initialized and the Play Integrity App Check provider
     * installed each time the activity becomes visible.
     */
    private fun initAppCheck() {
        FirebaseApp.initializeApp(this)
        FirebaseAppCheck.getInstance().installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance())
    }

    @SuppressLint("VisibleForTests")
    private fun registerSmsReceiver() {
        val mainApplication = application as MainApplication
        // Start listening for SMS Retriever broadcasts
        smsReceiver = SmsOtpReceiver(mainApplication)
        // SEND_PERMISSION restricts broadcasts to senders that hold the SMS Retriever permission.
        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // The overload with flags and RECEIVER_EXPORTED exists only from API 33; the broadcast
        // comes from another app, so the receiver is exported.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                smsReceiver,
                intentFilter,
                SmsRetriever.SEND_PERMISSION,
                null,
                Context.RECEIVER_EXPORTED
            );
        }else{
            // On older Android versions, just register as usual.
            registerReceiver(
                smsReceiver,
                intentFilter,
                SmsRetriever.SEND_PERMISSION,
                null
            );
        }
    }

    /**
     * Replaces any earlier listener; null stops forwarding.
     */
    fun setActivityResultListener(listener: ActivityResultListener?) {
        this.activityResultListener = listener
    }

    fun setPermissionResultListener(listener: PermissionResultListener?) {
        this.permissionResultListener = listener
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // File-chooser results for the WebView go to its pending callback instead of the listener.
        if (requestCode == WebFileChooser.requestCode) {
            val results: Array<Uri>? = if (resultCode == RESULT_OK && data != null) {
                // Only the single Uri in data is passed on; a cancelled result, or one with no
                // data, reports null.
                arrayOf(Uri.parse(data.dataString))
            } else {
                null
            }
            WebFileChooser.filePathCallback?.onReceiveValue(results)
            // Cleared after it answers so the same callback is never invoked twice.
            WebFileChooser.filePathCallback = null
        } else {
            activityResultListener?.onActivityResult(requestCode, resultCode, data)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        lifecycleScope.launch {
            // A logged-in user who lacks any required permission is sent to the configuration
            // wizard. The new, cleared task replaces this activity's task, and the early return
            // skips the deep link, Firebase and SMS setup.
            if (AppUtil.isLoggedIn() && !PermissionHelper.hasAllPermissions(this@MainActivity)) {
                Traces.endSpanAsUnknown("AppLoad")
                Traces.addBreadcrumb("start permission flow")
                startActivity(Intent(this@MainActivity, ConfigurationWizardActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                finish()
                return@launch
            }
            // Handles the launch intent; later links arrive through onNewIntent.
            handleDeepLink(intent)
            FirebaseApp.initializeApp(this@MainActivity)
            FirebaseAppCheck.getInstance().installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance())
            registerSmsReceiver()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is ignored.
            unregisterReceiver(smsReceiver)
        } catch (e: IllegalArgumentException) {
            // Ignore
        }

        smsReceiver = null
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Deep links delivered to the running activity take the same path as the launch intent.
        handleDeepLink(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded after the base class handling has run.
        permissionResultListener?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStart() {
        super.onStart()
        initAppCheck()
    }

    override fun onStop() {
        super.onStop()
        // Schedules the image upload work each time the activity stops.
        ImageUploadWorker.schedule(applicationContext)
    }
}
