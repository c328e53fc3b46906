/*
 * A request that keeps the method and URL Method builds.
 */
package com.zalrodor.provider.core.network.methods

class Get(URL: String) : Method(URL)
