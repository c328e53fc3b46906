/*
 * A base AndroidViewModel that keeps the application context and a LiveData of ZException.
 * Subclasses post errors to exceptionMutableLiveData, and screens subscribe through
 * withExceptionHandler.
 */
package com.zalrodor.provider.core

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zalrodor.provider.core.repository.ZException

open class ViewModel(app: Application) : AndroidViewModel(app) {

    protected val exceptionMutableLiveData: MutableLiveData<ZException> = MutableLiveData()
    protected val context: Context = app

    fun withExceptionHandler(lifecycleOwner: LifecycleOwner, observer: Observer<ZException>) {
        // The observer gets updates only while the given owner's lifecycle is active.
        exceptionMutableLiveData.observe(lifecycleOwner, observer)
    }

    override fun toString(): String {
        return super.toString()
    }
}
