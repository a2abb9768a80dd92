/*
 * Feeds a swipe-menu RecyclerView a list of MediaFile items, where each item's flag is its view
 * type. Type 5 rows are date headers and all other rows are video rows. A header shows "today" or
 * the date, and the first one hides its top axis line. A video row shows the lock and selection
 * marks, time, name and size, and loads a thumbnail. The thumbnail URL is built from the file path
 * according to the stored "NowDvrType" and "SQ82S" preferences. Taps go to the
 * OnVideoItemClickListener, which each holder receives when it is created.
 */
package com.alririx.WRSGM.module.files_manager;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alririx.WRSGM.CCkit.model.MediaFile;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;

public class RemoteVideoAdapter extends SwipeMenuAdapter<RemoteVideoAdapter.DefaultViewHolder> {

    /**
     * Held by reference, as passed in. A null list reads as empty.
     */
    private ArrayList<MediaFile> videoList;
    /**
     * Made from the first parent's context and reused for later rows.
     */
    private LayoutInflater inflater = null;
    private OnVideoItemClickListener mOnItemClickListener;
    /**
     * A framework Fragment, used only to load the "today" string.
     */
    private Fragment fragment;

    public RemoteVideoAdapter(Fragment fragment, ArrayList<MediaFile> videoList) {
        this.fragment = fragment;
        this.videoList = videoList;
    }

    @Override
    public int getItemCount() {
        return videoList == null ? 0 : videoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // flag becomes the view type, which both onCreateContentView and the holder branch on.
        return videoList.get(position).flag;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // view type 5 is the date header row
        if (viewType == 5) {
            return inflater.inflate(R.layout.cc_item_remote_date_video, parent, false);
        } else
            return inflater.inflate(R.layout.cc_item_remote_video, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        // The listener is copied into the holder now. Holders made before a later
        // setOnItemClickListener call keep the old one.
        DefaultViewHolder viewHolder = new DefaultViewHolder(fragment, realContentView, viewType);
        viewHolder.mOnItemClickListener = mOnItemClickListener;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        holder.setData(videoList.get(position));
    }

    /**
     * Looks up only the views of its own layout. The fields of the other row kind stay null, so
     * setData must branch on the same viewType.
     */
    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private int viewType;
        private TextView txt_name, txt_time, txt_size, txt_flag;
        private ImageView img, img_flag, img_lock;
        private View top_axis;
        private OnVideoItemClickListener mOnItemClickListener;
        private Fragment fragment;

        private DefaultViewHolder(Fragment fragment, View itemView, int viewType) {
            super(itemView);
            this.fragment = fragment;
            this.viewType = viewType;
            if (viewType == 5) {
                top_axis = itemView.findViewById(R.id.top_axis);
                txt_flag = itemView.findViewById(R.id.txt_flag);
            } else {
                img = itemView.findViewById(R.id.img);
                img_flag = itemView.findViewById(R.id.img_flag);
                img_lock = itemView.findViewById(R.id.img_lock);
                // The lock icon and the whole row share this holder's onClick, which tells them
                // apart by view id.
                img_lock.setOnClickListener(this);
                txt_time = itemView.findViewById(R.id.txt_time);
                txt_name = itemView.findViewById(R.id.txt_name);
                txt_size = itemView.findViewById(R.id.txt_size);
                itemView.setOnClickListener(this);
            }
        }

        public void setData(MediaFile mediaFile) {
            if (viewType == 5) {
                if (mediaFile.isToday) txt_flag.setText(fragment.getString(R.string.today));
                else txt_flag.setText(mediaFile.date);
                // The first row hides its top axis, so no line is drawn above the first date.
                if (getAdapterPosition() == 0) top_axis.setVisibility(View.INVISIBLE);
                else top_axis.setVisibility(View.VISIBLE);
            } else {
                // attr "1" shows the locked icon; any other value shows the unlocked one.
                if (mediaFile.attr.equals("1")) img_lock.setImageResource(R.mipmap.cc_event_lock);
                else img_lock.setImageResource(R.mipmap.cc_event_unlock);

                if (mediaFile.select)
                    img_flag.setBackgroundResource(R.mipmap.cc_flag_selected);
                else img_flag.setBackgroundResource(R.mipmap.cc_flag_normal);

                txt_time.setText(mediaFile.time);
                txt_name.setText(mediaFile.name);
                txt_size.setText(mediaFile.sizeFormat);

                // Built on each bind. It shows a video placeholder while loading, on failure or
                // for an empty URI, caches in memory and on disk, uses RGB_565 bitmaps and fades
                // in over 300 ms. resetViewBeforeLoading clears a recycled row's old image.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.cc_placeholder_video)
                        .showImageOnFail(R.mipmap.cc_placeholder_video)
                        .showImageForEmptyUri(R.mipmap.cc_placeholder_video)
                        .cacheOnDisc(true)
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new FadeInBitmapDisplayer(300))
                        .build();

                String thumbPath;
                // NowDvrType 0, with 1 as the default, derives a thumbnail path from the file
                // path. Any other type asks for the file path plus "?custom=1&cmd=4001", so
                // "x.mp4" becomes "x.mp4?custom=1&cmd=4001".
                if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
                    // With SQ82S set, every ":80" in the path gains "/thumb", so ":80/a.mp4"
                    // becomes ":80/thumb/a.mp4".
                    if (PreferenceUtil.getBoolean("SQ82S", false))
                        thumbPath = mediaFile.path.replace(":80", ":80/thumb");
                    else {
                        // The extension test reads name, but the cut is made on path, so both must
                        // end in the same extension.
                        String stem;
                        // "a.TS" drops 3 chars and becomes "a_ths.jpg"; "a.mp4" drops 4 and also
                        // becomes "a_ths.jpg".
                        if (mediaFile.name.endsWith(".ts") || mediaFile.name.endsWith(".TS"))
                            stem = mediaFile.path.substring(0, mediaFile.path.length() - 3);
                        else stem = mediaFile.path.substring(0, mediaFile.path.length() - 4);
                        thumbPath = stem + "_ths.jpg";
                    }
                    ImageLoader.getInstance().displayImage(thumbPath, new ImageViewAware(img), options);
                } else {
                    thumbPath = mediaFile.path + "?custom=1&cmd=4001";
                    ImageLoader.getInstance().displayImage(thumbPath, new ImageViewAware(img), options);
                }
            }
        }


        @Override
        public void onClick(View view) {
            // A tap is ignored when no listener is set. getAdapterPosition can return
            // RecyclerView.NO_POSITION (-1) while a row is being removed.
            if (view.getId() == R.id.img_lock) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onLockClick(getAdapterPosition());
            } else {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Call this before rows are created, since each holder takes the listener only when it is
     * created.
     */
    public void setOnItemClickListener(OnVideoItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
