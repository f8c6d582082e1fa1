/*
 * Slide-to-confirm control where touches anywhere on this layout drag the inflated thumb image
 * sideways, and a release far enough right calls the OnSwipeListener. initView runs from init, so
 * the thumb and root views are set before any touch arrives. Every release or cancel animates the
 * thumb back to the root's start padding.
 */
package com.fennofen.autopilot.driver.partner.rider.component

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.fennofen.autopilot.driver.partner.rider.R

class SwipeButton(context : Context, attrs : AttributeSet?) : RelativeLayout(context, attrs) {
    private lateinit var buttonImage : ImageView
    private lateinit var rootLayout : FrameLayout

    private var swipeOffset = 0f
    private var listener : OnSwipeListener? = null

    init {
        initView(context)
    }

    private fun getButtonTouchListener() : OnTouchListener {
        return object : OnTouchListener {
            override fun onTouch(v : View, event : MotionEvent) : Boolean {
                // This is the right edge the thumb may reach, taken as this view's width minus the
                // root's start padding; for example, a width of 500 with padding 20 gives 480.
                val maxWidth = width - rootLayout.paddingStart

                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Returning true on down claims the gesture, so the later move and up
                        // events are delivered here.
                        return true
                    }

                    MotionEvent.ACTION_MOVE -> {
                        if (swipeOffset == 0f) {
                            swipeOffset = buttonImage.x
                        }

                        // While the finger is more than half a thumb from both edges, the thumb is
                        // centred under it; with a thumb width of 100 and maxWidth 480, event.x
                        // 200 puts x at 150.
                        if (event.x > buttonImage.width / 2 && event.x + (buttonImage.width / 2) < maxWidth) {
                            buttonImage.x = event.x - (buttonImage.width / 2)
                        }
                        // Past the right edge the thumb pins at maxWidth minus its width, which is
                        // 380 in the example.
                        if (event.x + (buttonImage.width / 2) > maxWidth && buttonImage.x + (buttonImage.width / 2) < maxWidth) {
                            buttonImage.x = (maxWidth - buttonImage.width).toFloat()
                        }
                        // Left of half a thumb width, the thumb pins at x = 0.
                        if (event.x < buttonImage.width / 2) {
                            buttonImage.x = 0f
                        }
                        return true
                    }

                    MotionEvent.ACTION_UP -> {
                        // This fires when the thumb's right edge passes 60% of maxWidth: with 480
                        // and a width of 100, any x above 188 counts.
                        if ((buttonImage.x + buttonImage.width) > (maxWidth * 0.6)) {
                            listener?.onSwipe()
                            resetPosition()
                        } else {
                            resetPosition()
                        }
                        return true
                    }

                    // A parent took the gesture: the thumb returns without a swipe.
                    MotionEvent.ACTION_CANCEL -> {
                        resetPosition()
                        return true
                    }
                }

                // Other actions return false and leave the thumb where it is.
                return false
            }
        }
    }

    fun setOnSwipeListener(listener : OnSwipeListener) {
        this.listener = listener
    }

    private fun initView(context : Context) {
        View.inflate(context, R.layout.swipe_button, this)
        buttonImage = findViewById(R.id.button)
        rootLayout = findViewById(R.id.root)
        setOnTouchListener(getButtonTouchListener())
    }

    private fun resetPosition() {
        animateToStart()

    }

    private fun animateToStart() {
        // The animation runs for 200 ms from the thumb's current x to the root's start padding.
        val animator = ValueAnimator.ofFloat(buttonImage.x, rootLayout.paddingStart.toFloat())
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener { buttonImage.x = animator.animatedValue as Float }
        animator.duration = 200
        animator.start()
    }

    interface OnSwipeListener {
        fun onSwipe()
    }
}
