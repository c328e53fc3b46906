/*
 * Error body from the payment provider, read from JSON by Gson.
 */
package com.zalrodor.provider.mpg.model;

import com.google.gson.annotations.SerializedName;
import com.zalrodor.provider.core.repository.ZException;

public final class ProviderError extends ZException {

    @SerializedName("message")
    private final String message;
    @SerializedName("switch_code")
    private int switchCode;

    /**
     * message defaults to "" when the JSON omits it.
     */
    public ProviderError() {
        message = "";
    }

    @Override
    public String getMessage() {
        return message;
    }
}
