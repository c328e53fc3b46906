/*
 * Shows the details of one payment from an AuthorityInfo stored in the fragment's arguments: the
 * authority number, merchant name and logo, description and amount. Callers can set basicInfo
 * later to fill in the name. Tapping the authority copies its number to the clipboard and shows a
 * toast.
 */
package com.zalrodor.provider.view.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.zalrodor.provider.R
import com.zalrodor.provider.core.Font
import com.zalrodor.provider.core.toCurrency
import com.zalrodor.provider.model.response.AuthorityInfo
import com.zalrodor.provider.model.response.BasicInfo
import com.zalrodor.provider.view.customView.LogoView
import com.zalrodor.toolbox.copyToClipboard
import com.zalrodor.toolbox.getBundleOfInstance
import com.zalrodor.toolbox.setFont

class PaymentDetailsFragment : BaseFragment() {

  /**
   * The setter writes to txtName, which is lateinit. Assigning before onCreateView has run throws
   * UninitializedPropertyAccessException.
   */
  var basicInfo: BasicInfo? = null
    set(value) {
      field = value
      txtName.text = value?.name
    }

  private lateinit var txtAuthority: TextView
  lateinit var txtName: TextView
  private lateinit var txtDescription: TextView
  private lateinit var txtMerchantName: TextView
  private lateinit var imgMerchant: LogoView
  private lateinit var txtAmount: TextView
  private lateinit var rightView: View

  override fun getLayout(viewGroup: ViewGroup?): Int = R.layout.fragment_payment_details

  override fun onCreateView(view: View) {
    // The `!!` throws if the arguments hold no AuthorityInfo.
    val authorityInfo = getBundleOfInstance(AuthorityInfo::class.java)!!

    txtAuthority = view.findViewById(R.id.txt_authority)
    txtName = view.findViewById(R.id.txt_name)
    txtDescription = view.findViewById(R.id.txt_description)
    txtMerchantName = view.findViewById(R.id.txt_name_of_merchant)
    imgMerchant = view.findViewById(R.id.img_merchant)
    txtAmount = view.findViewById(R.id.txt_amount)
    rightView = view.findViewById(R.id.holder_of_right)

    // Authority is shown without its "A" prefix and leading zeros
    txtAuthority.text = "#${authorityInfo.authority.replace("A", "").toInt()}"
    txtMerchantName.text = authorityInfo.merchantInfo.name
    txtDescription.text = authorityInfo.description
    txtAmount.text = authorityInfo.amount.toCurrency(getString(R.string.zp_sdk_toman))
    // The avatar value gets "https:" prepended, so it is used as a scheme-relative address.
    imgMerchant.load("https:" + authorityInfo.merchantInfo.avatar)

    txtAuthority.setFont(Font.Bold)
    txtName.setFont(Font.Bold)

    // Only the parsed number is copied. For example, the authority "A000123" is displayed as
    // "#123", and the clipboard receives "123" rather than the original string.
    txtAuthority.setOnClickListener {
      txtAuthority.text.toString().replace("#", "").copyToClipboard(it.context)
      Toast.makeText(it.context, getText(R.string.zp_sdk_authority_clipboard), Toast.LENGTH_SHORT).show()
    }
  }
}
