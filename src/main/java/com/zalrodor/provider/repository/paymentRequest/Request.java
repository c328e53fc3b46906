/*
 * Payment request model that getSerialize turns into JSON. A request is built either with full
 * payment details or with only an authority, through the static factories.
 */
package com.zalrodor.provider.repository.paymentRequest;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class Request {



    @SerializedName("Email")
    private String email;
    @SerializedName("Mobile")
    private String mobile;
    @SerializedName("MerchantID")
    private String merchantID;
    @SerializedName("Amount")
    private Long amount;
    @SerializedName("Description")
    private String description;
    @SerializedName("CallbackURL")
    private String callback;

    /**
     * Has no SerializedName, so Gson writes it under the key "authority".
     */
    private String authority;

    /**
     * Private, so instances come only from the factory methods.
     */
    private Request(){}

    public static Request asPaymentRequest(String merchantID,
                                           Long amount,
                                           String callback,
                                           String description,
                                           String mobile,
                                           String email){
        Request paymentRequest = new Request();

        paymentRequest.merchantID = merchantID;
        paymentRequest.amount = amount;
        paymentRequest.callback = callback;
        paymentRequest.description = description;
        paymentRequest.mobile = mobile;
        paymentRequest.email = email;

        return paymentRequest;
    }

    public static Request asPaymentRequest(String merchantID,
                                           Long amount,
                                           String callback,
                                           String description){
        // Passes null for mobile and email; Gson's default settings omit null fields, so those
        // keys are left out of the JSON.
        return asPaymentRequest(merchantID, amount, callback, description, null, null);
    }

    /**
     * Only authority is set, so getSerialize yields {"authority":"..."} and every payment field is
     * omitted as null.
     */
    public static Request asAuthority(String authority){
        Request request = new Request();
        request.authority = authority;
        return request;
    }

    public String getAuthority() {
        return authority;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDescription() {
        return description;
    }

    public Long getAmount() {
        return amount;
    }

    public String getMerchantID() {
        return merchantID;
    }

    /**
     * A new Gson is built on each call; the Amount 1000 with MerchantID "m" serializes as
     * {"MerchantID":"m","Amount":1000,...} with nulls dropped.
     */
    public String getSerialize(){
        return new GsonBuilder().create().toJson(this, this.getClass());
    }

}
