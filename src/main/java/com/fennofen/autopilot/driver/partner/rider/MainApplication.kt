/*
 * Starts the process-wide services in onCreate, in order: it publishes the static context, starts
 * Embrace and attaches a CleverTap push listener. It then feeds two LiveData flags, one from the
 * process lifecycle and one from the default network. It also hosts React Native, whose packages
 * come from AppPackage. The native modules and view managers there are what JavaScript calls, and
 * sendEvent pushes named events the other way.
 */
package com.fennofen.autopilot.driver.partner.rider

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner
import com.clevertap.android.sdk.CleverTapAPI
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.ViewManager
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import com.fennofen.autopilot.driver.partner.rider.nativeModules.AnalyticsModule
import com.fennofen.autopilot.driver.partner.rider.nativeModules.AppModule
import com.fennofen.autopilot.driver.partner.rider.nativeModules.CleverTapEventModule
import com.fennofen.autopilot.driver.partner.rider.nativeModules.EmbraceModule
import com.fennofen.autopilot.driver.partner.rider.nativeModules.FileModule
import com.fennofen.autopilot.driver.partner.rider.nativeModules.RealmModule
import com.fennofen.autopilot.driver.partner.rider.nativeUI.CameraViewManager
import com.fennofen.autopilot.driver.partner.rider.nativeUI.RNVideo.RNVideoViewManager
import io.embrace.android.embracesdk.Embrace
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.DeepLinkNotificationListener

class MainApplication : Application(), ReactApplication {

    override val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = listOf(AppPackage())
    }

    // True while an activity of the app is started, following the process lifecycle.
    val foregroundState = MutableLiveData(false)

    // True while a network is available.
    val connectivityState = MutableLiveData(false)

    override fun onCreate() {
        super.onCreate()
        // Set first, so code run during the SDK setup below can already read
        // MainApplication.context; reading it before onCreate throws
        // UninitializedPropertyAccessException.
        context = this
        Embrace.getInstance().start(this)
        // getDefaultInstance can return null, and then no push listener is attached.
        CleverTapAPI.getDefaultInstance(this)?.setCTPushNotificationListener(DeepLinkNotificationListener(this))

        // ProcessLifecycleOwner reports onStart when the first activity starts and onStop shortly
        // after the last one stops, so a rotation does not flip the flag; these callbacks run on
        // the main thread, where setting value directly is allowed.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                foregroundState.value = true
            }

            override fun onStop(owner: LifecycleOwner) {
                foregroundState.value = false
            }
        })

        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Seeds the flag at once from activeNetwork; the callback then updates it as the default
        // network comes and goes.
        connectivityState.value = connectivityManager.activeNetwork != null
        // The callbacks come on a binder thread, hence postValue.
        connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = connectivityState.postValue(true)
            override fun onLost(network: Network) = connectivityState.postValue(false)
        })
    }

    fun sendEvent(eventName: String, params: WritableMap) {
        // Before the React context exists, or after it is gone, the chain yields null and the
        // event is dropped without an error.
        reactNativeHost.reactInstanceManager.currentReactContext
            ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit(eventName, params)
    }

    // Written in the background; a null value removes the key.
    fun putValue(key: String, value: String?) {
        // Each call launches its own coroutine and makes its own AppDataStore; they all share one
        // DataStore for the file, but two quick calls for one key have no fixed order.
        CoroutineScope(Dispatchers.IO).launch { AppDataStore(this@MainApplication).saveData(key, value) }
    }

    companion object {
        lateinit var context: Context
            private set
    }
}

/**
 * This app's native modules and views, as JavaScript knows them.
 */
class AppPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
        AppModule(reactContext),
        RealmModule(reactContext),
        FileModule(reactContext),
        AnalyticsModule(reactContext),
        CleverTapEventModule(reactContext),
        EmbraceModule(reactContext)
    )

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*>> =
        listOf(CameraViewManager(), RNVideoViewManager(reactContext))
}
