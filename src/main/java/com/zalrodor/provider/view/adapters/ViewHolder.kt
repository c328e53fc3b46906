/*
 * Base holder for the list adapters that applies the bold font through ViewPumper to each row view
 * as soon as the holder is built.
 */
package com.zalrodor.provider.view.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zalrodor.provider.core.Font
import com.zalrodor.provider.core.ViewPumper

internal open class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    init {
        ViewPumper.pump(v, Font.Bold)
    }
}
