/*
 * Lists payment providers: the base Adapter uses getLayout to build each row, onCreateVH wraps
 * that row in a holder that looks up the title, subtext and icon views once, and onBind fills
 * those views from one PaymentProvider. The holder is reused across rows, so onBind must set every
 * view each time or old values would show.
 */
package com.zalrodor.provider.view.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalrodor.provider.R
import com.zalrodor.provider.core.load
import com.zalrodor.provider.model.response.AuthorityInfo.PaymentProvider

internal class PaymentMethodAdapter(methods: Array<PaymentProvider>) :
    Adapter<PaymentProvider, PaymentMethodAdapter.PaymentMethodViewHolder>(methods) {

    override fun getLayout(): Int {
        return R.layout.item_payment_method
    }

    override fun onCreateVH(view: View, parent: ViewGroup, viewType: Int): PaymentMethodViewHolder {
        return PaymentMethodViewHolder(view)
    }

    override fun onBind(vh: PaymentMethodViewHolder, item: PaymentProvider, position: Int) {
        // The icon is loaded with true as the second argument of the load extension.
        vh.imgMethod.load(
            item.icon, true
        )

        vh.txtTitle.text = item.title
        vh.txtSubtext.text = item.description
    }

    /**
     * Because it extends the local ViewHolder, the bold font is applied to the row in the
     * superclass init before these view lookups run.
     */
    internal class PaymentMethodViewHolder(v: View) : ViewHolder(v) {
        val txtTitle: TextView = v.findViewById(R.id.txt_title)
        val txtSubtext: TextView = v.findViewById(R.id.txt_subtext)

        val imgMethod: ImageView = v.findViewById(R.id.img_method)
    }
}
