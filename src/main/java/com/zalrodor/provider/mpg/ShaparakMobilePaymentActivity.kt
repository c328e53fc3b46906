/*
 * Collects card details for a mobile payment and hands them to PaymentViewModel. onCreate requires
 * a data URI carrying token, params and otp, attaches observers to the view model's LiveData and
 * passes the URI to handleRedirect. Arriving payment info creates the secure keyboard sheet, fills
 * the header, starts the timer and enables the pay button. The token observer calls verifyOtp and
 * keeps the token for submitCard and CardParams. PIN and CVV2 reach the pay click listener through
 * shared fields written by the keyboard watcher, and a redirect URI ends the activity with
 * RESULT_OK.
 */
package com.zalrodor.provider.mpg

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.zalrodor.provider.core.Font
import com.zalrodor.provider.core.OnClickRateLimitListener
import com.zalrodor.provider.core.ViewModelPresenter
import com.zalrodor.provider.core.ViewPumper
import com.zalrodor.provider.core.fadeAnimation
import com.zalrodor.provider.core.load
import com.zalrodor.provider.core.repository.ZException
import com.zalrodor.provider.core.toCurrency
import com.zalrodor.provider.core.toTypeface
import com.zalrodor.provider.mpg.model.CardParams
import com.zalrodor.provider.mpg.model.PaymentInfo
import com.zalrodor.provider.mpg.views.issuer.SoftKeyboardListener
import com.zalrodor.safekeyboard.KeyboardWatcher
import com.zalrodor.safekeyboard.SafeKeyboardSheet
import kotlinx.android.synthetic.main.sdk_shaparak_mpg_activity.*

class ShaparakMobilePaymentActivity : AppCompatActivity() {

    // Assigned only in onCreate after the URI check, so it stays null when the activity finishes
    // early.
    internal var viewModel: PaymentViewModel? = null
        private set
    private var token: String? = null
    private var pin: String? = null
    private var cvv2: String? = null

    private var keyboardSheet: SafeKeyboardSheet? = null

    // Restores the form, hides the progress indicator, shows the exception message and empties the
    // PIN and CVV fields so they are typed again.
    private val error: Observer<ZException> = Observer { exception ->
        root_view.fadeAnimation(isReverse = false)
        progress_circular.visibility = View.INVISIBLE
        Toast.makeText(
            applicationContext,
            exception.message,
            Toast.LENGTH_LONG
        ).show()
        edt_pin.clearText()
        edt_cvv.clearText()
    }

    // Shared by the PIN and CVV fields. After 500 ms it scrolls by the field's bottom plus 100 px
    // and refocuses it, then opens the keyboard sheet bound to that field. Before payment info
    // arrives keyboardSheet is null, so no sheet is shown.
    private val focusListener = object : SoftKeyboardListener {
        override fun handleFocus(view: View?, hasFocus: Boolean) {
            view?.let { it ->
                it.postDelayed({
                    scrollView.smoothScrollBy(0, it.bottom + 100)
                    it.requestFocus()
                }, 500 /*delay*/)
            }
            keyboardSheet?.show(
                view as EditText,
                keyboardWatcher
            )
            edt_date.clearFocus()
            edt_pan.clearFocus()
        }
    }

    // Each emitted token triggers verifyOtp and is kept for the OTP button and the pay click.
    private val tokenObserver = Observer<String> {
        viewModel?.verifyOtp(it)
        token = it
    }

    // The redirect URI travels back to the caller as the data of the result intent.
    private val resultObserver = Observer<Uri> { uri ->
        setResult(RESULT_OK, Intent("com.zalrodor.provider.mpg.payment.result").setData(uri))
        finish()
    }
    // The keyboard sheet is built with the payment's secret key, so PIN and CVV entry only works
    // after this observer has run.
    private val paymentObserver = Observer<PaymentInfo> { paymentInfo ->
        keyboardSheet = SafeKeyboardSheet(
            supportFragmentManager,
            paymentInfo.secretKey
        )
        root_view.fadeAnimation()
        progress_circular.visibility = View.GONE
        val rial: String = getString(R.string.sdk_mpg_iir)
        txt_merchant_name.text = paymentInfo.merchant.value()
        txt_transaction_id.text = paymentInfo.id
        img_psp.load(paymentInfo.psp.value())
        btn_pay.text = paymentInfo.amount.toCurrency(
            rial, getString(R.string.zalrodor_sdk_mpg_payment)
        )
        btn_pay.setOnClickListener(payClickListener)
        viewModel?.startTimer(paymentInfo.remainingTimeMillis)
        viewModel?.timerLiveData?.observe(this, timerObserver)
    }

