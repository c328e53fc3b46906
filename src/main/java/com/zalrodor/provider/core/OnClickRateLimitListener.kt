/*
 * A click listener that passes a click to onClick(view, limit) only while the view is clickable,
 * then makes it unclickable for RATE_LIMIT seconds.
 */
package com.zalrodor.provider.core

import android.view.View

interface OnClickRateLimitListener : View.OnClickListener {

    companion object {
        /**
         * Kept in the companion, so it is shared by every implementer, and setRateLimit on one
         * changes them all.
         */
        var RATE_LIMIT = 2
    }

    fun setRateLimit(duration: Int) {
        RATE_LIMIT = duration
    }

    // Handles the click once, then keeps the view unclickable for RATE_LIMIT seconds
    override fun onClick(v: View?) {

        v?.let {
            if (it.isClickable) {
                onClick(it, RATE_LIMIT)
                it.isClickable = false
            }

            it.postDelayed({ it.isClickable = true }, (RATE_LIMIT * 1000).toLong())
        }
    }

    fun onClick(view: View, limit: Int)
}
