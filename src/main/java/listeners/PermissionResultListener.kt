/*
 * Callback contract for permission request results, keyed by request code.
 */
package listeners

interface PermissionResultListener {
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    )
}
