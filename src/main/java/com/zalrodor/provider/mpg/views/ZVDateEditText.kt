package com.zalrodor.provider.mpg.views

import android.content.Context
import android.util.AttributeSet

/**
 * The card's expiry date, typed as on the card: two digits of the year, then two of the month
 * (YY/MM, or YYMM).
 */
class ZVDateEditText : ZVInputEditText {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val digits: String
        get() = text.filter { it.isDigit() }

    val year: String
        get() = digits.take(2)

    val month: String
        get() = digits.drop(2)

    fun isValidDate(): Boolean = digits.length == 4 && month.toInt() in 1..12

    /** Runs the action each time the field gains focus. */
    fun setOnFocusAction(action: () -> Unit) {
        edt?.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) action() }
    }
}
