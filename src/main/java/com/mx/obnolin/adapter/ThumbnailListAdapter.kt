/*
 * Shows a list of Bitmap thumbnails, each in an inflated item layout sized to the adapter's width
 * and height, with the image loaded into its ImageView through Glide tied to the given activity.
 */
package com.mx.obnolin.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.mx.obnolin.live.api.databinding.ItemVideoEditThumbnailBinding
import com.lordenor.lib.recyclerview.adapter.BaseRecyclerAdapter

class ThumbnailListAdapter(private val act: AppCompatActivity) :
    BaseRecyclerAdapter<Bitmap, ThumbnailListAdapter.ThumbnailViewHolder>() {

    /**
     * Read only in onCreateViewHolder, so set width and height before holders are created; holders
     * made earlier keep their old size, and both start at 0.
     */
    var width = 0
    var height = 0

    fun clear() {
        dataList.clear()
    }

    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
        holder.bindData(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
        val binding = ItemVideoEditThumbnailBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // The params are fetched, changed and assigned back so that the new size takes effect on
        // the root view.
        val layoutParams = binding.clParentView.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        binding.clParentView.layoutParams = layoutParams
        return ThumbnailViewHolder(binding)
    }

    inner class ThumbnailViewHolder(private val itemBinding: ItemVideoEditThumbnailBinding) :
        BaseViewHolder<Bitmap>(itemBinding.root) {

        override fun bindData(data: Bitmap) {
            Glide.with(act).asBitmap().load(data).into(itemBinding.ivThumbnail)
        }
    }
}
