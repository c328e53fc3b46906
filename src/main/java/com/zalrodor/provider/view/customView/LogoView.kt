/*
 * An image view that loads its picture from a URL through the shared load extension.
 */
package com.zalrodor.provider.view.customView

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.zalrodor.provider.core.load

/**
 * A round logo loaded from its address.
 */
class LogoView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    /**
     * Always passes true, the same flag the purse sheet passes when it loads its header icon.
     */
    fun load(url: String) {
        load(url, true)
    }
}
