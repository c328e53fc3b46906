/*
 * Extension helpers for resource lookup by name, whole-number currency text, Glide image loading
 * with an optional circle crop, emulator checks on Build fields, reading raw resources,
 * rate-limited clicks and dp-to-pixel conversion.
 */
package com.zalrodor.provider.core

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

fun Context.getIdentifierOfResource(id: String, resName: String): Int =
    resources.getIdentifier(id, resName, packageName)

fun Long.toCurrency(suffix: String = "", prefix: String = ""): String =
    "%1\$,.0f".format(toDouble()).let {
        if (suffix.isNotEmpty() || prefix.isNotEmpty()) "$prefix $it $suffix" else it
    }

fun ImageView.load(url: String, isCircle: Boolean = false) {
    val builder = Glide.with(context).load(url)
    if (isCircle) builder.apply(RequestOptions.circleCropTransform())
    builder.into(this)
}

fun ImageView.load(drawable: Drawable, isCircle: Boolean = false) {
    val builder = Glide.with(context).load(drawable)
    if (isCircle) builder.apply(RequestOptions.circleCropTransform())
    builder.into(this)
}

fun Build.isEmulator(): Boolean = Build.FINGERPRINT.startsWith("generic")
            || Build.FINGERPRINT.startsWith("unknown")
            || Build.MODEL.contains("google_sdk")
            || Build.MODEL.contains("Emulator")
            || Build.MODEL.contains("Android SDK built for x86")
            || Build.MANUFACTURER.contains("Genymotion")
            || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
            || "google_sdk" == Build.PRODUCT

fun Context.readResource(fromResourcePath: Int): String =
    resources.openRawResource(fromResourcePath).bufferedReader(Charsets.UTF_8).use { it.readText() }

fun View.setOnClickListener(l: OnClickRateLimitListener, rateLimitDuration: Int = 2) {
    // Sets the shared limit in seconds, so the latest call applies to every rate-limited listener.
    l.setRateLimit(rateLimitDuration)
    setOnClickListener(l)
}

fun Int.toPixel(): Int {
    // Treats the receiver as dp and truncates the result. For example, 40 at density 2.75 gives
    // 110.
    return (this * Resources.getSystem().displayMetrics.density).toInt()
}
