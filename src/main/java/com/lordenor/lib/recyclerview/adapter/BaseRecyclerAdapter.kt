/*
 * A generic RecyclerView adapter that keeps its items in a mutable `dataList` and sends the
 * matching notify call after each add, set or remove. Subclasses call `bindViewClickListener` for
 * each holder. It attaches click handlers that go through the companion dispatch functions, which
 * find the holder's current position and pass it to `setOnItemClick` or `setOnItemChildClick`, and
 * those call the registered listeners. Listeners and child view ids must be set before holders are
 * bound, because binding checks them only once.
 */
package com.lordenor.lib.recyclerview.adapter

import listener.OnItemChildClickListener
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mx.obnolin.adapter.listener.OnItemClickListener

abstract class BaseRecyclerAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    companion object {
        fun dispatchItemClick(
            viewHolder: RecyclerView.ViewHolder,
            adapter: BaseRecyclerAdapter<*, *>,
            view: View,
        ) {
            // `bindingAdapterPosition` is NO_POSITION when a holder is being removed or its
            // position is not yet known; such clicks are dropped so a stale index never reaches
            // the listener.
            val position = viewHolder.bindingAdapterPosition

            if (position == RecyclerView.NO_POSITION) {
                return
            }

            adapter.setOnItemClick(view, position)
        }

        fun dispatchItemChildClick(
            viewHolder: RecyclerView.ViewHolder,
            adapter: BaseRecyclerAdapter<*, *>,
            view: View,
        ) {
            val position = viewHolder.bindingAdapterPosition

            if (position == RecyclerView.NO_POSITION) {
                return
            }

            adapter.setOnItemChildClick(view, position)
        }
    }

    private var mOnItemClickListener: OnItemClickListener? = null
    private var mOnItemChildClickListener: OnItemChildClickListener? = null

    /**
     * Throws IndexOutOfBoundsException for a position outside `0 until dataList.size`;
     * `getItemOrNull` returns null in that case.
     */
    open fun getItem(position: Int): T {
        return dataList[position]
    }

    open fun getItemOrNull(position: Int): T? {
        return dataList.getOrNull(position)
    }

    open fun remove(data: T) {
        // `indexOf` matches by `equals` and finds only the first occurrence, so with duplicates
        // only the earliest copy is removed.
        val index = dataList.indexOf(data)
        if (index == -1) {
            return
        }
        removeAt(index)
    }

    open fun setData(data: T) {
        // The lookup uses `equals`, so this works only when the new object is equal to the stored
        // one, and it replaces the first match.
        val index = dataList.indexOf(data)
        if (index == -1) {
            Log.e("TAG", "removeData: 未找到下标$data")
            return
        }
        setData(index, data)
    }

    open fun setData(index: Int, data: T) {
        // Only the upper bound is checked; a negative index throws from the list.
        if (index >= dataList.size) {
            return
        }
        dataList[index] = data
        // A non-null payload lets partial-bind `onBindViewHolder` overloads see the change, and
        // the default animator can reuse the same holder.
        notifyItemChanged(index, "no anim")
    }

    open fun removeAt(index: Int) {
        if (index >= dataList.size) {
            return
        }
        dataList.removeAt(index)
        // The items after the removed one shift down, so they are rebound with their new
        // positions, e.g. size 5, remove index 1 → size 4, range changed (1, 3).
        notifyItemRemoved(index)
        notifyItemRangeChanged(index, dataList.size - index)
    }

    open fun addData(data: T) {
        dataList.add(data)
        notifyItemInserted(dataList.size - 1)
    }

    open fun addData(position: Int, data: T) {
        dataList.add(position, data)
        notifyItemInserted(position)
    }

    open fun addData(newData: Collection<T>) {
        dataList.addAll(newData)
        // The start is the old size: 3 items plus 2 new gives size 5, so the range inserted is (3,
        // 2); an empty collection notifies a range of 0.
        notifyItemRangeInserted(dataList.size - newData.size, newData.size)
    }

    open fun addData(position: Int, newData: Collection<T>) {
        // `position` must be in `0..dataList.size`, or `addAll` throws before any notify.
        dataList.addAll(position, newData)
        notifyItemRangeInserted(position, newData.size)
    }

    fun addChildClickViewIds(vararg viewIds: Int) {
        for (id in viewIds) {
            childClickViewIds.add(id)
        }
    }

    var onItemClickListener: OnItemClickListener?
        get() {
            return mOnItemClickListener
        }
        set(value) {
            mOnItemClickListener = value
        }

    var onItemChildClickListener: OnItemChildClickListener?
        get() {
            return mOnItemChildClickListener
        }
        set(value) {
            mOnItemChildClickListener = value
        }

    /**
     * Code outside the module cannot swap the list, but it can still change its contents without a
     * notify call.
     */
    var dataList = mutableListOf<T>()
    internal set

    /**
     * Keeps insertion order and ignores duplicate ids, so each child view is wired once per bind.
     */
    val childClickViewIds = linkedSetOf<Int>()

    override fun getItemCount(): Int {
        return dataList.size
    }

    open fun setList(list: Collection<T>?) {
        // 传入的就是dataList本身时，先复制一份再清空重填
        if (list !== dataList) {
            // A null or empty list leaves the adapter empty.
            dataList.clear()
            if (!list.isNullOrEmpty()) {
                dataList.addAll(list)
            }
        } else {
            if (!list.isNullOrEmpty()) {
                val newList = ArrayList(list)
                dataList.clear()
                dataList.addAll(newList)
            } else {
                dataList.clear()
            }
        }
        // Rebinds everything, since the old and new contents are not compared.
        notifyDataSetChanged()
    }

    open fun setOnItemChildClick(v: View, position: Int) {
        mOnItemChildClickListener?.onItemChildClick(this, v, position)
    }

    open fun setOnItemClick(v: View, position: Int) {
        mOnItemClickListener?.onItemClick(this, v, position)
    }

    open fun bindViewClickListener(viewHolder: VH, viewType: Int) {
        // The listener is checked at bind time, so setting it later does not affect holders that
        // are already bound.
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener { dispatchItemClick(viewHolder, this, it) }
        }
        if (mOnItemChildClickListener != null) {
            for (viewId in childClickViewIds) {
                val view = viewHolder.itemView.findViewById<View>(viewId)
                if (view != null) {
                    // Made clickable so that views that are not clickable by default, such as a
                    // TextView, still deliver clicks.
                    if (!view.isClickable) {
                        view.isClickable = true
                    }
                    view.setOnClickListener {
                        dispatchItemChildClick(viewHolder, this, it)
                    }
                }
            }
        }
    }
}
