/*
 * Extension helpers that build an animation and start it at once. fadeAnimation runs an alpha fade
 * on the receiver view, and valueAnimation drives a float ValueAnimator whose values reach the
 * caller through its update listener.
 */
package com.zalrodor.provider.core

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

fun View.fadeAnimation(
    from: Float = 0f, to: Float = 1f,
    duration: Int = 500,
    isReverse: Boolean = false,
    listener: Animation.AnimationListener? = null
): Animation {

    // With isReverse the ends swap, so the defaults fade from 1 to 0 and hide the view instead of
    // showing it.
    val fade = when (isReverse) {
        true -> AlphaAnimation(to, from)
        else -> AlphaAnimation(from, to)
    }

    fade.duration = duration.toLong()

    // Keeps the final alpha on the view after the fade ends instead of snapping back.
    fade.fillAfter = true

    return fade.apply {

        startAnimation(fade)

        if (listener != null)
            setAnimationListener(listener)
    }
}

fun View.valueAnimation(
    from: Float, to: Float, duration: Int = 500, listener: ValueAnimator.AnimatorUpdateListener
): ValueAnimator {

    return ValueAnimator.ofFloat(from, to).apply {
        this.duration = duration.toLong()
        addUpdateListener(listener)
        start()
    }
}
