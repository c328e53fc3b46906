/*
 * Gson model holding the service base URL read from "base_url".
 */
package com.zalrodor.provider.mpg.model;

import com.google.gson.annotations.SerializedName;
import com.zalrodor.provider.core.model.Model;

public final class ServiceEndpoint extends Model {

    @SerializedName("base_url")
    private final String endpoint;

    public ServiceEndpoint() {
        // Left as "" when the JSON has no "base_url".
        endpoint = "";
    }

    public String getEndpoint() {
        return endpoint;
    }
}
