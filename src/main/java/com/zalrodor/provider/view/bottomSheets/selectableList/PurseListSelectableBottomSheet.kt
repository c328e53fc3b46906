/*
 * A bottom sheet that lists purses, each shown as its name, its balance in Toman and a coloured
 * dot. title and iconURL are set before the view is built, because onCreateView reads them once.
 * Tapping a row puts that purse into selectLiveData and dismisses the sheet. Observers of
 * selectLiveData therefore get the choice after the sheet has closed.
 */
package com.zalrodor.provider.view.bottomSheets.selectableList

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrodor.provider.R
import com.zalrodor.provider.core.load
import com.zalrodor.provider.core.toCurrency
import com.zalrodor.provider.model.response.BasicInfo
import com.zalrodor.provider.view.adapters.Adapter
import com.zalrodor.provider.view.adapters.OnClickItemListener
import com.zalrodor.provider.view.adapters.PaymentMethodAdapter.PaymentMethodViewHolder
import com.zalrodor.provider.view.bottomSheets.BaseBottomSheet
import com.zalrodor.toolbox.setColorByPurse

/**
 * Lists the user's purses under a title and icon; the chosen purse goes to [selectLiveData] and
 * the sheet closes.
 */
class PurseListSelectableBottomSheet(fm: FragmentManager, private val purses: Array<BasicInfo.Purse>) :
    BaseBottomSheet(fm) {

    /**
     * Read only in onCreateView, so a change after the view is built does not show.
     */
    var title: String? = null
    /**
     * When this is null, the image view keeps whatever its layout gives it.
     */
    var iconURL: String? = null
    /**
     * Receives one value per tap; an observer that starts later still receives the last purse
     * chosen.
     */
    val selectLiveData = MutableLiveData<BasicInfo.Purse>()

    override fun getLayout(viewGroup: ViewGroup?): Int = R.layout.bottomsheet_selectable_list

    override fun onCreateView(view: View) {
        view.findViewById<TextView>(R.id.txt_header).text = title
        iconURL?.let { view.findViewById<ImageView>(R.id.img).load(it, true) }
        // The array given to the constructor is shown as it is, in the same order.
        val adapter = PurseAdapter(purses)
        adapter.setOnClickItemListener(object : OnClickItemListener<BasicInfo.Purse> {
            override fun onClick(item: BasicInfo.Purse, v: View, position: Int) {
                selectLiveData.value = item
                // Allowing state loss lets a tap that lands after the host has saved its state
                // still close the sheet, where a plain dismiss would throw.
                dismissAllowingStateLoss()
            }
        })
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    /**
     * Reuses the payment-method row layout and its holder, putting purse details in the title,
     * subtext and icon slots.
     */
    private class PurseAdapter(purses: Array<BasicInfo.Purse>) :
        Adapter<BasicInfo.Purse, PaymentMethodViewHolder>(purses) {

        override fun getLayout(): Int = R.layout.item_payment_method

        override fun onCreateVH(view: View, parent: ViewGroup, viewType: Int) = PaymentMethodViewHolder(view)

        override fun onBind(vh: PaymentMethodViewHolder, item: BasicInfo.Purse, position: Int) {
            vh.txtTitle.text = item.name
            // The balance is formatted with the Toman unit string from resources.
            vh.txtSubtext.text = item.balance.toCurrency(vh.itemView.context.getString(R.string.zp_sdk_toman))
            // A dot whose colour depends on the purse id, so two purses with ids five apart share
            // a colour.
            vh.imgMethod.setColorByPurse(item.id)
        }
    }
}
