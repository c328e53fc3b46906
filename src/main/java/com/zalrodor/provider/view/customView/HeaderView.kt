/*
 * A LinearLayout that inflates view_header into itself. It exposes the logo image and lets callers
 * set the title text.
 */
package com.zalrodor.provider.view.customView

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrodor.provider.R

/**
 * A payment screen's header: the method's title and its logo.
 */
class HeaderView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Nullable because the inflated layout might have no view with this id.
     */
    val img: ImageView?
    private val txtTitle: TextView

    init {
        // The layout's views are added as children of this LinearLayout.
        inflate(context, R.layout.view_header, this)
        img = findViewById(R.id.img)
        txtTitle = findViewById(R.id.txt_title)
    }

    fun setTitle(title: String?) {
        txtTitle.text = title
    }
}
