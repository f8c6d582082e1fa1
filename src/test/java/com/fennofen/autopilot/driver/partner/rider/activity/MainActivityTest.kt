/*
 * Exercises MainActivity against the application's React context. A logged-in user without every
 * permission is sent to the wizard. Otherwise start-up sends deep links to JavaScript, installs
 * App Check and registers an SMS receiver, and leaving the activity schedules an image upload. The
 * pickers and camera behind AppModule, the phone number hint, and the activity and permission
 * result listeners are driven by handing results back through Robolectric shadows and reading the
 * events emitted on the React context. start() waits for the SMS receiver as the sign that set-up
 * after the login check is done.
 */
package com.fennofen.autopilot.driver.partner.rider.activity

import android.Manifest.permission.CAMERA
import android.app.Activity.*
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.webkit.ValueCallback
import androidx.activity.result.IntentSenderRequest
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.*
import androidx.work.testing.*
import app.receiver.SmsOtpReceiver
import app.webview.WebFileChooser
import com.facebook.react.bridge.ReadableMap
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import com.fennofen.autopilot.driver.partner.rider.nativeModules.AppModule
import com.fennofen.autopilot.driver.partner.rider.serviceWorker.ImageUploadWorker
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import java.io.File
import java.io.OutputStream
import kotlinx.coroutines.runBlocking
import listeners.*
import network.awaitTrue
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowLog

// FileProvider keeps each authority's roots for the process; Robolectric gives each test its own data folder.
fun forgetFileProviderRoots() =
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

/**
 * Writes a 4×4 ARGB bitmap as PNG into the stream, giving a file that decodes as an image.
 */
