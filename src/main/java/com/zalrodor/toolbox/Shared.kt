package com.zalrodor.toolbox

import com.zalrodor.PaymentCallback
import com.zalrodor.ZalroDor
import com.zalrodor.provider.model.response.AuthorityInfo
import com.zalrodor.provider.model.response.BasicInfo

// The SDK's shared state: set by ZalroDor and by the view models, read by the screens.

var instance: ZalroDor? = null

var pcallback: PaymentCallback? = null

/** The checkout of the payment being shown, stored by [setAuthorityInfo]. */
var authorityInfo: AuthorityInfo? = null

/** The signed-in user's info, stored by [setBasicInfo]. */
var basicInfo: BasicInfo? = null
