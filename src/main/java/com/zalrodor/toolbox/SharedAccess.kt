package com.zalrodor.toolbox

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.zalrodor.ZalroDor
import com.zalrodor.provider.model.response.AuthorityInfo
import com.zalrodor.provider.model.response.BasicInfo
import com.zalrodor.provider.viewModel.AuthenticationViewModel

// Functions over the state in Shared.kt; kept in their own file, as their JVM names would clash
// there with the properties' getters and setters.

fun getInstance(): ZalroDor? = instance

fun getAuthorityInfo(): AuthorityInfo? = authorityInfo

fun AuthorityInfo.setAuthorityInfo() {
    authorityInfo = this
}

fun BasicInfo.setBasicInfo() {
    basicInfo = this
}

/** The activity's AuthenticationViewModel, so that the sign-in sheet and its screens share one. */
val Fragment.authenticationViewModel: AuthenticationViewModel?
    get() = activity?.let { ViewModelProviders.of(it).get(AuthenticationViewModel::class.java) }