    // A null timer value marks expiry and closes the activity.
    private val timerObserver = Observer<String?> {
        if (it == null) {
            finish()
            return@Observer
        }
        txt_timer.text = it
    }

    // On NEXT, focus moves from PIN to date and from CVV to PIN, with the sheet dismissed in every
    // branch. On DONE the sheet is only dismissed.
    private val keyboardWatcher: KeyboardWatcher = object : KeyboardWatcher {
        override fun onKeyPress(view: View?, keyCode: Int) {
            when (keyCode) {
                EditorInfo.IME_ACTION_NEXT -> {
                    if (edt_pin.edt?.isFocused!!) {
                        keyboardSheet?.dismissAllowingStateLoss()
                        edt_date.requestFocus()
                    } else {
                        if (edt_cvv.edt?.isFocused!!) {
                            keyboardSheet?.dismissAllowingStateLoss()
                            edt_pin.requestFocus()
                        } else {
                            keyboardSheet?.dismissAllowingStateLoss()
                        }
                    }
                }
                EditorInfo.IME_ACTION_DONE -> {
                    keyboardSheet?.dismissAllowingStateLoss()
                }
            }
        }

        // PIN and CVV are read from the safe keyboard's onChange, not from the field text.
        override fun onChange(view: View?, text: String?) {
            when (view) {
                edt_pin.edt -> pin = text
                edt_cvv.edt -> cvv2 = text
            }
        }

    }

