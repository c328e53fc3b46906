/*
 * Resolves authority information in one or two network steps. When the Request has no authority,
 * PaymentRequestRepository first produces one, which is posted and then passed to
 * CheckoutRepository. When an authority is already present, the checkout lookup runs straight
 * away. The final AuthorityInfo is stored through setAuthorityInfo and posted, and a failure in
 * either step goes to exceptionMutableLiveData.
 */
package com.zalrodor.provider.viewModel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.zalrodor.provider.core.ViewModel
import com.zalrodor.provider.core.repository.RepositoryCallback
import com.zalrodor.provider.core.repository.ZException
import com.zalrodor.provider.model.response.AuthorityInfo
import com.zalrodor.provider.repository.CheckoutRepository
import com.zalrodor.provider.repository.paymentRequest.PaymentRequestRepository
import com.zalrodor.provider.repository.paymentRequest.Request
import com.zalrodor.toolbox.setAuthorityInfo

class PaymentRequestViewModel(app: Application) : ViewModel(app) {

    var authorityResolveLiveData = MutableLiveData<String>()
    var authorityInfoResolveLiveData = MutableLiveData<AuthorityInfo>()

    /**
     * Chooses the path by request.authority. Null takes the two-step path; a value such as "A1"
     * goes straight to getAuthorityInformation("A1").
     */
    fun getAuthority(request: Request) {
        if (request.authority == null) {
            getPaymentAuthority(request)
        } else {
            if (request.authority == null) {
                throw IllegalArgumentException("Payment Request or Authority is Null.")
            }
            // request.authority is read again here, so the Elvis throw is what gives the call the
            // non-null String it needs.
            getAuthorityInformation(request.authority ?: throw NullPointerException())
        }
    }

    private fun getPaymentAuthority(paymentRequest: Request) {
        PaymentRequestRepository(getApplication<Application>(), paymentRequest).enqueue(authorityCallback)
    }

    private fun getAuthorityInformation(authority: String) {
        CheckoutRepository(getApplication<Application>(), authority).enqueue(checkoutAuthorityCallback)
    }

    private val authorityCallback = object : RepositoryCallback<String> {
        override fun onResponse(result: String) {
            // The new authority is posted before the checkout lookup starts, so observers get it
            // even if that lookup later fails.
            authorityResolveLiveData.postValue(result)
            getAuthorityInformation(result)
        }

        override fun onFailure(ex: ZException) {
            exceptionMutableLiveData.postValue(ex)
        }
    }
    private val checkoutAuthorityCallback = object : RepositoryCallback<AuthorityInfo> {
        override fun onResponse(result: AuthorityInfo) {
            // Stored through the toolbox extension first, so the saved info is in place before
            // observers receive the posted value.
            result.setAuthorityInfo()
            authorityInfoResolveLiveData.postValue(result)
        }

        override fun onFailure(ex: ZException) {
            exceptionMutableLiveData.postValue(ex)
        }
    }
}
