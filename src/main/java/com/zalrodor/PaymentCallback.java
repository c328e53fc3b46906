package com.zalrodor;

import com.zalrodor.provider.model.response.Receipt;

/**
 * The merchant's callback, handed to {@link ZalroDor#start}: it gets the receipt of the payment,
 * parsed and as the gateway's JSON.
 */
public interface PaymentCallback {
    void onSuccess(Receipt receipt, String json);
}
