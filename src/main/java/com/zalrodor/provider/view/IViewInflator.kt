package com.zalrodor.provider.view

import android.view.View
import android.view.ViewGroup

/**
 * A screen that names its layout and binds the inflated view.
 */
interface IViewInflator {
    fun getLayout(viewGroup: ViewGroup?): Int

    fun onCreateView(view: View)
}
