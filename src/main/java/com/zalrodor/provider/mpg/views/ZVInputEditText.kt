/*
 * Provides a Material text input that creates its own inner TextInputEditText and an error
 * TextView from XML attributes, and in the "pan" format also acts as a card number field. The
 * attribute constructors call readAttributes, which calls setupViews; the plain constructor builds
 * neither view, so editText stays null and the methods that use it do nothing. In pan format the
 * layout watches its own text: afterTextChanged inserts dashes, shows an issuer icon looked up
 * from the first six digits, and runs the Luhn check once more than 15 digits are present. The
 * check then either shows an error or calls the pan-valid action. setError is overridden to drive
 * the custom error view, which clears itself after two seconds.
 */
package com.zalrodor.provider.mpg.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.zalrodor.provider.core.Font
import com.zalrodor.provider.core.fadeAnimation
import com.zalrodor.provider.core.getIdentifierOfResource
import com.zalrodor.provider.core.readResource
import com.zalrodor.provider.core.toPixel
import com.zalrodor.provider.core.toTypeface
import com.zalrodor.provider.mpg.R
import com.zalrodor.provider.mpg.views.issuer.Issuer
import com.zalrodor.provider.mpg.views.issuer.SoftKeyboardListener

import java.lang.reflect.Type

open class ZVInputEditText : TextInputLayout, TextWatcher {
    private var hint: String? = null
    private var editText: TextInputEditText? = null
    private var errorView: TextView? = null
    private var passwordMode: Boolean = false
    private var format: String? = null
    /**
     * Captured at construction so that setError(null) can restore the original stroke color.
     */
    private var defaultStrokeColor: Int = boxStrokeColor
    /**
     * Loaded from the raw banks_pan resource on the first lookup and reused after that.
     */
    private var banks: List<Issuer>? = null
    private val errorColor = ColorStateList.valueOf(ContextCompat.getColor(context, android.R.color.holo_red_dark))
    private var clickableFocusListener: SoftKeyboardListener? = null
    private var onPanValidAction: (() -> Unit)? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
            context, attrs, defStyleAttr
    ) {
        readAttributes(attrs)
    }

    /**
     * Runs once, from readAttributes; the edit text is added to the layout before the error view,
     * so the error view sits below the input.
     */
    private fun setupViews() {
        //set content options.
        this.setHint(hint)
        //set edit text properties.
        editText = TextInputEditText(context)
        val layoutParams = TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f
        )
        editText?.layoutParams = layoutParams
        editText?.ellipsize = TextUtils.TruncateAt.END
        editText?.maxLines = 1
        editText?.setLines(1)
        editText?.setSingleLine(true)
        this.typeface = Font.Light.toTypeface(context)
        //Set Error Message View Option
        errorView = TextView(this.context)
        val errorMessageLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        errorMessageLayoutParams.setMargins(0, 0.toPixel(), 10.toPixel(), 0.toPixel())
        errorView?.layoutParams = errorMessageLayoutParams
        errorView?.visibility = View.GONE
        errorView?.textSize = 12f
        errorView?.gravity = Gravity.RIGHT
        // The 19-character limit holds 16 digits plus the three dashes that afterTextChanged
        // inserts.
        if (this.format == "pan") {
            editText!!.inputType = InputType.TYPE_CLASS_PHONE
            editText!!.addTextChangedListener(this)
            editText!!.typeface = Font.OCRA.toTypeface(context)
            editText!!.filters = arrayOf(InputFilter.LengthFilter(19))
        }
        // When both attributes are set, the password input type replaces the phone type set above.
        if (passwordMode) {
            editText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        addView(editText)
        addView(errorView)
    }

    /**
     * Returns the drawable id for the issuer whose key equals the six-digit prefix, or null when
     * no issuer matches. A found id is stored in issuer.index, so later lookups reuse it; if the
     * ic_ resource does not exist, the index parsed from the JSON is returned unchanged.
     */
    private fun lookupBankIcon(key: String): Int? {
        //--> Load Banks
        if (banks == null) {
            val jsonStr: String = context.readResource(R.raw.banks_pan)
            val type: Type = BankListType().type
            val gson = GsonBuilder().create()
            banks = gson.fromJson<List<Issuer>>(jsonStr, type)
        }
        val issuer: Issuer? = banks?.find { it.key == key }
        if (issuer != null) {
            val index = context.getIdentifierOfResource("ic_${issuer.logo}", "drawable")
            if (index != 0) {
                issuer.index = index
            }
        }
        return issuer?.index
    }

    fun clearText() {
        this.setText("")
    }

    /**
     * Dashes are handled at lengths 5, 10 and 15. Typing the fifth digit of "12345" inserts a dash
     * before it, giving "1234-5". A dash typed at one of those positions is deleted. Each edit of
     * s calls this watcher again, but at the new length (6 or 4) no dash is added, and only the
     * icon and validation steps run again.
     */
    override fun afterTextChanged(s: Editable) {
        // Each edit clears any error message left from the last check.
        error = null
        try {
            if (s.isNotEmpty() && s.length % 5 == 0) {
                val c = s[s.length - 1]
                if ("-" == c.toString()) {
                    s.delete(s.length - 1, s.length)
                }
                if (Character.isDigit(c) &&
                        TextUtils.split(s.toString(), "-").size <= 19
                ) {
                    s.insert(s.length - 1, "-")
                }
            }
            val cardNumber = s.toString().replace("-", "")
            // The icon appears only from the seventh digit on: "6037991" looks up the key
            // "603799", while a six-digit text shows no icon.
            if (cardNumber.length > 6) {
                val bankKey = cardNumber.substring(0, 6)
                val left = lookupBankIcon(bankKey)
                if (left != null) {
                    this.setStartIconDrawable(left)
                } else {
                    this.startIconDrawable = null
                }
                // Removes the layout's tint from whichever start icon is now set.
                this.startIconDrawable?.let { drawable ->
                    DrawableCompat.setTintList(drawable, null)
                    DrawableCompat.setTintMode(drawable, PorterDuff.Mode.CLEAR)
                }
            } else {
                this.startIconDrawable = null
            }
            // Once 16 or more digits are present, every edit either shows the invalid-pan error or
            // invokes the pan-valid action again.
            if (cardNumber.length > 15 && !isValidPan()) {
                error = context.getString(R.string.zalrodor_sdk_mpg_invalid_pan)
            } else if (cardNumber.length > 15 && isValidPan()) {
                onPanValidAction?.invoke()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

    /**
     * A null value fades the error view out only if it is visible, then restores the default hint
     * and stroke colors. Text shows the message in red, colors the hint and the box stroke to
     * match, and schedules a reset. The message also clears on the next edit, because
     * afterTextChanged sets error to null.
     */
    override fun setError(errorText: CharSequence?) {
        if (errorText == null) {
            if (errorView?.visibility != View.GONE) {
                errorView?.fadeAnimation(isReverse = true)
            }
            errorView?.visibility = View.GONE
            setHintTextColor(defaultHintTextColor)
            boxStrokeColor = defaultStrokeColor
        } else {
            errorView?.fadeAnimation()
            errorView?.visibility = View.VISIBLE
            errorView?.text = errorText
            errorView?.setTextColor(errorColor)
            setHintTextColor(errorColor)
            boxStrokeColor = errorColor.defaultColor
            // The posted reset runs through this same override with null.
            postDelayed({ error = null }, 2000)
        }
    }

    /**
     * Routes clicks, focus changes and the text selection action mode of the input to the given listener;
     * the soft keyboard is not shown on focus.
     */
    fun setOnClickableFocusChangeListener(listener: SoftKeyboardListener?) {
        // Below API 21 the soft keyboard can still appear on focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText?.showSoftInputOnFocus = false
        }
        editText?.setCustomSelectionActionModeCallback(listener)
        editText?.setOnClickListener(listener)
        editText?.onFocusChangeListener = listener
        editText?.clearFocus()
        clickableFocusListener = listener
    }

    /**
     * Null when the view was built without attributes.
     */
    val edt: TextInputEditText? get() {
        return this.editText
    }

    fun getOnClickableFocusChangeListener(): SoftKeyboardListener? {
        return clickableFocusListener
    }

    /**
     * In pan format the dashes are removed, so "1234-5678" reads as "12345678"; when there is no
     * inner edit text the value is "".
     */
    val text: String get() {
        val panText: String? = editText?.text?.toString()
        return if (format == "pan") panText?.replace("-", "") ?: "" else panText ?: ""
    }

    /**
     * Does nothing when there is no inner edit text; clearText relies on this method.
     */
    fun setText(text: String) {
        editText?.setText(text)
    }

    fun getOnPanValidEventAction(): (() -> Unit)? {
        return onPanValidAction
    }

    fun setOnPanValidEventAction(func: (() -> Unit)?) {
        this.onPanValidAction = func
    }

    /**
     * Replaces any callback installed by setOnClickableFocusChangeListener.
     */
    fun setCustomSelectionActionModeCallback(actionModeCallback: ActionMode.Callback?) {
        editText?.customSelectionActionModeCallback = actionModeCallback
    }

    fun isValidPan(): Boolean {
        val trimmedStr = this.text.replace("-", "")
        val numDigits = trimmedStr.length
        var sum = 0
        var isSecond = false
        // Luhn check: from the rightmost digit, every second digit is doubled and its tens and
        // units summed, e.g. 8 becomes 16, adding 1 + 6 = 7. An empty text sums to 0 and passes; a
        // non-digit fails.
        for (i in numDigits - 1 downTo 0) {
            var digit = trimmedStr.substring(i, i + 1).toIntOrNull() ?: return false
            if (isSecond)
                digit *= 2
            sum += digit / 10
            sum += digit % 10
            isSecond = !isSecond
        }
        // For 4111111111111111 the sum is 8 undoubled ones, plus 7 doubled ones giving 14, plus
        // the leftmost 4 doubled to 8, which totals 30 and passes.
        return sum % 10 == 0
    }

    /**
     * Keeps the List<Issuer> element type at runtime, so Gson parses each entry as an Issuer.
     */
    private class BankListType : TypeToken<List<Issuer>>()

    /**
     * The typed array is recycled even when reading fails. setupViews then builds the views with
     * whatever values were read, and defaults for the rest.
     */
    private fun readAttributes(attrSet: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrSet, R.styleable.ZVInputEditText)
        try {
            hint = typedArray.getString(R.styleable.ZVInputEditText_android_hint)
            typedArray.getResourceId(R.styleable.ZVInputEditText_zv_style, 0)
            format = typedArray.getString(R.styleable.ZVInputEditText_zv_format)
            passwordMode = typedArray.getBoolean(R.styleable.ZVInputEditText_zv_password, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        typedArray.recycle()
        setupViews()
    }
}
