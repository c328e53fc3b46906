/*
 * First sign-in step: it reads a mobile number, checks it locally, and asks the authentication
 * view model to start an inquiry. A successful result arrives through initAuthenticationObserver,
 * which replaces the fragment container with OTPAuthenticationFragment built from the returned
 * InitAuthenticationInfo. Failures reach onChanged through the exception observer registered when
 * the view model is obtained; it stops the button's progress and shows the localized message.
 */
package com.zalrodor.provider.view.fragments.authentication

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.Observer
import com.zalrodor.provider.R
import com.zalrodor.provider.core.ButtonProgress
import com.zalrodor.provider.core.ViewModelPresenter
import com.zalrodor.provider.core.repository.ZException
import com.zalrodor.provider.model.response.InitAuthenticationInfo
import com.zalrodor.provider.view.fragments.BaseFragment
import com.zalrodor.provider.viewModel.AuthenticationViewModel
import com.zalrodor.toolbox.beginTransaction
import com.zalrodor.toolbox.isValidMobile
import com.zalrodor.toolbox.newFragmentInstance

internal class InitializeAuthenticationFragment : BaseFragment() {

    /**
     * Runs only when the inquiry succeeds; the data it receives is what the OTP fragment later
     * reads back as its InitAuthenticationInfo.
     */
    private val initAuthenticationObserver = Observer<InitAuthenticationInfo> { data ->
        fadeProgressVisible(false)
        val fragment = data.newFragmentInstance(OTPAuthenticationFragment::class.java)
        fragmentManager?.beginTransaction(R.id.fragment_container, fragment)
    }

    override fun getLayout(parent: ViewGroup?): Int = R.layout.fragment_initialize_authentication_fragment

    override fun onCreateView(view: View) {
        val edtMobile = view.findViewById<EditText>(R.id.edt_username)
        val btnNext = view.findViewById<ButtonProgress>(R.id.btn_next)

        // Registering this fragment as the exception observer is what routes request failures into
        // onChanged below.
        val authenticationViewModel = ViewModelPresenter.of(
            this,
            AuthenticationViewModel::class.java
        ).withExceptionObserver(this).get<AuthenticationViewModel>()

        authenticationViewModel.initAuthenticationLiveData.observe(
            this,
            initAuthenticationObserver
        )
        btnNext.setOnClickListener {
            val mobile = edtMobile.text.toString()

            // Empty or invalid numbers are ignored without any message, and no progress is started
            // for them.
            if (mobile.isEmpty())
                return@setOnClickListener

            if (!mobile.isValidMobile()) {
                return@setOnClickListener
            }
            // Progress starts right before the request, so either the success path or onChanged
            // must end it.
            getView()!!.findViewById<ButtonProgress>(R.id.btn_next).startProgress()
            authenticationViewModel.inquiry(mobile)
        }
    }

    /**
     * Stops the progress that the click handler started and shows the message; a null exception
     * produces a toast with no message.
     */
    override fun onChanged(exception: ZException?) {
        super.onChanged(exception)
        getView()!!.findViewById<ButtonProgress>(R.id.btn_next).stopProgress()
        Toast.makeText(context, exception?.localizationMessage, Toast.LENGTH_SHORT).show()
    }
}
