/*
 * Starts a card payment by building a ShetabPayRequest from an optional entity id and the
 * authority read from the toolbox. The whole ShetabResponse is posted to
 * mutableCardPaymentLiveData, and a failure goes to exceptionMutableLiveData.
 */
package com.zalrodor.provider.viewModel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.zalrodor.provider.core.ViewModel
import com.zalrodor.provider.core.repository.RepositoryCallback
import com.zalrodor.provider.core.repository.ZException
import com.zalrodor.provider.model.request.ShetabPayRequest
import com.zalrodor.provider.model.response.ShetabResponse
import com.zalrodor.provider.repository.ShetabPaymentRepository
import com.zalrodor.toolbox.getAuthorityInfo

class ShetabPaymentViewModel(app: Application) : ViewModel(app) {
    val mutableCardPaymentLiveData = MutableLiveData<ShetabResponse>()

    /**
     * With no entityId the id becomes "NEW". If no authority can be read from getAuthorityInfo(),
     * a NullPointerException is thrown here and no request is sent.
     */
    fun pay(entityId: String? = null) {
        val request = ShetabPayRequest(
                id = entityId ?: "NEW",
                authority = getAuthorityInfo()?.authority ?: throw NullPointerException()
        )

        ShetabPaymentRepository(context, request).enqueue(shetabPaymentRepositoryCallback)
    }

    private val shetabPaymentRepositoryCallback = object : RepositoryCallback<ShetabResponse> {
        override fun onFailure(ex: ZException) {
            exceptionMutableLiveData.postValue(ex)
        }

        override fun onResponse(result: ShetabResponse) {
            mutableCardPaymentLiveData.postValue(result)
        }
    }
}
