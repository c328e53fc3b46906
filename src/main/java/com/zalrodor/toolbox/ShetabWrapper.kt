package com.zalrodor.toolbox

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.zalrodor.provider.model.response.ShetabResponse
import com.zalrodor.provider.mpg.ShaparakMobilePaymentActivity

/**
 * Starts the mobile gateway activity for a result from the given activity, with the card
 * payment's endpoint and its token, params and otp values as the data Uri.
 */
class ShetabWrapper(private val activity: Activity) {

    fun apply(response: ShetabResponse) {
        val uri = Uri.parse(response.endpoint).buildUpon()
            .appendQueryParameter("token", response.params?.token)
            .appendQueryParameter("params", response.params?.params)
            .appendQueryParameter("otp", response.params?.harim)
            .build()
        activity.startActivityForResult(
            Intent(activity, ShaparakMobilePaymentActivity::class.java).setData(uri), REQUEST_CODE
        )
    }

    companion object {
        const val REQUEST_CODE = 1401
    }
}
