/*
 * Told of a tapped row: its item, its view and its position.
 */
package com.zalrodor.provider.view.adapters

import android.view.View

interface OnClickItemListener<T> {
    fun onClick(item: T, v: View, position: Int)
}
