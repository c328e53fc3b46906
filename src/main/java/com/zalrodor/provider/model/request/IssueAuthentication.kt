/*
 * Token request pairing a username with its one-time code; grant type, client and scope are fixed
 * per class.
 */
package com.zalrodor.provider.model.request

import com.zalrodor.provider.core.model.Model

class IssueAuthentication(private val username : String ,private val otp : String) : Model() {

    private val grant_type : String = "password"
    private val client_id  : String = "YOUR_CLIENT_ID"
    private val client_secret : String = "YOUR_CLIENT_SECRET"
    private val scope :String = "full-access"
}
