/*
 * Small helpers shared by the SDK's screens. A model passed to a new fragment travels in its
 * arguments as a string keyed by the model's class name, and is parsed back with Gson. Other
 * helpers cover visibility, the clipboard, mobile-number checks, fonts, web-view loading, purse
 * colours and MD5 hex digests. The JvmName pairs exist so that Java callers can reach both the
 * plain and the extension form.
 */
package com.zalrodor.toolbox

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.gson.GsonBuilder
import com.zalrodor.provider.core.Font
import com.zalrodor.provider.core.model.Model
import com.zalrodor.provider.core.toTypeface
import java.security.MessageDigest

/**
 * Replaces whatever fragment the container holds; adding to the back stack lets Back undo the
 * replace.
 */
fun FragmentManager.beginTransaction(containerId: Int, fragment: Fragment, addToBackStack: Boolean = false) {
    val transaction = beginTransaction().replace(containerId, fragment)
    if (addToBackStack) transaction.addToBackStack(null)
    // Committing with state loss allowed does not throw after the state has been saved, but the
    // change can be lost if the activity is restored.
    transaction.commitAllowingStateLoss()
}

/** A new fragment of the given class whose arguments carry the model, read back by [getBundleOfInstance]. */
fun <T : Fragment> newFragmentInstance(model: Model, clazz: Class<T>): T =
    clazz.getDeclaredConstructor().newInstance().apply {
        // The key is the model's runtime class name, and getBundleOfInstance looks it up by the
        // class it is given. Reading with a superclass therefore finds nothing, and toSerialize
        // must produce JSON that Gson can parse into that class.
        arguments = Bundle().apply { putString(model.javaClass.name, model.toSerialize()) }
    }

/**
 * Both forms would otherwise compile to static methods taking a Model and a Class, so they need
 * different JVM names.
 */
@JvmName("newFragmentInstanceOf")
fun <T : Fragment> Model.newFragmentInstance(clazz: Class<T>): T = newFragmentInstance(this, clazz)

/** The model of the given class that the fragment's arguments carry, or null. */
fun <T> getBundleOfInstance(fragment: Fragment, clazz: Class<T>): T? =
    fragment.arguments?.getString(clazz.name)?.let { GsonBuilder().create().fromJson(it, clazz) }

/**
 * The same clash applies here: the extension's receiver becomes a Fragment parameter.
 */
@JvmName("getBundleOfInstanceOf")
fun <T> Fragment.getBundleOfInstance(clazz: Class<T>): T? = getBundleOfInstance(this, clazz)

fun Context.getCompactColor(id: Int): Int = ContextCompat.getColor(this, id)

fun View.toHidden(hidden: Boolean) {
    // GONE also frees the view's layout space, unlike INVISIBLE.
    visibility = if (hidden) View.GONE else View.VISIBLE
}

fun String.copyToClipboard(context: Context) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The string replaces the clipboard's primary clip, with no label.
    clipboard.setPrimaryClip(ClipData.newPlainText(null, this))
}

/** An Iranian mobile number: 09xxxxxxxxx, or 9xxxxxxxxx after +98 or 0098. */
fun String.isValidMobile(): Boolean = matches(Regex("^(\\+98|0098|0)9\\d{9}$"))

fun TextView.setFont(font: Font) {
    typeface = font.toTypeface(context)
}

fun WebView.load(url: String, client: SmartWebviewClient) {
    // The client is set before loading, so the first page's onPageFinished reaches it.
    webViewClient = client
    loadUrl(url)
}

/**
 * Five colours, picked by purse id.
 */
private val purseColors = intArrayOf(
    Color.rgb(0x1E, 0x88, 0xE5), Color.rgb(0x43, 0xA0, 0x47), Color.rgb(0xFB, 0x8C, 0x00),
    Color.rgb(0x8E, 0x24, 0xAA), Color.rgb(0xE5, 0x39, 0x35)
)

/** Shows a dot in a colour of its own for each purse. */
fun ImageView.setColorByPurse(purseId: Int) {
    setImageDrawable(GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        // floorMod keeps the index between 0 and 4 even for negative ids: id 7 gives 2, and id -1
        // gives 4.
        setColor(purseColors[Math.floorMod(purseId, purseColors.size)])
    })
}

/**
 * The text is encoded as UTF-8, and each of the 16 digest bytes becomes two lowercase hex digits,
 * giving 32 characters; "%02x" prints a negative byte such as -1 as ff.
 */
fun String.toMD5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }
