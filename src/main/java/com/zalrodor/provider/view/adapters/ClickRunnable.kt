package com.zalrodor.provider.view.adapters

/**
 * Hands a row's click to its adapter's item listener.
 */
internal class ClickRunnable(private val listener: ItemClickListener) : Runnable {
    override fun run() {
        listener.adapter.dispatchClick(listener.item, listener.holder.itemView, listener.position)
    }
}
