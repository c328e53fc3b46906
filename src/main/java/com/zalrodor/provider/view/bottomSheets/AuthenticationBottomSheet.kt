/*
 * Bottom sheet for sign-in. It shows the first payment method's icon and a bold header. It then
 * places InitializeAuthenticationFragment in its container. It closes once the shared
 * authentication view model posts basic info. Authority info must already be loaded before the
 * sheet opens.
 */
package com.zalrodor.provider.view.bottomSheets

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.zalrodor.provider.R
import com.zalrodor.provider.core.Font
import com.zalrodor.provider.core.load
import com.zalrodor.provider.model.response.BasicInfo
import com.zalrodor.provider.view.fragments.authentication.InitializeAuthenticationFragment
import com.zalrodor.toolbox.authenticationViewModel
import com.zalrodor.toolbox.authorityInfo
import com.zalrodor.toolbox.beginTransaction
import com.zalrodor.toolbox.setFont

internal class AuthenticationBottomSheet(fm: FragmentManager) : BaseBottomSheet(fm) {

    override fun getLayout(viewGroup: ViewGroup?): Int {
        return R.layout.bottomsheet_authentication
    }

    override fun onCreateView(view: View) {
        val txtHeader = view.findViewById<TextView>(R.id.txt_header)
        val img = view.findViewById<ImageView>(R.id.img)

        // A null authorityInfo, paymentMethods or icon ends in a NullPointerException. An empty
        // paymentMethods makes first() throw NoSuchElementException.
        authorityInfo?.paymentMethods?.first()?.icon?.let { icon ->
            img.load(
                icon
            )
        } ?: throw  NullPointerException()

        txtHeader.setFont(Font.Bold)


        // The sheet itself is the lifecycle owner here. dismissAllowingStateLoss lets it close
        // even after its state is saved. With no view model, no observer is added, and the sheet
        // stays open.
        authenticationViewModel?.basicInfoLiveData?.observe(this, object : Observer<BasicInfo> {
            override fun onChanged(basicInfo: BasicInfo) {
                this@AuthenticationBottomSheet.dismissAllowingStateLoss()
            }
        })

        // The child fragment manager ties the inner fragment to this sheet's lifetime.
        childFragmentManager.beginTransaction(
            R.id.fragment_container,
            InitializeAuthenticationFragment()
        )
    }
}
