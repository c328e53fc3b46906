/*
 * Authentication start request for a username; channel defaults to "sms".
 */
package com.zalrodor.provider.model.request

import com.zalrodor.provider.core.model.Model

class InitAuthentication(private val username : String , private val channel : String= "sms") : Model()
