/*
 * Obtains a ViewModel from ViewModelProviders scoped to a fragment or activity and keeps it with
 * that lifecycle owner. Callers build it only through the companion of functions, because the
 * secondary constructors set lifecycleOwner. withExceptionObserver passes that owner and the
 * observer to the ViewModel's withExceptionHandler and returns this, so calls can chain before
 * get.
 */
package com.zalrodor.provider.core

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.zalrodor.provider.core.repository.ZException

/**
 * Binds a ViewModel to a lifecycle owner so its exceptions can be observed.
 */
class ViewModelPresenter private constructor(private val vm: ViewModel) {
    /**
     * Only the secondary constructors set this. The private primary constructor leaves it unset,
     * so withExceptionObserver depends on construction through of.
     */
    private lateinit var lifecycleOwner: LifecycleOwner

    private constructor(
        vm: ViewModel,
        fragment: Fragment
    ) : this(vm) {
        lifecycleOwner = fragment
    }

    private constructor(
        vm: ViewModel,
        fragmentActivity: FragmentActivity
    ) : this(vm) {
        lifecycleOwner = fragmentActivity
    }

    fun withExceptionObserver(observer: Observer<ZException>): ViewModelPresenter {
        vm.withExceptionHandler(lifecycleOwner, observer)
        return this
    }
    companion object {
        fun <T: ViewModel?> of(
            fragment: Fragment,
            clazz: Class<T>
        ): ViewModelPresenter {
            // The provider returns the same instance for the same fragment and class while that
            // scope lives, and the !! throws if it yields null.
            return ViewModelPresenter(ViewModelProviders.of(fragment).get(clazz)!!, fragment)
        }

        fun <T: ViewModel?> of(
            fragmentActivity: FragmentActivity,
            clazz: Class<T>
        ): ViewModelPresenter {
            return ViewModelPresenter(ViewModelProviders.of(fragmentActivity).get(clazz)!!, fragmentActivity)
        }
    }

    /**
     * The cast is unchecked under erasure, so a mismatched T fails with ClassCastException where
     * the result is used, not here.
     */
    fun <T : ViewModel?> get(): T {
        return vm as T
    }

}
