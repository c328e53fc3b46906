/*
 * Sends a session id, token and amount to ShetabVerificationRepository. The String it returns is
 * posted to mutableResponseLiveData, and a failure goes to the shared exceptionMutableLiveData.
 */
package com.zalrodor.provider.viewModel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.zalrodor.provider.core.ViewModel
import com.zalrodor.provider.core.repository.RepositoryCallback
import com.zalrodor.provider.core.repository.ZException
import com.zalrodor.provider.repository.ShetabVerificationRepository

class ShetabMobilePGViewModel(application: Application) : ViewModel(application) {
    val mutableResponseLiveData = MutableLiveData<String>()

    /**
     * All three values go unchanged into one repository call. Nothing here checks for empty
     * strings or a zero amount.
     */
    fun verify(sessionId: String, token: String, amount: Long) {
        ShetabVerificationRepository(context, sessionId, token, amount)
                .enqueue(shaparakMobilePGRepositoryCallback)
    }

    private val shaparakMobilePGRepositoryCallback = object : RepositoryCallback<String> {
        override fun onResponse(result: String) {
            mutableResponseLiveData.postValue(result)
        }

        override fun onFailure(ex: ZException) {
            exceptionMutableLiveData.postValue(ex)
        }
    }
}
