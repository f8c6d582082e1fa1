/*
 * Callback contract for activity results, where all three arguments may be null.
 */
package listeners

import android.content.Intent

interface ActivityResultListener {
  fun onActivityResult(requestCode: Int?, resultCode: Int?, intent: Intent?)
}