fun png(out: OutputStream) = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = ApplicationProvider.getApplicationContext<MainApplication>()
    // A getter, so the current React context is read at each use.
    private val ctx get() = app.reactNativeHost.reactInstanceManager.currentReactContext!!
    // Payloads of every emitted event with this name, in emission order.
    private fun events(name: String) = ctx.emittedEvents.filter { it.first == name }.map { it.second }
    // Only receivers that are SmsOtpReceiver count.
    private fun smsReceivers() = shadowOf(app).registeredReceivers.filter { it.broadcastReceiver is SmsOtpReceiver }
    private fun link(s: String) = Intent(Intent.ACTION_VIEW, Uri.parse(s), app, MainActivity::class.java)

    // Starts MainActivity as Android would and waits for the setup that follows the login check.
    private fun start(intent: Intent = Intent(app, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { awaitTrue { smsReceivers().isNotEmpty() } }

    @Test
    fun loggedInWithoutEveryPermissionOpensTheWizardAndStops() {
        runBlocking { AppDataStore(app).saveData("Token", """{"accessToken":"a","refreshToken":"r"}""") }
        // A deep link arrives with the intent, yet once the wizard opens neither a DeepLinkData
        // event nor an SMS receiver is set up.
        val activity = Robolectric.buildActivity(MainActivity::class.java, link("autopilotdriver://Trip?tripId=1")).setup().get()
        awaitTrue { activity.isFinishing }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(ConfigurationWizardActivity::class.java.name, next.component!!.className)
        // The wizard replaces the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        // Joining both lists lets one assertion show that both are empty.
        assertEquals(listOf<Any>(), events("DeepLinkData") + smsReceivers())
    }

    @Test
    fun startSendsDeepLinksAndStartsAppCheckAndLeavingSchedulesTheUpload() {
        // Clears FirebaseApp instances from earlier tests so App Check is installed afresh here.
        FirebaseApp.clearInstancesForTest()
        // The synchronous executor makes enqueued work visible at once when queried.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        val uploads = { WorkManager.getInstance(app).getWorkInfosByTag(ImageUploadWorker::class.java.name).get().size }
        val controller = start(link("autopilotdriver://TripDetails?tripId=t9"))
        controller.newIntent(link("autopilotdriver://Home"))
        assertEquals(listOf("TripDetails" to "t9", "Home" to null),
            events("DeepLinkData").map { (it as ReadableMap).let { m -> m.getString("route") to m.getString("tripId") } })
        assertSame(PlayIntegrityAppCheckProviderFactory.getInstance(), FirebaseAppCheck.getInstance().installedProviderFactory)

        assertEquals(0, uploads())
        controller.pause().stop()
        // Stopping the activity enqueues exactly one work item tagged with ImageUploadWorker.
        assertEquals(1, uploads())
    }

    @Test
    fun registeredSmsReceiverSendsOnlyTheFirstSixDigitsOfAnSms() {
        start()
        // Play services sends the SMS Retriever broadcast holding SEND_PERMISSION.
        listOf("Your code is 48219375, do not share", "", "code 12345 only", "no digits", null).forEach { sms ->
            val intent = Intent(SmsRetriever.SMS_RETRIEVED_ACTION).apply { sms?.let { putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, it) } }
            app.sendBroadcast(intent, SmsRetriever.SEND_PERMISSION)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("482193"), events("LoginOTP"))
    }

    @Test
    fun pickedAndCapturedFilesReachJavaScriptAndCancelledPickersSendNull() {
        forgetFileProviderRoots()
        val activity = start().get()
        val module = ctx.getNativeModule(AppModule::class.java)!!
        // The source image sits in cacheDir/in and is shared through the app's FileProvider
        // authority.
        val src = File(app.cacheDir, "in/pic.png").apply { parentFile!!.mkdirs(); outputStream().use(::png) }
        val uri = FileProvider.getUriForFile(app, "${app.packageName}.provider", src)
        // Answers the latest activity started for a result, which is the picker just opened.
        fun answer(code: Int, data: Intent?) = shadowOf(activity).run { receiveResult(nextStartedActivityForResult.intent, code, data) }

        module.openImagePicker(); answer(RESULT_OK, Intent().setData(uri))
        awaitTrue { events("ImageURI").isNotEmpty() }
        module.openImagePicker(); answer(RESULT_CANCELED, null)
        // Only one ImageURI was sent: the picked image as a file URI for cacheDir/pic.png. The
        // cancelled pick sent none.
        assertEquals(listOf(Uri.fromFile(File(app.cacheDir, "pic.png")).toString()), events("ImageURI"))
        // A picked file that is no image ends in the compress error, as a device decodes it.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val text = File(app.cacheDir, "in/notes.txt").apply { writeText("no image") }
        module.openImagePicker(); answer(RESULT_OK, Intent().setData(FileProvider.getUriForFile(app, "${app.packageName}.provider", text)))
        awaitTrue { ShadowLog.getLogsForTag("Embrace").any { "Image compress error" in it.msg } }

        module.openDocumentPicker(); answer(RESULT_OK, Intent().setData(uri))
        module.openDocumentPicker(); answer(RESULT_CANCELED, null)
        // A picked document is sent as its URI and file name joined by a semicolon; a cancelled
        // pick sends null.
        assertEquals(listOf("$uri;pic.png", null), events("DocumentURI"))

        module.openCamera(false)
        val shot = shadowOf(activity).nextStartedActivityForResult.intent
        // Plays the camera app by writing a PNG to the EXTRA_OUTPUT URI before answering OK.
        app.contentResolver.openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!)!!.use(::png)
        shadowOf(activity).receiveResult(shot, RESULT_OK, null)
        awaitTrue { events("CameraImageURI").isNotEmpty() }
        module.openCamera(true); answer(RESULT_CANCELED, null)
        val camera = events("CameraImageURI")
        // The first event is a file URI named IMG_ with a jpeg extension, and the second is null
        // from the cancelled capture.
        assertTrue("$camera", camera.size == 2 && Regex("file://.*/IMG_[^/]*\\.jpeg").matches(camera[0] as String) && camera[1] == null)
    }

    @Test
    fun phoneHintAndActivityAndPermissionResultsReachTheirReceivers() {
        val activity = start().get()
        val hint = PendingIntent.getActivity(app, 0, Intent("hint"), PendingIntent.FLAG_IMMUTABLE)
        // Delivers a result for any request code straight to the activity.
        fun result(code: Int, data: Intent?) = shadowOf(activity).callOnActivityResult(code, RESULT_OK, data)
        fun hintResult(data: Intent?) {
            // Launching through the sign-in launcher records the IntentSender request, whose code
            // the result then answers.
            activity.getSignInLauncher().launch(IntentSenderRequest.Builder(hint).build())
            result(shadowOf(activity).lastIntentSenderRequest.requestCode, data)
        }
        hintResult(Intent().putExtra("phone_number_hint_result", "+919876543210")
            .also { SafeParcelableSerializer.serializeToIntentExtra(Status.RESULT_SUCCESS, it, "status") })
        hintResult(null) // no number comes back: nothing is sent
        assertEquals(listOf("+919876543210"), events("PhoneNumberHint"))

        // Each listener call is recorded as a list, so both kinds can be compared in one
        // assertion.
        val got = mutableListOf<List<Any?>>()
        activity.setActivityResultListener(object : ActivityResultListener {
            override fun onActivityResult(requestCode: Int?, resultCode: Int?, intent: Intent?) { got += listOf(requestCode, intent) }
        })
        activity.setPermissionResultListener(object : PermissionResultListener {
            override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
                got += listOf(requestCode, permissions.toList(), grantResults.toList())
            }
        })
        val data = Intent().setData(Uri.parse("content://docs/1"))
        result(77, data)
        activity.onRequestPermissionsResult(5, arrayOf(CAMERA), intArrayOf(0))
        // The web view's file chooser, not the listener, takes its own request code's result, once.
        val chosen = mutableListOf<List<Uri>?>()
        listOf(data, null).forEach {
            WebFileChooser.filePathCallback = ValueCallback { chosen += it?.toList() }
            // Each round sets a fresh callback and delivers the result twice; the callback hears
            // it once per round.
            repeat(2) { _ -> result(WebFileChooser.requestCode, it) }
        }
        // The listener got only the request-code 77 result and the permission result, never the
        // chooser's.
        assertEquals(listOf(listOf(77, data), listOf(5, listOf(CAMERA), listOf(0))), got)
        // The chooser gives the data URI as a one-item list when there is data, and null when
        // there is none.
        assertEquals(listOf(listOf(data.data), null), chosen)
    }
}
