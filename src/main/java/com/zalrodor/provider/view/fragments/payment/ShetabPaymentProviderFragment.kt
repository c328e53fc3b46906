/*
 * Card payment screen. It titles the header from the PaymentProvider in the fragment's bundle,
 * puts the authority amount on the pay button and sets the description in the OCRA font. Each pay
 * click starts the button's progress, then watches the view model's card-payment LiveData for a
 * new response and calls pay(). That response is handed to ShetabWrapper with the hosting
 * activity. Errors reported to onChanged stop the progress.
 */
package com.zalrodor.provider.view.fragments.payment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import com.zalrodor.provider.API
import com.zalrodor.provider.R
import com.zalrodor.provider.core.ButtonProgress
import com.zalrodor.provider.core.Font
import com.zalrodor.provider.core.OnClickRateLimitListener
import com.zalrodor.provider.core.ViewModelPresenter
import com.zalrodor.provider.core.load
import com.zalrodor.provider.core.repository.ZException
import com.zalrodor.provider.core.toCurrency
import com.zalrodor.provider.model.response.AuthorityInfo
import com.zalrodor.provider.model.response.ShetabResponse
import com.zalrodor.provider.view.customView.InputHolderView
import com.zalrodor.provider.viewModel.ShetabPaymentViewModel
import com.zalrodor.toolbox.ShetabWrapper
import com.zalrodor.toolbox.authorityInfo
import com.zalrodor.toolbox.getBundleOfInstance
import com.zalrodor.toolbox.setFont

class ShetabPaymentProviderFragment : BasePaymentProviderFragment() {

    override fun getLayout(viewGroup: ViewGroup?): Int {
        return R.layout.fragment_card_payment
    }

    override fun onCreateView(view: View) {
        super.onCreateView(view)

        val paymentProvider = getBundleOfInstance(
            this,
            AuthorityInfo.PaymentProvider::class.java
        )
        val txtMessage: TextView = view.findViewById(R.id.txt_description)
        val inputHolder: InputHolderView = view.findViewById(R.id.input_holder)
        val btnPay: ButtonProgress = view.findViewById(R.id.btn_pay)

        inputHolder.txtDescription?.setFont(Font.OCRA)

        val model = ViewModelPresenter.of(this, ShetabPaymentViewModel::class.java)
            .withExceptionObserver(this).get<ShetabPaymentViewModel>()
        headerView?.setTitle(paymentProvider?.title)
        headerView?.img?.load(API.ZalroDor.IC_SHETAB, true)

        // A null amount leaves the label null. Otherwise the toman and pay strings are passed to
        // toCurrency to build the label.
        btnPay.text =
            authorityInfo?.amount?.toCurrency(getString(R.string.zp_sdk_toman), getString(R.string.zp_sdk_pay))

        btnPay.setOnClickListener(object : OnClickRateLimitListener {
            override fun onClick(view: View, limit: Int) {
                // Looks the button up through the fragment's view rather than using the clicked
                // view, and throws if that view is gone.
                this@ShetabPaymentProviderFragment.view!!.findViewById<ButtonProgress>(R.id.btn_pay).startProgress()
                // Registered before pay() so the result is caught. It skips the last click's response,
                // which a new observer gets first, and is removed after this click's response, so the
                // wrapper is applied once per payment.
                val last = model.mutableCardPaymentLiveData.value
                model.mutableCardPaymentLiveData.observe(this@ShetabPaymentProviderFragment,
                    Observer<ShetabResponse> {
                        if (it === last) return@Observer
                        // requireActivity() throws if the fragment is no longer attached when the
                        // response lands.
                        ShetabWrapper(requireActivity()).apply(it)
                        model.mutableCardPaymentLiveData.removeObservers(this@ShetabPaymentProviderFragment)
                        // btnPay is the button captured in onCreateView, the same one whose
                        // progress the click started.
                        btnPay.stopProgress()
                    })
                model.pay()
            }
        })
    }

    override fun onChanged(t: ZException?) {
        super.onChanged(t)
        // Only stops the spinner; this fragment shows no message for the error.
        view!!.findViewById<ButtonProgress>(R.id.btn_pay).stopProgress()
    }
}
