/*
 * Handles two independent purse calls: paying an authority from a purse chosen by an Int id, and
 * refreshing one purse's balance. Each enqueues its own repository with its own callback and
 * LiveData. Failures from both share exceptionMutableLiveData, so that value alone does not show
 * which call failed.
 */
package com.zalrodor.provider.viewModel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.zalrodor.provider.core.ViewModel
import com.zalrodor.provider.core.repository.RepositoryCallback
import com.zalrodor.provider.core.repository.ZException
import com.zalrodor.provider.model.request.PursePayRequest
import com.zalrodor.provider.model.response.BasicInfo
import com.zalrodor.provider.repository.PurseBalanceRepository
import com.zalrodor.provider.repository.PursePaymentRepository

class PursePaymentViewModel(application: Application) : ViewModel(application) {
    val payByPurseMutableLiveData = MutableLiveData<String>()
    val balanceMutableLiveData = MutableLiveData<BasicInfo.Purse>()

    /**
     * id and authority travel together in a PursePayRequest. The String returned on success is
     * posted unchanged.
     */
    fun pay(id: Int, authority: String) {
        PursePaymentRepository(context, PursePayRequest(id, authority)).enqueue(payRepositoryCallback)
    }

    private val payRepositoryCallback = object : RepositoryCallback<String> {
        override fun onResponse(result: String) {
            payByPurseMutableLiveData.postValue(result)
        }

        override fun onFailure(ex: ZException) {
            exceptionMutableLiveData.postValue(ex)
        }
    }

    /**
     * The whole Purse object is sent, and the Purse that comes back replaces the value in
     * balanceMutableLiveData.
     */
    fun getPurseBalances(purse: BasicInfo.Purse) {
        PurseBalanceRepository(context, purse).enqueue(balanceRepositoryCallback)
    }

    private val balanceRepositoryCallback = object : RepositoryCallback<BasicInfo.Purse> {
        override fun onResponse(result: BasicInfo.Purse) {
            balanceMutableLiveData.postValue(result)
        }

        override fun onFailure(ex: ZException) {
            exceptionMutableLiveData.postValue(ex)
        }
    }
}
