/*
 * Click handler for one list row that holds the adapter, item, holder and position and hands
 * itself whole to a ClickRunnable.
 */
package com.zalrodor.provider.view.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zalrodor.provider.core.OnClickRateLimitListener

internal class ItemClickListener(
    val adapter: Adapter<*, *>,
    val item: Any?,
    val holder: RecyclerView.ViewHolder,
    val position: Int
) : OnClickRateLimitListener {
    // Runs the click action after a short delay
    override fun onClick(view: View, limit: Int) {
        // Waits 200 ms.
        view.postDelayed(ClickRunnable(this@ItemClickListener), 200L)
    }
}
