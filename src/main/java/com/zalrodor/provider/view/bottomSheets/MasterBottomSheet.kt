/*
 * Runs a payment flow inside a bottom sheet. It first resolves authority info, then opens a socket
 * keyed by its tracing key, starts a 15-minute timeout and shows the details and method fragments.
 * A tap on a payment method opens a provider fragment, the authentication sheet or the
 * card-payment path. Both a socket event and a verified mobile-gateway result go through
 * eventListener, which builds a receipt, reports it, closes the socket and dismisses the sheet.
 * onDestroy then stops the timer and socket, and finishes the activity unless the receipt dialog
 * is showing.
 */
package com.zalrodor.provider.view.bottomSheets

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.zalrodor.LauncherActivity
import com.zalrodor.provider.R
import com.zalrodor.provider.core.ViewModelPresenter
import com.zalrodor.provider.core.repository.ZException
import com.zalrodor.provider.model.response.AuthorityInfo
import com.zalrodor.provider.model.response.Receipt
import com.zalrodor.provider.view.adapters.OnClickItemListener
import com.zalrodor.provider.view.fragments.PaymentDetailsFragment
import com.zalrodor.provider.view.fragments.PaymentMethodsFragment
import com.zalrodor.provider.view.fragments.ReceiptDialogFragment
import com.zalrodor.provider.view.fragments.payment.EmtiazPaymentProviderFragment
import com.zalrodor.provider.view.fragments.payment.PursePaymentProviderFragment
import com.zalrodor.provider.view.fragments.payment.ShetabPaymentProviderFragment
import com.zalrodor.provider.viewModel.PaymentRequestViewModel
import com.zalrodor.provider.viewModel.ShetabMobilePGViewModel
import com.zalrodor.provider.viewModel.ShetabPaymentViewModel
import com.zalrodor.toolbox.ShetabWrapper
import com.zalrodor.toolbox.Socket
import com.zalrodor.toolbox.beginTransaction
import com.zalrodor.toolbox.instance
import com.zalrodor.toolbox.newFragmentInstance
import com.zalrodor.toolbox.pcallback
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject

/**
 * fm is the parent manager; it shows the receipt dialog and the authentication sheet, so both
 * outlive this sheet's child fragments.
 */
class MasterBottomSheet(private val fm: FragmentManager) : BaseBottomSheet(fm) {

    private lateinit var paymentMethodsFragment: PaymentMethodsFragment
    private lateinit var paymentDetailsFragment: PaymentDetailsFragment
    private lateinit var socket: Socket
    /**
     * The task is kept apart from its Timer so a dismiss can cancel the pending timeout before
     * onDestroy cancels the Timer thread.
     */
    private var timerTask: TimerTask? = null
    private var timer: Timer? = null
    /**
     * Set only when an invoice is shown; onDestroy reads it to decide whether the activity may
     * finish.
     */
    private var receiptDialogFragment: ReceiptDialogFragment? = null
    override val forceDismiss: Boolean
        get() = true

    override fun getLayout(viewGroup: ViewGroup?): Int =
        R.layout.bottomsheet_master

    override fun onCreateView(view: View) {
        // The progress stays visible until the authority info arrives, where it is hidden again.
        fadeProgressVisible(true)
        val model = ViewModelPresenter.of(
            this,
            PaymentRequestViewModel::class.java
        )
            .withExceptionObserver(this)
            .get<PaymentRequestViewModel>()
        // Throws if instance or its request is null, because no payment can start without them.
        model.getAuthority(instance!!.request!!)
        model.authorityInfoResolveLiveData.observe(this, Observer {
                // The socket and the timeout start only after the authority resolves, since the
                // socket needs the tracing key.
                connectToSocket(it.tracingKey)
                startTimer()
                // Both fragments are built from the same AuthorityInfo, so header and method list
                // describe one payment.
                paymentMethodsFragment = newFragmentInstance(it, PaymentMethodsFragment::class.java)
                paymentDetailsFragment = newFragmentInstance(it, PaymentDetailsFragment::class.java)
                paymentMethodsFragment.listener = onClickItemPaymentMethodListener
                // The header shows details, while payment_container holds the method list that
                // provider fragments later replace.
                childFragmentManager.beginTransaction(
                    R.id.header_container,
                    paymentDetailsFragment
                )
                childFragmentManager.beginTransaction(
                    R.id.payment_container,
                    paymentMethodsFragment
                )
                fadeProgressVisible(false)
            })
    }

    override fun onChanged(t: ZException?) {
        super.onChanged(t)
        // A null exception matches neither branch, so only the base handling runs.
        when (t?.type) {
            "TransactionInvalidSession" -> {
                Toast.makeText(context, t.localizationMessage, Toast.LENGTH_LONG).show()
                // Dismissing here leads to onDestroy, which finishes the activity unless a receipt
                // dialog is showing.
                dismissAllowingStateLoss()
            }
            "OauthAccessDenied" -> {
                fadeProgressVisible(false)
                // Clearing the token makes the next purse tap open AuthenticationBottomSheet
                // instead of the purse fragment.
                instance?.accessToken = null
            }
        }
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        // Cancelling the task stops a pending timeout from dismissing the sheet a second time.
        timerTask?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timeout's thread and the socket end with the sheet, however it was closed.
        timer?.cancel()
        if (::socket.isInitialized) socket.close()
        // A visible receipt dialog keeps the activity alive so the user can still read it.
        if (this.receiptDialogFragment?.isShow == true)
            return
        activity?.finish()
    }

