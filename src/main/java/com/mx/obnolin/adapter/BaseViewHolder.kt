/*
 * Base for RecyclerView holders that bind one item of type T.
 */
package com.mx.obnolin.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bindData(data: T)
}
