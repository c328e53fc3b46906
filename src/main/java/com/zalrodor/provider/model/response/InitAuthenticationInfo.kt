package com.zalrodor.provider.model.response

import com.zalrodor.provider.core.model.Model

/**
 * The answer to a sign-in request; the username it was asked for is written after parsing.
 */
class InitAuthenticationInfo : Model() {
  var username: String = ""
}
