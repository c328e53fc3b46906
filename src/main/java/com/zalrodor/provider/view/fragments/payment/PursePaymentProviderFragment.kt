/*
 * Pays from a purse chosen by the user. The selected purse lives in currentItem, which starts as
 * the first purse and is shown in the input holder. Clicking the holder opens a bottom sheet whose
 * selection replaces currentItem and refreshes the caption, balance and icon colour. Clicking pay
 * sends that purse's id with the authority to the view model. Errors reach onChanged, which stops
 * the button's progress and shows a toast.
 */
package com.zalrodor.provider.view.fragments.payment

import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import com.zalrodor.provider.API
import com.zalrodor.provider.R
import com.zalrodor.provider.core.ButtonProgress
import com.zalrodor.provider.core.OnClickRateLimitListener
import com.zalrodor.provider.core.ViewModelPresenter
import com.zalrodor.provider.core.load
import com.zalrodor.provider.core.repository.ZException
import com.zalrodor.provider.core.toCurrency
import com.zalrodor.provider.model.response.AuthorityInfo
import com.zalrodor.provider.model.response.BasicInfo
import com.zalrodor.provider.view.bottomSheets.selectableList.PurseListSelectableBottomSheet
import com.zalrodor.provider.view.customView.InputHolderView
import com.zalrodor.provider.viewModel.PursePaymentViewModel
import com.zalrodor.toolbox.authorityInfo
import com.zalrodor.toolbox.basicInfo
import com.zalrodor.toolbox.getBundleOfInstance
import com.zalrodor.toolbox.setColorByPurse

class PursePaymentProviderFragment : BasePaymentProviderFragment() {

    /**
     * Read once when the fragment is constructed, so basicInfo must already hold its purses by
     * then.
     */
    private val purses: Array<BasicInfo.Purse>? = basicInfo?.purses
    /**
     * A null array leaves this null, and an empty one makes get(0) throw during construction.
     */
    var currentItem = purses?.get(0)

    override fun onCreateView(view: View) {
        super.onCreateView(view)
        val paymentProvider = getBundleOfInstance(
            this,
            AuthorityInfo.PaymentProvider::class.java
        )
        val pursePaymentViewModel = ViewModelPresenter.of(
            this,
            PursePaymentViewModel::class.java
        ).withExceptionObserver(this).get<PursePaymentViewModel>()
        val btnPay: ButtonProgress = view.findViewById(R.id.btn_pay)
        val inputHolder: InputHolderView = view.findViewById(R.id.input_holder)
        headerView?.setTitle(paymentProvider?.title)
        headerView?.img?.load(API.ZalroDor.IC_ZALRODOR, true)
        btnPay.text =
            authorityInfo?.amount?.toCurrency(getString(R.string.zp_sdk_toman), getString(R.string.zp_sdk_pay))
        btnPay.setOnClickListener(object : OnClickRateLimitListener {
            override fun onClick(view: View, limit: Int) {
                // Copied to a local so the null check holds on a var. With no purse selected the
                // click does nothing and no progress starts.
                val purse = currentItem
                if (purse != null) {
                    this@PursePaymentProviderFragment.view!!.findViewById<ButtonProgress>(R.id.btn_pay).startProgress()
                    pursePaymentViewModel.pay(purse.id, authorityInfo?.authority!!)
                }
            }
        })
        inputHolder.setCaption(currentItem?.name)
        // The !! throws here if no purse is selected when the view is created.
        inputHolder.imgIcon?.setColorByPurse(currentItem?.id!!)
        // Shows zero until a purse is picked from the sheet. The sheet's observer then replaces it
        // with that purse's balance.
        inputHolder.txtDescription?.text = (0L).toCurrency(getString(R.string.zp_sdk_toman))
        inputHolder.setOnClickListener {
            // Each click builds a new sheet and observes its selection for as long as that sheet
            // lives.
            val purseListSelectableBottomSheet = PurseListSelectableBottomSheet(
                childFragmentManager,
                basicInfo?.purses!!
            )
            purseListSelectableBottomSheet.title = getString(R.string.zp_sdk_purse_select)
            purseListSelectableBottomSheet.iconURL =
                API.ZalroDor.IC_ZALRODOR
            purseListSelectableBottomSheet.selectLiveData.observe(purseListSelectableBottomSheet,
                Observer<BasicInfo.Purse> {
                    // The next pay click reads this value, so the payment uses the last purse
                    // picked.
                    this.currentItem = it
                    inputHolder.setCaption(it.name)
                    inputHolder.txtDescription?.text = it.balance.toCurrency(getString(R.string.zp_sdk_toman))
                    inputHolder.imgIcon?.setColorByPurse(it.id)
                }
            )
            purseListSelectableBottomSheet.show()
        }
    }

    override fun getLayout(viewGroup: ViewGroup?): Int {
        return R.layout.fragment_purse_payment
    }

    override fun onChanged(t: ZException?) {
        super.onChanged(t)
        // Stops the spinner the pay click started and toasts the exception's localizationMessage.
        // view!! throws if the fragment's view no longer exists.
        view!!.findViewById<ButtonProgress>(R.id.btn_pay).stopProgress()
        Toast.makeText(context, t?.localizationMessage, Toast.LENGTH_LONG).show()
    }
}
