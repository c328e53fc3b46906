package com.zalrodor.provider.view.fragments.payment

import android.view.View
import com.zalrodor.provider.R
import com.zalrodor.provider.view.customView.HeaderView
import com.zalrodor.provider.view.fragments.BaseFragment

/**
 * A payment method's screen, under a header with the method's title and logo.
 */
abstract class BasePaymentProviderFragment : BaseFragment() {

    var headerView: HeaderView? = null

    override fun onCreateView(view: View) {
        headerView = view.findViewById(R.id.header_view)
    }
}
