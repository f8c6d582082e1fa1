/*
 * Adds a 56 dp square TextView as an application overlay window at the end edge, centred
 * vertically, and removes it again. fabView holds the one view while it is shown, so a repeated
 * show or hide does nothing. clickListener is remembered, so a view created by a later show gets
 * the listener that was set earlier. The window is not focusable, so key input keeps going to the
 * app beneath.
 */
package fab

import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fennofen.autopilot.driver.partner.rider.R

/**
 * A small round button drawn over other apps, with one word on it.
 */
class FabOverlay(private val context: Context) {

  private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
  private var fabView: View? = null
  private var clickListener: View.OnClickListener? = null

  private fun createLayoutParams(): WindowManager.LayoutParams {
    // 56 dp in pixels, truncated: at density 2.75 that is 154 px.
    val size = (56 * context.resources.displayMetrics.density).toInt()
    val params = WindowManager.LayoutParams(
      size,
      size,
      WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
      WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
      PixelFormat.TRANSLUCENT
    )
    params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
    return params
  }

  // Throws when drawing over other apps is not permitted; the caller handles it.
  fun show() {
    if (fabView != null) return
    val view = TextView(context).apply {
      text = context.getString(R.string.fab_label)
      gravity = Gravity.CENTER
      setTextColor(ContextCompat.getColor(context, R.color.service_button_text))
      setBackgroundResource(R.drawable.fab_background)
      setOnClickListener(clickListener)
    }
    windowManager.addView(view, createLayoutParams())
    // Set only after addView returns, so a failed show leaves fabView null and a later show can
    // try again.
    fabView = view
  }

  fun hide() {
    val view = fabView ?: return
    fabView = null
    windowManager.removeView(view)
  }

  fun setClickListener(listener: View.OnClickListener?) {
    clickListener = listener
    fabView?.setOnClickListener(listener)
  }
}
