/*
 * Tracks whether a LauncherActivity exists by setting its companion flag when one is created and
 * clearing it when one is destroyed. It only sees activities once it is registered with the
 * Application as lifecycle callbacks.
 */
package com.zalrodor

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps LauncherActivity's running state, which [ZalroDor.start] reads before it starts another.
 */
class ZalroDorLifecycle : Application.ActivityLifecycleCallbacks {

    /**
     * This also runs when the activity is recreated after a configuration change or a restore.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is LauncherActivity) LauncherActivity.running = true
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is LauncherActivity) LauncherActivity.running = false
    }

    /**
     * The other lifecycle events need no bookkeeping.
     */
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
