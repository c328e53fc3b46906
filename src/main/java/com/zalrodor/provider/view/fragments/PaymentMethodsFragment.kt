/*
 * Lists the payment providers from the AuthorityInfo in the fragment's arguments in a vertical
 * RecyclerView. Item clicks go to listener, which must be assigned before the view is created.
 */
package com.zalrodor.provider.view.fragments

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrodor.provider.R
import com.zalrodor.provider.model.response.AuthorityInfo
import com.zalrodor.provider.view.adapters.OnClickItemListener
import com.zalrodor.provider.view.adapters.PaymentMethodAdapter
import com.zalrodor.toolbox.getBundleOfInstance

class PaymentMethodsFragment : BaseFragment() {

  lateinit var listener: OnClickItemListener<AuthorityInfo.PaymentProvider>

  override fun onCreateView(view: View) {
    val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)

    val authorityInfo = getBundleOfInstance(AuthorityInfo::class.java)!!
    // The `!!` throws if the authority carries no paymentMethods list.
    val methods = authorityInfo.paymentMethods!!

    val adapter = PaymentMethodAdapter(methods)

    recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    recyclerView.adapter = adapter

    // Reading the lateinit listener here throws if no one has assigned it.
    adapter.setOnClickItemListener(listener)
  }

  override fun getLayout(viewGroup: ViewGroup?): Int = R.layout.fragment_payment_methods
}