    // Every invalid field gets its error, not just the first. PIN must be 5 to 12 characters and
    // CVV 3 or 4, so a 4-digit PIN or a 5-digit CVV fails. Submission happens only when all four
    // checks pass.
    private val payClickListener: OnClickRateLimitListener =
        object : OnClickRateLimitListener {
            override fun onClick(view: View, limit: Int) {
                val invalidPan = edt_pan.text.isEmpty() || !edt_pan.isValidPan()
                val invalidPin = edt_pin.text.length < 5 || edt_pin.text.length > 12
                val invalidCvv = edt_cvv.text.length < 3 || edt_cvv.text.length > 4
                val invalidDate = !edt_date.isValidDate()
                if (invalidPan) {
                    edt_pan.setError(getString(R.string.zalrodor_sdk_mpg_invalid_pan))
                }
                if (invalidPin) {
                    edt_pin.setError(getString(R.string.zalrodor_sdk_mpg_invalid_pin))
                }
                if (invalidCvv) {
                    edt_cvv.setError(getString(R.string.zalrodor_sdk_mpg_invalid_cvv2))
                }
                if (invalidDate) {
                    edt_date.setError(getString(R.string.zalrodor_sdk_mpg_invalid_date))
                }
                if (!invalidCvv && !invalidDate && !invalidPan && !invalidPin) {
                    // Relies on token having arrived through tokenObserver and on pin and cvv2
                    // having been set by the keyboard watcher's onChange.
                    val cardParams = CardParams(token!!)
                    cardParams.pin = pin!!
                    cardParams.cvv2 = cvv2!!
                    cardParams.pan = edt_pan.text
                    cardParams.expireMonth = edt_date.month
                    cardParams.expireYear = edt_date.year
                    // The form stays faded with progress showing until the result or error
                    // observer reacts.
                    root_view.fadeAnimation(isReverse = true)
                    progress_circular.visibility = View.VISIBLE
                    viewModel?.createPayment(cardParams)
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        // FLAG_SECURE blocks screenshots and display of the window on non-secure screens while
        // card data is shown.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        // Without a data URI carrying token, params and otp the activity finishes here, before any
        // layout, view model or observer is set up.
        val uri: Uri = intent.data?.takeIf { data -> listOf("token", "params", "otp").all { data.getQueryParameter(it) != null } }
            ?: return finish()
        setContentView(R.layout.sdk_shaparak_mpg_activity)
        ViewPumper.pump(window.decorView, Font.Bold)
        edt_pan?.edt?.setTypeface(Font.OCRA.toTypeface(this))
        // The view model is obtained with error registered as its exception observer.
        viewModel = ViewModelPresenter.of(this, PaymentViewModel::class.java)
            .withExceptionObserver(error)
            .get()
        viewModel?.paymentLiveData?.observe(this, paymentObserver)
        viewModel?.tokenLiveData?.observe(this, tokenObserver)
        viewModel?.redirectLiveData?.observe(this, resultObserver)
        // Called after the observers are attached, so payment, token and redirect results from the
        // URI reach them.
        viewModel?.handleRedirect(uri)
    }

    // Listeners are set again on every start.
    override fun onStart() {
        super.onStart()
        edt_pin.setOnClickableFocusChangeListener(focusListener)
        edt_cvv.setOnClickableFocusChangeListener(focusListener)
        // Focusing the PAN field clears focus from the other three inputs.
        edt_pan.edt?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                edt_date.clearFocus()
                edt_pin.edt?.clearFocus()
                edt_cvv.edt?.clearFocus()
            }

        }
        // Once the PAN validates, focus jumps straight to CVV.
        edt_pan.setOnPanValidEventAction {
            edt_cvv.requestFocus()
        }
        // Focusing the date clears the other fields and, after 500 ms, scrolls toward the pay
        // button.
        edt_date.setOnFocusAction {
            edt_pin.edt?.clearFocus()
            edt_cvv.edt?.clearFocus()
            edt_pan.edt?.clearFocus()
            scrollView.postDelayed({
                scrollView.smoothScrollBy(0, btn_pay.bottom)
            }, 500 /*delay*/)
        }
        btn_back.setOnClickListener { finish() }
        txt_cancel.setOnClickListener { finish() }
        // A non-null tag marks an OTP countdown in progress, and taps are ignored until it ends.
        btn_otp.setOnClickListener {
            if (btn_otp.tag != null)
                return@setOnClickListener
            // Requesting an OTP needs a valid PAN and a non-blank CVV.
            if (!edt_pan.isValidPan() || edt_cvv.text.isBlank())
                return@setOnClickListener Toast.makeText(
                    applicationContext,
                    getString(R.string.zalrodor_sdk_mpg_err_otp_empty),
                    Toast.LENGTH_LONG
                ).show()
            btn_otp.startProgress()
            // Needs the token from tokenObserver.
            viewModel?.submitCard(edt_pan.text, token!!)
            // One observer serves every tap; a new one would first get the last tap's result.
            if (viewModel?.successLiveData?.hasObservers() == false) viewModel?.successLiveData?.observe(this, Observer {
                btn_otp.stopProgress()
                // A false result stops the progress and leaves the button unlocked for another
                // try.
                if (!it) {
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.zalrodor_sdk_mpg_err_otp),
                        Toast.LENGTH_LONG
                    ).show()
                    return@Observer
                }
                Toast.makeText(
                    applicationContext,
                    getString(R.string.zalrodor_sdk_mpg_sent),
                    Toast.LENGTH_LONG
                ).show()
                // Locks the button until the countdown emits null.
                btn_otp.tag = true
                viewModel?.startCountdown()
                // The countdown observer is added once and then reused by later successful
                // requests.
                if (viewModel?.countdownLiveData?.hasObservers() == false) viewModel?.countdownLiveData?.observe(this, Observer {
                    // Null ends the countdown, so the tag and the original label are restored.
                    if (it == null) {
                        btn_otp.tag = null
                        btn_otp.text = getString(R.string.zalrodor_sdk_mpg_otp)
                        return@Observer
                    }
                    btn_otp.text = it
                })
            })
        }
    }
}
