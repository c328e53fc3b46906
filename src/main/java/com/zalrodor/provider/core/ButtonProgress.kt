/*
 * A centered horizontal LinearLayout used as a button that shows a caption TextView or an
 * indeterminate ProgressBar, and fades between them. The constructors that take attributes create
 * both children and apply the ButtonProgress styleable's text, background, text color and progress
 * tint. The children are added to the layout only in onFinishInflate, which the one-argument
 * constructor calls itself. Setting progressVisibility, directly or through startProgress and
 * stopProgress, fades the caption and blocks clicks while progress shows.
 */
package com.zalrodor.provider.core

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources

class ButtonProgress : LinearLayout {

    // Built in code, no inflation finishes, so the children are added here.
    constructor(context: Context) : this(context, null) {
        onFinishInflate()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setAttributes(attrs, defStyleAttr)
    }

    /**
     * Created in setAttributes, which every constructor reaches before any property setter that
     * uses them can run.
     */
    private lateinit var txtCaption: TextView
    private lateinit var progressBar: ProgressBar

    var progressVisibility: Boolean = false
        set(value) {

            field = value

            // Clicks are refused while the spinner shows and allowed again once it is hidden.
            isClickable = !value

            // Fade the caption, then swap it with the progress bar when the fade ends
            txtCaption.fadeAnimation(isReverse = value, listener = object : Animation.AnimationListener {
                override fun onAnimationRepeat(p0: Animation?) {}
                override fun onAnimationStart(p0: Animation?) {}
                // The caption and the bar swap visibility only after the fade ends, so the caption
                // fades out before the spinner appears.
                override fun onAnimationEnd(p0: Animation?) {

                    if (value) {
                        txtCaption.visibility = View.GONE
                        progressBar.visibility = View.VISIBLE
                    } else {
                        txtCaption.visibility = View.VISIBLE
                        progressBar.visibility = View.GONE
                    }
                }
            })
        }

    fun startProgress() {
        progressVisibility = true
    }

    fun stopProgress() {
        progressVisibility = false
    }

    var text: String? = ""
        set(value) {
            field = value
            txtCaption.text = value
        }

    var backgroundResourceId: Int? = -1
        set(value) {
            field = value

            // A null id clears the background, the sentinel -1 leaves it alone, and any other id
            // is loaded as a drawable.
            if (value == null || value != -1)
                background = value?.let { AppCompatResources.getDrawable(context, value) }
        }

    var textColor: Int? = -1
        set(value) {

            if (value != null)
                txtCaption.setTextColor(value)

            field = value
        }

    var progressColor: Int? = -1
        set(value) {
            field = value
            if (value != null)
                // MULTIPLY combines the tint with the spinner's own colors, so white leaves them
                // unchanged.
                progressBar.indeterminateDrawable.setColorFilter(value, PorterDuff.Mode.MULTIPLY)
        }

    override fun onFinishInflate() {
        super.onFinishInflate()

        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        initView()
    }

    private fun initView() {
        addView(progressView)
        addView(textView)
    }

    private fun setAttributes(attrs: AttributeSet?, defStyleAttr: Int = 0) {

        txtCaption = TextView(context, null, defStyleAttr)
        progressBar = ProgressBar(context)

        // If the context is null, typedArray is null and the elvis throw on textColor jumps to the
        // catch, so progressColor is skipped. The same throw lets the next line use typedArray
        // without a null check.
        val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.ButtonProgress)

        try {
            text = typedArray?.getString(R.styleable.ButtonProgress_android_text)
            // Without a background attribute, the platform's default button drawable is used.
            backgroundResourceId = typedArray?.getResourceId(R.styleable.ButtonProgress_android_background, android.R.drawable.btn_default)
            textColor = typedArray?.getColor(R.styleable.ButtonProgress_android_textColor, Color.WHITE) ?: throw NullPointerException()
            progressColor = typedArray.getColor(R.styleable.ButtonProgress_android_progressTint, Color.WHITE)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // Recycled only after every value has been read.
        typedArray?.recycle()
    }

    /**
     * Resets the layout params on each read. It is read only from initView.
     */
    private val textView: TextView
        get() {
            txtCaption.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0.toPixel(), 0, 0.toPixel(), 0)
                gravity = Gravity.CENTER
            }

            txtCaption.gravity = Gravity.CENTER

            return txtCaption
        }

    private val progressView: ProgressBar
        get() {

            // A 40 by 40 dp square converted to pixels for the current density.
            progressBar.layoutParams = LayoutParams(40.toPixel(), 40.toPixel()).apply {
                gravity = Gravity.CENTER
            }

            // Starts hidden so the caption shows first.
            progressBar.visibility = View.GONE

            progressBar.isIndeterminate = true

            return progressBar
        }
}
