/*
 * Checks the permissions and system settings the app needs and runs one request flow for fine
 * location. ensurePermissions either reports an immediate granted result to the listener or shows
 * a dialog on the UI thread. Choosing Allow requests fine location under code 1008 and registers
 * the listener on MainActivity, which receives the later result.
 */
package app.helper

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

import androidx.core.content.ContextCompat

import com.fennofen.autopilot.driver.partner.rider.activity.MainActivity
import com.facebook.react.bridge.UiThreadUtil

import listeners.PermissionResultListener

object PermissionHelper {

    fun canDrawOverlays(context: Context): Boolean =
        Settings.canDrawOverlays(context)

    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        val pm =
            context.getSystemService(Context.POWER_SERVICE) as PowerManager

        // Checks this app's own package.
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }
    public fun hasBackgroundLocation(context: Context): Boolean {
        // Below Android 10 (Q), background location is not a separate permission, so it counts as
        // granted.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        } else true
    }
    public fun hasFineLocation(context: Context): Boolean =
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

    public fun hasNotificationPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }
    public fun hasAllPermissions(context: Context): Boolean {
        // The checks stop at the first false, so any later system-service lookups are skipped.
        return hasFineLocation(context) &&
                hasBackgroundLocation(context) &&
                hasNotificationPermission(context) &&
                isIgnoringBatteryOptimizations(context) &&
                canDrawOverlays(context)
    }

     fun ensurePermissions(
        activity: MainActivity,
        listener: PermissionResultListener
    ) {
        // When fine location is already granted, no dialog appears; instead the listener gets a
        // result built here with the same code 1008 and one granted entry, so callers handle both
        // paths through one callback.
        if (hasFineLocation(activity)) {
            listener.onRequestPermissionsResult(
                1008,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                intArrayOf(PackageManager.PERMISSION_GRANTED)
            )
            return
        }



        // The dialog is posted to the UI thread, and this method returns before the dialog
        // appears.
        UiThreadUtil.runOnUiThread {
            showBackgroundPermissionDialog(activity, listener)
        }
    }

    private fun showBackgroundPermissionDialog(
        activity: MainActivity,
        listener: PermissionResultListener
    ) {
        // Because setCancelable is false, a back press or an outside tap does not dismiss the
        // dialog; only Allow or Deny closes it.
        AlertDialog.Builder(activity)
            .setTitle("App need your permission")
            .setMessage(
                "Even when the app is running in the background, we need your location to provide you with the best service. " +
                        "This helps us connect you to the nearest trip requests seamlessly."
            )
            .setCancelable(false)
            .setPositiveButton("Allow") { _, _ ->
                onAllowClicked(activity, listener)
            }
            .setNegativeButton("Deny") { _, _ ->
                onDenyClicked()
            }
            .create()
            .show()
    }

    private fun onAllowClicked(
        activity: MainActivity,
        listener: PermissionResultListener
    ) {
        // The request is asynchronous, so the listener is stored right after it, before the system
        // delivers the code 1008 result through MainActivity.
        activity.requestPermissions(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            1008
        )

        activity.setPermissionResultListener(listener)
    }

    private fun onDenyClicked() {
    }
}
