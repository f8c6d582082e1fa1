/*
 * Shows or hides a floating overlay button through FabOverlay and, when it is tapped, shows a
 * short toast and opens MainActivity as a fresh task. Failures while showing or hiding are
 * recorded as breadcrumbs and never thrown to the caller.
 */
package app.driver.service

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.fennofen.autopilot.driver.partner.rider.activity.MainActivity
import com.facebook.react.bridge.UiThreadUtil
import fab.FabOverlay
import app.log.Traces

class FabButton(appContext: Context) : View.OnClickListener {

  private var overlayController: FabOverlay = FabOverlay(appContext)
  private val context: Context = appContext

  private fun showOpeningToast(fabButton: FabButton) {
    Toast.makeText(fabButton.context, "Opening App", Toast.LENGTH_SHORT).show()
  }

  fun hide () {
    try {
      overlayController.hide()
    }
    catch (e: Exception) {
      Traces.addBreadcrumb("FAB hide error")
    }
  }

  fun show () {
    try {
      overlayController.show()
      // The listener is registered after the overlay is shown, on every call to show.
      overlayController.setClickListener(this)
    }
    catch (e: Exception) {
      Traces.addBreadcrumb("FAB show error")
    }
  }

  override fun onClick(v: View?) {
    // The toast goes through UiThreadUtil so that it is shown on the UI thread.
    UiThreadUtil.runOnUiThread(Runnable {
      showOpeningToast(this@FabButton)
    })

    val intent = Intent(context, MainActivity::class.java)
    // NEW_TASK lets the activity start from a context that need not be an Activity, and CLEAR_TASK
    // makes MainActivity the root of a cleared task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    intent.action = Intent.ACTION_MAIN
    intent.addCategory(Intent.CATEGORY_LAUNCHER)
    context.startActivity(intent)
  }
}
