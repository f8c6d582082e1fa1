/*
 * Registers the camera preview as a React Native view named "CameraViewManager" and places it from
 * its size props. Each width or height prop stores its value in fields shared by every view this
 * manager creates. It then starts a self-repeating frame callback that lays the view out as a
 * square, centred horizontally and pinned to the top. Dropping a view unbinds its camera.
 */
package com.fennofen.autopilot.driver.partner.rider.nativeUI

import android.content.res.Resources
import android.view.Choreographer
import android.view.View
import android.widget.FrameLayout

import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

class CameraViewManager : SimpleViewManager<CameraPreviewView>() {

    /**
     * Fields of the manager, not of a view, so the last value set applies to every callback
     * running for any of its views.
     */
    var mWidth: Int = 0
    var mHeight: Int = 0

    override fun getName(): String {
        return "CameraViewManager"
    }

    private fun setLayout(frame: FrameLayout) {
        Choreographer.getInstance().postFrameCallback(object : Choreographer.FrameCallback {
            override fun doFrame(frameTimeNanos: Long) {
                val parentWidth = if (frame.parent != null) (frame.parent as View).width else 0
                val deviceWidth = if (parentWidth > 0) parentWidth else Resources.getSystem().displayMetrics.widthPixels
                // mWidth is a percentage of the parent width, falling back to the screen width
                // when there is no parent or it is unmeasured; for example, 50 with a 1080-pixel
                // parent gives 540 pixels wide at left 270.
                val frameWidth = (mWidth * deviceWidth) / 100
                val left = deviceWidth / 2 - frameWidth / 2

                // Pinning this view to the top
                frame.layout(left, 0, left + frameWidth, frameWidth)

                // layout() is called outside a normal layout pass, so global layout listeners are
                // notified by hand to see the new bounds.
                frame.viewTreeObserver.dispatchOnGlobalLayout()
                // Re-posts itself, so this size is applied again on every frame while the frame is
                // on screen; once it is taken off, the next post waits until it is attached again.
                if (frame.isAttachedToWindow) Choreographer.getInstance().postFrameCallback(this)
                else frame.post { Choreographer.getInstance().postFrameCallback(this) }
            }
        })
    }

    @ReactProp(name = "height")
    fun setHeight(frame: FrameLayout, height: Int?) {
        height?.let {
            mHeight = it
            setLayout(frame)
        }
    }

    @ReactProp(name = "width")
    fun setWidth(frame: FrameLayout, width: Int?) {
        width?.let {
            mWidth = it
            setLayout(frame)
        }
    }

    override fun createViewInstance(reactContext: ThemedReactContext): CameraPreviewView {
        return CameraPreviewView(reactContext)
    }

    override fun onDropViewInstance(view: CameraPreviewView) {
        super.onDropViewInstance(view)
        view.unbindCamera()
    }
}
