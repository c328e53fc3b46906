/*
 * A LinearLayout that inflates view_input_holder into itself. It exposes its icon and description
 * views and sets the caption through setCaption.
 */
package com.zalrodor.provider.view.customView

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrodor.provider.R

/**
 * A tappable field that shows a choice: its icon, caption and description.
 */
class InputHolderView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * These are nullable because findViewById returns null when the layout lacks the id; the
     * caption view, by contrast, is read as non-null.
     */
    val imgIcon: ImageView?
    val txtDescription: TextView?
    private val txtCaption: TextView

    init {
        inflate(context, R.layout.view_input_holder, this)
        // The views are looked up right after inflation, so they come from this view's own layout.
        imgIcon = findViewById(R.id.img_icon)
        txtDescription = findViewById(R.id.txt_description)
        txtCaption = findViewById(R.id.txt_caption)
    }

    fun setCaption(caption: String?) {
        txtCaption.text = caption
    }
}
