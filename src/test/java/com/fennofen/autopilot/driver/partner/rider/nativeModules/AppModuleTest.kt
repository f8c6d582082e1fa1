/*
 * Exercises the React Native AppModule through a real React context created from the application's
 * host, calling its methods as JavaScript would and observing the results through Robolectric
 * shadows. Methods that take a Promise run through call, which waits until the promise settles and
 * returns its value. Other methods are checked by the intents, services, dialogs, players or work
 * they leave behind. Some tests first put MainActivity in front, because the module starts
 * activities for result, shows dialogs and adds fragments through that activity.
 */
package com.fennofen.autopilot.driver.partner.rider.nativeModules

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.*
import android.content.*
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.location.*
import android.media.MediaPlayer
import android.net.*
import android.os.*
import android.provider.*
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.*
import androidx.work.testing.*
import app.camera.CameraFragment
import app.realm.RealmDB
import com.facebook.react.bridge.*
import com.fennofen.autopilot.driver.partner.rider.*
import com.fennofen.autopilot.driver.partner.rider.activity.*
import com.fennofen.autopilot.driver.partner.rider.service.DriverService
import com.fennofen.autopilot.driver.partner.rider.serviceWorker.ImageUploadWorker
import com.smartlook.android.core.api.Smartlook
import io.embrace.android.embracesdk.Embrace
import io.realm.kotlin.*
import kotlinx.coroutines.*
import network.awaitTrue
import okhttp3.mockwebserver.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class AppModuleTest {
    private val app = ApplicationProvider.getApplicationContext<MainApplication>()
    // The module comes from the React context that the host's instance manager creates, and every
    // test in the class shares it through this field.
    private val module = app.reactNativeHost.reactInstanceManager
        .run { createReactContextInBackground(); currentReactContext!! }.getNativeModule(AppModule::class.java)!!

    // Passes a fresh PromiseImpl to the method, polls until it is settled and returns the settled
    // value, so answers that arrive later are awaited as well as immediate ones.
    private fun call(method: (Promise) -> Unit) = PromiseImpl().also { method(it); awaitTrue { it.isSettled } }.value

    // The React host activity in front, as when JavaScript runs.
    private fun mainActivity() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    // Runs the main looper's queued tasks, which dialogs, permission requests and fragment
    // transactions posted by the module need before they can be checked.
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun resolvesDeviceAndNetworkFacts() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        // Android answers this moved setting from Global also when asked through Secure; Robolectric does not.
        Settings.Secure.putInt(app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        ShadowSettings.setCanDrawOverlays(true)
        // A local server answers the probe with 204, so isInternetWorking can be checked offline;
        // requestCount then proves it asked exactly once.
        val server = MockWebServer().apply { enqueue(MockResponse().setResponseCode(204)) }
        BuildConfig.CONNECTIVITY_PROBE_URL = server.url("/generate_204").toString()
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // Gives the active network a Wi-Fi transport before the network checks run.
        val wifi = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)

        assertEquals("a1b2c3", call(module::getUniqueId))
        assertEquals(true, call(module::isDevModeEnabled))
        assertEquals(true, call(module::isBatteryOptimizationDisabled))
        assertEquals(true, call(module::hasOverlayPermission))
        // Only the type is checked, as the test does not set up the figure itself.
        assertTrue(call(module::getCurrentDataUsage) is Double)
        assertEquals(true, call(module::isInternetWorking))
        assertEquals(1, server.requestCount)
        server.shutdown()
    }

    @Test
    fun startsStopsAndFindsDriverServiceAndOpensSettingsAndWizard() {
        // startDriverService and stopDriverService return nothing, so their effect is read from
        // the started and stopped service intents.
        module.startDriverService()
        assertEquals(DriverService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        module.stopDriverService()
        assertEquals(DriverService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // isServiceRunning answers from the activity manager's running-service list, which is
        // empty until setServices fills it.
        assertEquals(false, call(module::isServiceRunning))
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(
            ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, DriverService::class.java) }))
        assertEquals(true, call(module::isServiceRunning))

        module.openAppDeviceSetting()
        val settings = shadowOf(app).nextStartedActivity
        // The app settings screen is opened for this package, given as a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to "package:${app.packageName}", settings.action to settings.dataString)
        module.startConfigActivity()
        val wizard = shadowOf(app).nextStartedActivity
        assertEquals(ConfigurationWizardActivity::class.java.name, wizard.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, wizard.flags)
    }

    @Test
    fun currentLocationAsksForPermissionAndResolvesTheFix() {
        // The host activity must exist before the call, because the permission dialog and the
        // permission request go through it.
        val activity = mainActivity()
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Without the permission a dialog asks; Allow requests it, and a refusal resolves null.
        val refused = PromiseImpl()
        module.getCurrentLocation(refused)
        idle()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertArrayEquals(arrayOf(ACCESS_FINE_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        // The denial is delivered to the activity, which passes it on so that the pending promise
        // settles with null.
        activity.onRequestPermissionsResult(1008, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_DENIED))
        assertTrue(refused.isSettled && refused.value == null)

        // With the permission granted no dialog appears, and the promise settles once the provider
        // reports a fix, giving lat and lng.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val fix = PromiseImpl()
        module.getCurrentLocation(fix)
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 12.97; longitude = 77.59 })
        awaitTrue { fix.isSettled }
        assertEquals(mapOf("lat" to 12.97, "lng" to 77.59), (fix.value as ReadableMap).toHashMap())
    }

    @Test
    fun launchesOverlaySettingPickersCameraAndCameraScreenFromTheHostActivity() {
        // FileProvider keeps each authority's folders for the process; this test's app has folders of its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        val activity = mainActivity()
        // The overlay permission is read again when its settings screen returns.
        val overlay = PromiseImpl()
        // Even a cancelled result resolves true here, since the module reports the permission's
        // current state, not the result code.
        module.requestOverlayPermission(overlay)
        val sent = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, sent.intent.action)
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_CANCELED, null)
        assertEquals(true, overlay.value)

        module.openImagePicker()
        module.openDocumentPicker()
        module.openCamera(true)
        // Robolectric hands the started intents back latest first.
        val (camera, document, gallery) = generateSequence { shadowOf(activity).nextStartedActivityForResult?.intent }.toList()
        assertEquals(MediaStore.ACTION_PICK_IMAGES to "image/*", gallery.action to gallery.type)
        assertEquals(Intent.ACTION_GET_CONTENT to "application/pdf", document.action to document.type)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The camera app writes into the cache folder through the app's FileProvider.
        assertEquals("${app.packageName}.provider", camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!.authority)
        // Play services answers these later (not here); the calls must not fail.
        module.getPhoneNumberHints()
        module.initSmsRetriever()

        // openCameraFragment posts its fragment transaction, so the looper is idled before
        // android.R.id.content is looked up.
        module.openCameraFragment(true, false)
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(android.R.id.content) is CameraFragment)
    }

    @Test
    fun playsSoundInLoopUntilStoppedAndIdentifiesTheUser() {
        // Every media file gets a 2000 ms duration and no preparation delay, so the shadow player
        // can start at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        var player: MediaPlayer? = null
        // Captures the player the module creates, since the module does not return it.
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        module.playNotificationSound()
        awaitTrue { player?.isPlaying == true }
        assertTrue(player!!.isLooping)
        module.stopNotificationSound()
        // Stopping releases the player, which leaves the shadow in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)

        module.setUserIdentifier("d42")
        // setUserIdentifier is observed through the last line logged under Embrace.TAG.
        assertEquals("user d42", ShadowLog.getLogsForTag(Embrace.TAG).last().msg)
        module.initSmartLook("d42")
        with(Smartlook.instance) {
            assertEquals(Triple("YOUR_SMARTLOOK_PROJECT_KEY", "d42", true), Triple(preferences.projectKey, user.identifier, isStarted))
        }
    }

    @Test
    fun closesRealmAndQueuesImageUpload() {
        // Reads and writes RealmDB's private fields by reflection, so the test can hand it an open
        // Realm and check that it is dropped.
        fun field(name: String) = RealmDB::class.java.getDeclaredField(name).apply { isAccessible = true }
        // An empty schema is enough, since only opening and closing are checked.
        val realm = Realm.open(RealmConfiguration.Builder(emptySet()).name("closing.realm").build())
        field("realmInstance").set(RealmDB, realm)
        module.closeRealm()
        assertTrue(realm.isClosed())
        assertNull(field("realmInstance").get(RealmDB))

        // A synchronous test WorkManager must be in place before enqueueing; the upload request is
        // then found by the tag named after ImageUploadWorker's class.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        module.enqueueImageUploadWork()
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag(ImageUploadWorker::class.java.name).get().size)
    }
}
