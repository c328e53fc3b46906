/*
 * Second sign-in step: it shows a hint naming the user and sends the typed OTP with that username
 * to the view model's auth call. A successful AuthInfo makes the observer request basic info with
 * the returned access token. Failures reach onChanged, which stops the login button's progress and
 * shows a toast for every error type except "OauthAccessDenied". Every view model call goes
 * through the nullable authenticationViewModel, so all of them are skipped when it is null.
 */
package com.zalrodor.provider.view.fragments.authentication

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.zalrodor.provider.R
import com.zalrodor.provider.core.ButtonProgress
import com.zalrodor.provider.core.repository.ZException
import com.zalrodor.provider.model.response.AuthInfo
import com.zalrodor.provider.model.response.InitAuthenticationInfo
import com.zalrodor.provider.view.fragments.BaseFragment
import com.zalrodor.toolbox.authenticationViewModel
import com.zalrodor.toolbox.getBundleOfInstance

internal class OTPAuthenticationFragment : BaseFragment() {

    /**
     * Filled in onCreateView from the fragment's arguments; the later username reads throw if it
     * is missing.
     */
    private var authenticationInfo: InitAuthenticationInfo? = null

    /**
     * Chains the next request instead of finishing here: the access token from auth feeds
     * getBasicInfo.
     */
    private val authenticationObserver = Observer<AuthInfo> { data ->
        authenticationViewModel?.getBasicInfo(data.accessToken)
    }

    override fun getLayout(parent: ViewGroup?): Int = R.layout.fragment_otp_authentication_fragment

    override fun onCreateView(view: View) {
        val txtDescription = view.findViewById<TextView>(R.id.txt_description)
        val btnVerify = view.findViewById<ButtonProgress>(R.id.btn_login)

        authenticationInfo = getBundleOfInstance(InitAuthenticationInfo::class.java)

        authenticationViewModel?.apply {
            issueAuthenticationLiveData.observe(this@OTPAuthenticationFragment, authenticationObserver)
        }

        // Makes this fragment the exception handler, so failures of auth and getBasicInfo both
        // arrive in onChanged.
        authenticationViewModel?.apply {
            withExceptionHandler(this@OTPAuthenticationFragment, this@OTPAuthenticationFragment)
        }

        // getString substitutes username into the resource.
        txtDescription.text = getString(R.string.zp_sdk_hint_of_otp_description, authenticationInfo!!.username)
        // Each tap starts progress and sends whatever is in the OTP field, even if it is empty;
        // only onChanged stops the progress.
        btnVerify.setOnClickListener {
            btnVerify.startProgress()
            val otp = view.findViewById<EditText>(R.id.edt_otp).text.toString()
            authenticationViewModel?.auth(authenticationInfo!!.username, otp)
        }
    }

    override fun onChanged(exception: ZException?) {
        super.onChanged(exception)
        getView()!!.findViewById<ButtonProgress>(R.id.btn_login).stopProgress()
        // An "OauthAccessDenied" error only stops the progress and shows no toast, while a null
        // exception has a null type and still produces a toast with no message.
        if (exception?.type != "OauthAccessDenied") {
            Toast.makeText(context, exception?.localizationMessage, Toast.LENGTH_SHORT).show()
        }
    }
}
