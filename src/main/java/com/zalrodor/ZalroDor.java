/*
 * Holds the single payment-session setup for an Android app. init builds the instance, hooks
 * lifecycle callbacks and stores it in SharedKt; start then records the request and launches
 * LauncherActivity.
 */
package com.zalrodor;

import android.app.Application;

import com.zalrodor.provider.repository.paymentRequest.Request;
import com.zalrodor.toolbox.SharedKt;

public class ZalroDor {

    private String accessToken;

    private boolean isEnableShowInvoice;

    private Request request;

    private Application application;

    /**
     * instantiate the ZalroDor
     * @param app The current application.
     */
    synchronized public static ZalroDor init(Application app){
        ZalroDor zalroDor = new ZalroDor(app);
        // Stored globally so other code reaches this instance through SharedKt.
        SharedKt.setInstance(zalroDor);
        return zalroDor;
    }


    private ZalroDor(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(new ZalroDorLifecycle());
    }



    synchronized public void start (Request request,PaymentCallback callback){
        this.request = request;
        // The request is replaced on every call, but the callback is set and the activity launched
        // only when no launch is running.
        if (!LauncherActivity.Companion.isRunning()){
            SharedKt.setPcallback(callback);
            LauncherActivity.Companion.start(application);
        }
    }

    @Deprecated
    public String getAccessToken() {
        return accessToken;
    }
    @Deprecated
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Boolean getEnableShowInvoice() {
        return isEnableShowInvoice;
    }

    /**
     * Unboxing a null Boolean here throws NullPointerException.
     */
    public void setEnableShowInvoice(Boolean enableShowInvoice) {
        isEnableShowInvoice = enableShowInvoice;
    }


    public Request getRequest() {
        return request;
    }
}
