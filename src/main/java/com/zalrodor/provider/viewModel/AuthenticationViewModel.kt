/*
 * Runs two kinds of request through repositories: basic info fetched with an access token, and a
 * two-step exchange that first sends a username and then the username with an otp. Each public
 * method builds a repository and enqueues it with a matching callback. Each callback posts its
 * success to its own LiveData and sends any failure to exceptionMutableLiveData from the base
 * ViewModel. The token given to getBasicInfo is kept in a field so the basic-info callback can use
 * it later.
 */
package com.zalrodor.provider.viewModel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.zalrodor.provider.core.ViewModel
import com.zalrodor.provider.core.repository.RepositoryCallback
import com.zalrodor.provider.core.repository.ZException
import com.zalrodor.provider.model.request.IssueAuthentication
import com.zalrodor.provider.model.response.AuthInfo
import com.zalrodor.provider.model.response.BasicInfo
import com.zalrodor.provider.model.response.InitAuthenticationInfo
import com.zalrodor.provider.repository.BasicInfoRepository
import com.zalrodor.provider.repository.authentication.InitAuthenticationRepository
import com.zalrodor.provider.repository.authentication.IssueTokenAuthenticationRepository
import com.zalrodor.toolbox.getInstance
import com.zalrodor.toolbox.setBasicInfo

class AuthenticationViewModel(app: Application) : ViewModel(app) {
    val basicInfoLiveData = MutableLiveData<BasicInfo>()
    val initAuthenticationLiveData = MutableLiveData<InitAuthenticationInfo>()
    val issueAuthenticationLiveData = MutableLiveData<AuthInfo>()
    /**
     * Null until getBasicInfo runs. A second call before the first response arrives overwrites it,
     * so the callback saves whichever token was passed last.
     */
    private var accessToken: String? = null

    fun getBasicInfo(accessToken: String) {
        this.accessToken = accessToken
        BasicInfoRepository(getApplication<Application>(), accessToken)
            .enqueue(basicInfoRepositoryCallback)
    }

    private val basicInfoRepositoryCallback = object : RepositoryCallback<BasicInfo> {
        override fun onResponse(result: BasicInfo) {
            // The result is stored through the toolbox extension before it is posted. The token
            // goes to getInstance() only when that returns non-null; otherwise that step is
            // skipped silently.
            result.setBasicInfo()
            getInstance()?.setAccessToken(accessToken)
            // postValue can be called from the callback's thread. If several results arrive before
            // the main thread dispatches, observers see only the latest one.
            basicInfoLiveData.postValue(result)
        }

        override fun onFailure(ex: ZException) {
            exceptionMutableLiveData.postValue(ex)
        }
    }

    /**
     * Sends only the username, and the reply lands in initAuthenticationLiveData. Nothing here
     * keeps the username for the later auth call, so the caller must pass it again.
     */
    fun inquiry(username: String) {
        InitAuthenticationRepository(context, username)
            .enqueue(initAuthenticationCallback)
    }

    private val issueAuthenticationCallback = object : RepositoryCallback<AuthInfo> {
        override fun onResponse(result: AuthInfo) {
            issueAuthenticationLiveData.postValue(result)
        }

        override fun onFailure(ex: ZException) {
            exceptionMutableLiveData.postValue(ex)
        }
    }
    private val initAuthenticationCallback = object : RepositoryCallback<InitAuthenticationInfo> {
        override fun onFailure(ex: ZException) {
            exceptionMutableLiveData.postValue(ex)
        }

        override fun onResponse(result: InitAuthenticationInfo) {
            initAuthenticationLiveData.postValue(result)
        }
    }

    /**
     * Bundles username and otp into one IssueAuthentication request. An AuthInfo that comes back
     * is posted unchanged to issueAuthenticationLiveData.
     */
    fun auth(username: String, otp: String) {
        val authentication = IssueAuthentication(username, otp)
        IssueTokenAuthenticationRepository(context, authentication)
            .enqueue(issueAuthenticationCallback)
    }
}
