/*
 * Drives a card payment screen. handleRedirect reads the launch Uri, sets up MpgConfig from its
 * Base64 params and publishes the token. createPayment, verifyOtp and submitCard each enqueue a
 * repository request, and the result or ZException is posted to LiveData for observers. Two
 * CountDownTimer helpers post mm:ss labels each second and null at the end. Every timer started is
 * recorded so onCleared can cancel them all. All updates use postValue, so they may come from
 * background threads.
 */
package com.zalrodor.provider.mpg

import android.app.Application
import android.net.Uri
import android.os.CountDownTimer
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import com.zalrodor.provider.core.ViewModel
import com.zalrodor.provider.core.repository.RepositoryCallback
import com.zalrodor.provider.core.repository.ZException
import com.zalrodor.provider.mpg.model.CardParams
import com.zalrodor.provider.mpg.model.PaymentInfo
import com.zalrodor.provider.mpg.model.ServiceEndpoint
import com.zalrodor.provider.mpg.repository.InitiateRepository
import com.zalrodor.provider.mpg.repository.PanVerifyRepository
import com.zalrodor.provider.mpg.repository.RedirectRepository
import java.util.concurrent.TimeUnit

internal class PaymentViewModel(application: Application) : ViewModel(application) {

    val paymentLiveData = MutableLiveData<PaymentInfo>()
    val tokenLiveData = MutableLiveData<String>()
    val redirectLiveData = MutableLiveData<Uri>()
    val timerLiveData = MutableLiveData<String?>()
    val countdownLiveData = MutableLiveData<String?>()
    val successLiveData = MutableLiveData<Boolean>()
    /**
     * Every timer started by startTimer or startCountdown is added here so that onCleared can
     * cancel it.
     */
    private val timers = mutableListOf<CountDownTimer>()

    private val redirectCallback = object : RepositoryCallback<Uri> {
        override fun onResponse(result: Uri) {
            redirectLiveData.postValue(result)
        }

        override fun onFailure(ex: ZException) {
            exceptionMutableLiveData.postValue(ex)
        }

    }

    private val paymentCallback = object : RepositoryCallback<PaymentInfo> {
        override fun onResponse(result: PaymentInfo) {
            paymentLiveData.postValue(result)
        }

        override fun onFailure(ex: ZException) {
            exceptionMutableLiveData.postValue(ex)
        }

    }

    /**
     * The decoded params supply the endpoint, and the otp parameter becomes harim in MpgConfig.
     */
    fun handleRedirect(data: Uri) {
        val token = data.getQueryParameter("token")
        val params = data.getQueryParameter("params")
        val config = decodeParams(params)
        val harim = data.getQueryParameter("otp")

        // MpgConfig is set up before tokenLiveData fires, so observers reacting to the token
        // already see the new endpoint.
        MpgConfig.init(config.endpoint, harim)

        tokenLiveData.postValue(token)

    }

    fun startTimer(duration: Int) {

        // Ticks every 1000 ms for duration milliseconds. onFinish posts null, which observers can
        // treat as expiry.
        object : CountDownTimer(duration.toLong(), 1000) {

            override fun onFinish() {
                timerLiveData.postValue(null)
            }

            override fun onTick(millis: Long) {
                // For millis 125000, toMinutes gives 2 and toSeconds gives 125 % 60 = 5, so the
                // label reads 02:05. Minutes wrap at 60.
                val minutes =
                        TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1)
                val second =
                        TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1)
                val time = String.format("%02d:%02d", minutes, second)
                timerLiveData.postValue(time)
            }

        }.start().also { timers += it }
    }

    /**
     * A successful request posts the returned Uri to redirectLiveData, and a failure goes to
     * exceptionMutableLiveData.
     */
    fun createPayment(params: CardParams) {
        RedirectRepository(context, params)
                .enqueue(redirectCallback)
    }

    /**
     * The PaymentInfo result goes to paymentLiveData, and a failure goes to
     * exceptionMutableLiveData.
     */
    fun verifyOtp(token: String) {
        InitiateRepository(context, token)
                .enqueue(paymentCallback)
    }

    fun submitCard(pan: String, token: String) {
        PanVerifyRepository(context, pan, token)
                .enqueue(object : RepositoryCallback<Boolean> {
                    override fun onFailure(ex: ZException) {
                        successLiveData.postValue(false)
                    }

                    override fun onResponse(result: Boolean) {
                        successLiveData.postValue(result)
                    }
                })
    }

    /**
     * The default of 120000 ms counts down two minutes, using the same mm:ss formatting as
     * startTimer but posting to countdownLiveData.
     */
    fun startCountdown(duration: Int = 120000) {

        object : CountDownTimer(duration.toLong(), 1000) {

            override fun onFinish() {
                cancel()
                countdownLiveData.postValue(null)
            }

            override fun onTick(millis: Long) {
                val minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1)
                val second = TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1)
                val time = String.format("%02d:%02d", minutes, second)
                countdownLiveData.postValue(time)
            }

        }.start().also { timers += it }
    }

    // params arrive as Base64 of a JSON document, already URL-decoded by getQueryParameter
    private fun decodeParams(params: String): ServiceEndpoint {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException.
        val jsonBytes = Base64.decode(params, Base64.DEFAULT)
        val json = String(jsonBytes)
        // toDeserialize is called on a fresh ServiceEndpoint and returns the parsed object, whose
        // endpoint handleRedirect passes to MpgConfig.
        return ServiceEndpoint().toDeserialize<ServiceEndpoint>(json)
    }

    override fun onCleared() {
        // Cancels every recorded timer so none keeps posting after the ViewModel is discarded.
        timers.forEach { it.cancel() }
    }


}