    /**
     * This method connect to socket
     */
    private fun connectToSocket(trackKey: String) {
        socket = Socket(trackKey).also {
            it.connect(eventListener)
        }
    }

    /**
     * This method start timer
     */
    private fun startTimer(remainingTime: Long = 900) {
        // remainingTime is in seconds: the default 900 is scheduled as 900 * 1000 = 900000 ms,
        // which is 15 minutes.
        timerTask = object : TimerTask() {
            override fun run() {
                // run() executes on the Timer's own thread, so the dismiss is posted to the UI
                // thread, and it is skipped if no activity is attached.
                activity?.runOnUiThread { dismissAllowingStateLoss() }
            }
        }
        timer = Timer().apply { schedule(timerTask, remainingTime * 1000) }
    }

    private val eventListener = object : Socket.SocketEventListener {
        override fun onEventReceive(socket: Socket, connected: Boolean, json: JSONObject?) {
            // An event without JSON is ignored, and the socket stays open for a later event.
            if (json == null) {
                return
            }
            val receipt = Receipt().toDeserialize<Receipt>(json.toString())
            // context!! throws if the sheet is already detached when the event arrives.
            LauncherActivity.awake(context!!)
            // Storing the dialog lets onDestroy see it and leave the activity running.
            if (instance?.enableShowInvoice!!) {
                receiptDialogFragment = ReceiptDialogFragment.newInstance(receipt).also { it.show(fm) }
            }
            // The callback receives both the parsed receipt and the raw JSON text.
            pcallback?.onSuccess(receipt, json.toString())
            // Both handlers call this listener, so both end by closing the socket and dismissing
            // the sheet.
            socket.close()
            dismissAllowingStateLoss()
        }
    }

    private val onClickItemPaymentMethodListener =
        object : OnClickItemListener<AuthorityInfo.PaymentProvider> {
            override fun onClick(item: AuthorityInfo.PaymentProvider, v: View, position: Int) {
                // Position -100 takes the card-payment path and returns before the provider-name
                // switch is reached.
                if (position == -100) {
                    val viewModelShetab = ViewModelPresenter.of(
                        this@MasterBottomSheet,
                        ShetabPaymentViewModel::class.java
                    )
                        .withExceptionObserver(this@MasterBottomSheet)
                        .get<ShetabPaymentViewModel>()
                    viewModelShetab.pay()
                    // One observer serves every tap, so each response starts the wrapper once.
                    if (!viewModelShetab.mutableCardPaymentLiveData.hasObservers())
                        viewModelShetab.mutableCardPaymentLiveData.observe(this@MasterBottomSheet, Observer {
                            activity?.let { activity -> ShetabWrapper(activity).apply(it) }
                        })
                    return
                }
                // Names are lower-cased before matching, so "Shetab" also selects the shetab
                // branch, while an unknown provider does nothing.
                when (item.provider.toLowerCase()) {
                    "shetab" -> {
                        childFragmentManager.beginTransaction(
                            R.id.payment_container, newFragmentInstance(
                                item, ShetabPaymentProviderFragment::class.java
                            ), true
                        )
                    }
                    "emz" -> {
                        childFragmentManager.beginTransaction(
                            R.id.payment_container, newFragmentInstance(
                                item, EmtiazPaymentProviderFragment::class.java
                            ), true
                        )
                    }
                    "purse" -> {
                        // A purse payment needs an access token; without one the user is sent to
                        // authenticate first.
                        if (instance?.accessToken != null)
                            childFragmentManager.beginTransaction(
                                R.id.payment_container, newFragmentInstance(
                                    item, PursePaymentProviderFragment::class.java
                                ), true
                            )
                        else
                            AuthenticationBottomSheet(fm).show()
                    }
                }
            }
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A missing intent or URI returns before the progress is shown, so the sheet stays as it
        // was.
        val intent = data ?: return
        if (intent.data == null)
            return
        fadeProgressVisible(true)
        val id = intent.data!!.getQueryParameter("id")
        // amount must be present and numeric, or parsing it throws.
        val amount = intent.data!!.getQueryParameter("amount")!!.toLong()
        val token = intent.data!!.getQueryParameter("token")
        val model = ViewModelPresenter.of(
            this@MasterBottomSheet,
            ShetabMobilePGViewModel::class.java
        )
            .withExceptionObserver(this@MasterBottomSheet)
            .get<ShetabMobilePGViewModel>()
        // One observer serves every result, so each verified response runs the receipt path once.
        if (!model.mutableResponseLiveData.hasObservers()) model.mutableResponseLiveData
            .observe(this@MasterBottomSheet, Observer {
                // The verified response is handed to the socket listener, so it takes the same
                // receipt, callback and dismiss path as a socket event.
                eventListener.onEventReceive(socket, true, JSONObject(it))
                fadeProgressVisible(false)
            })
        // The id and token must be present in the URI, since missing ones throw before verify
        // runs.
        model.verify(
            id!!,
            token!!,
            amount
        )
    }

}
