/*
 * Wraps an authority string in an EmtiazPayRequest and enqueues it on EmtiazPaymentRepository. On
 * success only the endpoint of the returned ShetabResponse is exposed; a failure goes to the
 * shared exceptionMutableLiveData.
 */
package com.zalrodor.provider.viewModel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.zalrodor.provider.core.ViewModel
import com.zalrodor.provider.core.repository.RepositoryCallback
import com.zalrodor.provider.core.repository.ZException
import com.zalrodor.provider.model.request.EmtiazPayRequest
import com.zalrodor.provider.model.response.ShetabResponse
import com.zalrodor.provider.repository.EmtiazPaymentRepository

class EmtiazPaymentViewModel(app: Application) : ViewModel(app) {

    val mutableEndpointLiveData = MutableLiveData<String>()

    fun apply(authority: String) {
        val request = EmtiazPayRequest(authority)
        EmtiazPaymentRepository(getApplication<Application>(), request)
            .enqueue(callback)
    }

    private val callback = object : RepositoryCallback<ShetabResponse> {
        override fun onResponse(result: ShetabResponse) {
            // Keeps only endpoint and drops the rest of the response, so observers receive a plain
            // string.
            mutableEndpointLiveData.postValue(result.endpoint)
        }

        override fun onFailure(ex: ZException) {
            exceptionMutableLiveData.postValue(ex)
        }
    }
}
