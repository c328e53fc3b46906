/*
 * Binds a fixed array to rows inflated from the subclass's layout. Each bind attaches a click
 * listener that carries the row's item, holder and position, and a tap reaches the item listener
 * through dispatchClick.
 */
package com.zalrodor.provider.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of items, each bound to a row of [getLayout]; a tap on a row goes to the item listener.
 */
abstract class Adapter<T, VH : RecyclerView.ViewHolder>(private val items: Array<T>) :
    RecyclerView.Adapter<VH>() {

    /**
     * While this is null, row taps do nothing.
     */
    private var onClickItemListener: OnClickItemListener<T>? = null

    abstract fun getLayout(): Int

    abstract fun onCreateVH(view: View, parent: ViewGroup, viewType: Int): VH

    abstract fun onBind(vh: VH, item: T, position: Int)

    fun setOnClickItemListener(listener: OnClickItemListener<T>?) {
        onClickItemListener = listener
    }

    /**
     * The cast holds because every item passed here is taken from items.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun dispatchClick(item: Any?, v: View, position: Int) {
        onClickItemListener?.onClick(item as T, v, position)
    }

    /**
     * The row is inflated with the parent's layout params but not attached, because RecyclerView
     * adds it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        onCreateVH(LayoutInflater.from(parent.context).inflate(getLayout(), parent, false), parent, viewType)

    override fun onBindViewHolder(holder: VH, position: Int) {
        onBind(holder, items[position], position)
        // A new listener replaces the old one on each bind, so a recycled row reports its current
        // item.
        holder.itemView.setOnClickListener(ItemClickListener(this, items[position], holder, position))
    }

    override fun getItemCount(): Int = items.size
}
