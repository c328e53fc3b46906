/*
 * Maps each bundled font to its font resource and loads it as a Typeface, throwing
 * NullPointerException when ResourcesCompat returns no font.
 */
package com.zalrodor.provider.core

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

enum class Font(val res: Int) {
    Light(R.font.light),
    Bold(R.font.bold),
    UltraLight(R.font.ultra_light),
    OCRA(R.font.ocra)
}

fun Font.toTypeface(context: Context): Typeface =
    ResourcesCompat.getFont(context, res) ?: throw NullPointerException()
