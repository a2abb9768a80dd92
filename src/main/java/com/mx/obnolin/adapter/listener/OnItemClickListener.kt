/*
 * Callback for a click on one item of a BaseRecyclerAdapter, given its position.
 */
package com.mx.obnolin.adapter.listener

import android.view.View
import com.lordenor.lib.recyclerview.adapter.BaseRecyclerAdapter

interface OnItemClickListener {
    fun onItemClick(adapter: BaseRecyclerAdapter<*, *>, view: View, position: Int)
}
