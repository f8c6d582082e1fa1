/*
 * Exposes native Android features to React Native JavaScript under the module name AppModule:
 * device and network state, location, the DriverService lifecycle, pickers and camera, permissions
 * and SDK setup. Methods that take a Promise answer through it, some only later from a callback
 * after a permission prompt, picker or settings screen. The other methods return nothing to
 * JavaScript. Many calls reach the screen through reactContext.currentActivity cast to
 * MainActivity and use its launchers or its activity-result listener, so they depend on that
 * activity being in front.
 */
package com.fennofen.autopilot.driver.partner.rider.nativeModules

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import app.camera.CameraFragment
import app.files.SoundPlayer
import app.helper.AppUtil
import app.helper.FileHelper
import app.helper.NetworkHelper
import app.helper.PermissionHelper
import app.location.LocationClient
import app.log.Traces
import app.realm.RealmDB
import com.fennofen.autopilot.driver.partner.rider.BuildConfig
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.activity.ConfigurationWizardActivity
import com.fennofen.autopilot.driver.partner.rider.activity.MainActivity
import com.fennofen.autopilot.driver.partner.rider.service.DriverService
import com.fennofen.autopilot.driver.partner.rider.serviceWorker.ImageUploadWorker
import com.clevertap.android.sdk.CleverTapAPI
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.ReactActivity
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.smartlook.android.core.api.Smartlook
import listeners.ActivityResultListener
import listeners.PermissionResultListener
import java.io.File
import kotlin.system.exitProcess

class AppModule(private val reactContext: ReactContext) : ReactContextBaseJavaModule() {

    override fun getName() = "AppModule"

