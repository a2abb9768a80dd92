package listener

import android.view.View
import com.lordenor.lib.recyclerview.adapter.BaseRecyclerAdapter

/**
 * Receives clicks on the child views that BaseRecyclerAdapter.childClickViewIds names.
 */
interface OnItemChildClickListener {
    fun onItemChildClick(adapter: BaseRecyclerAdapter<*, *>, view: View, position: Int)
}