    @ReactMethod
    @SuppressLint("HardwareIds")
    fun getUniqueId(promise: Promise) {
        // Resolves with the raw ANDROID_ID, which on Android 8 and later differs per signing key,
        // user and device and changes after a factory reset.
        val androidId = Settings.Secure.getString(
            reactContext.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        promise.resolve(androidId)
    }

    @ReactMethod
    fun isInternetWorking(promise: Promise) {
        // The promise is settled from the helper's callback rather than by this method returning.
        NetworkHelper.isNetworkAvailable(reactContext) { available ->
            promise.resolve(available)
        }
    }

    @ReactMethod
    fun getCurrentDataUsage(promise: Promise) {
        promise.resolve(AppUtil.getDataUsageMb(reactContext))
    }

    @ReactMethod
    fun getCurrentLocation(promise: Promise) {

        // Shared by both branches below. It resolves with a {lat, lng} map, or null when the
        // client yields no location. A found location is also handed to CleverTap when a default
        // instance exists.
        fun fetchLocation() {
            val client = LocationClient(reactContext)

            client.getLocation { loc ->
                if (loc != null) {

                    val map = WritableNativeMap()
                    CleverTapAPI.getDefaultInstance(reactContext)?.setLocation(loc)
                    map.putDouble("lat", loc?.latitude ?: 0.0)
                    map.putDouble("lng", loc?.longitude ?: 0.0)

                    promise.resolve(map.copy())
                } else {
                    promise.resolve(null)
                }
            }
        }

        if (PermissionHelper.hasFineLocation(reactContext)) {
            fetchLocation()
        } else {
            // The listener ignores grantResults and checks the permission again itself, so
            // granting only coarse location still resolves null.
            PermissionHelper.ensurePermissions(
                reactContext.currentActivity as MainActivity,
                object : PermissionResultListener {
                    override fun onRequestPermissionsResult(
                        requestCode: Int,
                        permissions: Array<out String>,
                        grantResults: IntArray,
                    ) {
                        if (PermissionHelper.hasFineLocation(reactContext)) {
                            fetchLocation()
                        } else {
                            promise.resolve(null)
                        }
                    }
                })
        }
    }

    @ReactMethod
    fun startDriverService() {
        // Calling this while the service runs does not create a second instance; it only delivers
        // another start command.
        reactContext.startService(
            Intent(
                reactContext,
                DriverService::class.java
            )
        )
    }

    @ReactMethod
    fun stopDriverService() {
        reactContext.stopService(
            Intent(
                reactContext,
                DriverService::class.java
            )
        )
    }

    @ReactMethod
    fun exitNativeApp() {
        // Ends the whole process at once with status 0, so nothing after this runs and JavaScript
        // gets no reply.
        exitProcess(0)
    }

    @ReactMethod
    fun isServiceRunning(promise: Promise) {
        // The service is matched by DriverService's class name.
        promise.resolve(
            AppUtil.isServiceRunning(
                reactContext,
                DriverService::class.java.name
            )
        )
    }


    @ReactMethod
    fun isBatteryOptimizationDisabled(promise: Promise) {
        // Any exception from the check resolves false rather than rejecting.
        try {
            promise.resolve(PermissionHelper.isIgnoringBatteryOptimizations(reactContext))
        } catch (e: Exception) {
            promise.resolve(false)
        }
    }

    @ReactMethod
    fun isDevModeEnabled(promise: Promise) {

        try {
            // When the setting is absent, the default 0 applies, giving false; any nonzero value
            // counts as enabled.
            val mode = Settings.Secure.getInt(
                MainApplication.context.contentResolver,
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
                0
            ) != 0
            promise.resolve(mode)
        } catch (e: Settings.SettingNotFoundException) {
            promise.resolve(false)
        } catch (e: SecurityException) {
            promise.resolve(false)
        }
    }

    @ReactMethod
    fun openAppDeviceSetting() {
        // NEW_TASK is needed because reactContext is not an Activity. The package URI opens this
        // app's own details page.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = Uri.fromParts("package", BuildConfig.APPLICATION_ID, null)

        reactContext.startActivity(intent)
    }

    @ReactMethod
    fun playNotificationSound() {
        SoundPlayer.playSound(reactContext)
    }

    @ReactMethod
    fun stopNotificationSound() {
        SoundPlayer.stopSound()
    }

    @ReactMethod
    fun setUserIdentifier(userId: String) {
        Traces.setUserId(userId)
    }

    /**
     * Nothing is returned here; the picked image is handled by the launcher that MainActivity
     * supplies.
     */
    @ReactMethod
    fun openImagePicker() {
        (reactContext.currentActivity as MainActivity)
            .getGalleryLauncher().launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

    @ReactMethod
    fun openDocumentPicker() {
        (reactContext.currentActivity as MainActivity)
            .getDocumentLauncher()
            .launch("application/pdf")
    }

    @ReactMethod
    fun openCamera(shouldPortrait: Boolean?) {
        // The photo file goes in the cache root, which is created first if it is missing.
        val cameraRootDir = File(reactContext.cacheDir, "/")

        if (!cameraRootDir.exists()) cameraRootDir.mkdirs()

        val imageFile = File(cameraRootDir, FileHelper.generateFileName("IMG", "jpeg"))
        // The authority packageName + ".provider" must match a FileProvider declared in the
        // manifest. A null shouldPortrait counts as false. The same URI is passed to MainActivity
        // for setup and to the launcher as the capture target.
        val photoUri: Uri =
            FileProvider.getUriForFile(reactContext, reactContext.packageName + ".provider", imageFile)

        (reactContext.currentActivity as MainActivity)
            .prepareCameraCapture(photoUri, shouldPortrait == true)
            .launch(photoUri)

    }

    @ReactMethod
    fun closeRealm() {
        RealmDB.close()
    }

    @ReactMethod
    fun enqueueImageUploadWork() {
        ImageUploadWorker.schedule(MainApplication.context)
    }

    @ReactMethod
    fun hasOverlayPermission(promise: Promise) {
        promise.resolve(Settings.canDrawOverlays(reactContext))
    }

    @ReactMethod
    fun startConfigActivity() {
        // CLEAR_TASK together with NEW_TASK removes the activities already in the target task, so
        // the wizard starts alone.
        reactContext.startActivity(
            Intent(
                reactContext,
                ConfigurationWizardActivity::class.java
            ).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
        )
    }

    @ReactMethod
    fun requestOverlayPermission(promise: Promise) {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        // When no activity is current, nothing is launched and the promise is never settled.
        reactContext.currentActivity?.let {
            (reactContext.currentActivity as MainActivity).setActivityResultListener(
                object : ActivityResultListener {
                    // Request and result codes are not looked at. The answer is the overlay
                    // permission read again after the user returns from settings.
                    override fun onActivityResult(
                        requestCode: Int?,
                        resultCode: Int?,
                        data: Intent?
                    ) {
                        promise.resolve(Settings.canDrawOverlays(reactContext))
                    }
                }
            )
            // The listener is set before the launch so that it is in place when the result comes
            // back.
            reactContext.currentActivity?.startActivityForResult(intent, 10001)
        }
    }

    @ReactMethod
    fun initSmartLook(driverId: String) {
        // start() comes last, so the key and the driver id as identifier are set before recording
        // begins.
        Smartlook.instance.apply {
            preferences.projectKey = "YOUR_SMARTLOOK_PROJECT_KEY"
            user.identifier = driverId
            start()
        }
    }

    @ReactMethod
    fun getPhoneNumberHints() {
        // Only the hint picker is shown here; the chosen number goes to MainActivity's sign-in
        // launcher. Nothing is reported back to JavaScript from this method, on success or on
        // failure.
        val request = GetPhoneNumberHintIntentRequest.builder().build()
        reactContext.currentActivity?.let {
            Identity.getSignInClient(it)
                .getPhoneNumberHintIntent(request).addOnSuccessListener { result ->
                    try {
                        (reactContext.currentActivity as MainActivity).getSignInLauncher()
                            .launch(
                                IntentSenderRequest.Builder(result.intentSender).build()
                            )
                    } catch (e: Exception) {
                    }
                }
                .addOnFailureListener { }
        }
    }

    @ReactMethod
    fun initSmsRetriever() {
        // SMS Retriever waits for one matching verification SMS for up to five minutes. The
        // message arrives by broadcast, not through this call.
        SmsRetriever.getClient(reactContext).startSmsRetriever()

    }

    @ReactMethod
    fun openCameraFragment(enableGallery: Boolean, showStencil: Boolean) {

        // Returns quietly when no activity is current.
        val currentActivity: Activity = reactContext.currentActivity ?: return
        // Fragment transactions must run on the main thread, while bridge methods are called on
        // the native modules thread.
        currentActivity.runOnUiThread {
            val cameraFragment = CameraFragment(
                enableGallery = enableGallery,
                showStencil = showStencil
            )
            // Only React host activities get the fragment; for any other type the call does
            // nothing.
            if (currentActivity is ReactActivity) {
                // Replacing android.R.id.content covers the whole React view. addToBackStack lets
                // Back remove the camera and bring the React view back.
                currentActivity
                    .supportFragmentManager
                    .beginTransaction()
                    .replace(
                        android.R.id.content,
                        cameraFragment
                    )
                    .addToBackStack(null)
                    .commit()
            }
        }
    }

}
