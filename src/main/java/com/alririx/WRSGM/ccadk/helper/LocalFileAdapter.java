/*
 * Binds a list of MediaFile entries to a swipe-menu RecyclerView, and each entry's flag picks its
 * row type: 5 is a date header, 1 is a photo row and any other value is a video row.
 * getItemViewType passes the flag on, and onCreateContentView inflates the matching layout.
 * onCompatCreateViewHolder wraps that layout in a DefaultViewHolder that looks up only its views,
 * and onBindViewHolder hands the entry to setData. The adapter's click listener is copied into
 * each holder when the holder is created, so holders built before setOnItemClickListener is called
 * keep the old listener.
 */
package com.alririx.WRSGM.ccadk.helper;

import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alririx.WRSGM.CCkit.model.MediaFile;
import com.alririx.WRSGM.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;

public class LocalFileAdapter extends SwipeMenuAdapter<LocalFileAdapter.DefaultViewHolder> {

    /**
     * Created from the first parent's context on the first inflate and reused for every later row.
     */
    private LayoutInflater inflater = null;
    private Fragment fragment;
    /**
     * Held as passed and read in place; getItemCount treats a null list as zero rows.
     */
    private ArrayList<MediaFile> list;

    public LocalFileAdapter(Fragment fragment, ArrayList<MediaFile> list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The flag is the view type, so RecyclerView recycles a row only into another row with the
        // same flag.
        return list.get(position).flag;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view;
        // Type 5 gets the date header layout, type 1 the photo layout, and every other type the
        // video layout, matching the three branches in DefaultViewHolder.
        if (viewType == 5) {
            view = inflater.inflate(R.layout.cc_item_remote_date_photo, parent, false);
        } else {
            view = viewType == 1
                    ? inflater.inflate(R.layout.cc_item_local_photo, parent, false)
                    : inflater.inflate(R.layout.cc_item_local_video, parent, false);
        }
        return view;
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        DefaultViewHolder vh = new DefaultViewHolder(fragment, realContentView,viewType);
        // The listener is copied once here; a later setOnItemClickListener reaches only holders
        // created after it.
        vh.mOnItemClickListener = mOnItemClickListener;
        return vh;
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, final int position) {
        // Binding depends on the holder's viewType, which was fixed when the holder was created
        // for this position's flag.
        holder.setData(list.get(position));
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private Fragment fragment;
        private int viewType;
        /**
         * Filled by the adapter right after construction; while it is null, clicks on the row do
         * nothing.
         */
        private OnItemClickListener mOnItemClickListener;


        private TextView txt_flag;
        private ImageView img;
        private ImageView img_select;
        private RelativeLayout duration_layout;
        private TextView name_txt;
        private TextView resolution_txt;
        private TextView duration_txt;
        private TextView size_txt;

        /**
         * Only file rows get a click listener, so date headers are not clickable. Types other than
         * 1 and 5 are video rows.
         */
        private DefaultViewHolder(Fragment fragment, View itemView, int viewType) {
            super(itemView);
            this.fragment = fragment;
            this.viewType = viewType;
            if (viewType == 5) {
                txt_flag = itemView.findViewById(R.id.txt_flag);
            } else if (viewType != 1){
                img = itemView.findViewById(R.id.img);
                img_select = itemView.findViewById(R.id.img_select);
                duration_layout = itemView.findViewById(R.id.duration_layout);
                name_txt = itemView.findViewById(R.id.name_txt);
                resolution_txt = itemView.findViewById(R.id.resolution_txt);
                duration_txt = itemView.findViewById(R.id.duration_txt);
                size_txt = itemView.findViewById(R.id.size_txt);
                itemView.setOnClickListener(this);
            } else if (viewType == 1) {
                img = itemView.findViewById(R.id.img);
                img_select = itemView.findViewById(R.id.img_select);
                name_txt = itemView.findViewById(R.id.name_txt);
                itemView.setOnClickListener(this);
            }
        }

        public void setData(MediaFile mFile) {
            // setData branches on the same viewType as the constructor, so it only touches views
            // that were looked up for this layout.
            if (viewType == 5) {
                // A header for today shows the localized "today" string instead of the date text.
                if (mFile.isToday) {
                    txt_flag.setText(fragment.getString(R.string.today));
                } else {
                    txt_flag.setText(mFile.date);
                }
            } else if (viewType != 1) {
                // Without a bitmap the row shows the video placeholder, so a recycled row never
                // keeps another file's picture.
                if (mFile.bitmap != null) {
                    img.setImageDrawable(new BitmapDrawable(fragment.getResources(), mFile.bitmap));
                } else {
                    img.setImageResource(R.mipmap.cc_placeholder_video);
                }

                // Video rows show the time text in the name field.
                name_txt.setText(mFile.time);

                // The first match wins, in the order 1296, 1080, 720, 480, so "1280x720" becomes
                // "720P".
                if (mFile.resolution != null) {
                    String resolution = mFile.resolution;
                    if (resolution.contains("1296")) {
                        resolution = "1296";
                    } else if (resolution.contains("1080")) {
                        resolution = "1080P";
                    } else if (resolution.contains("720")) {
                        resolution = "720P";
                    } else if (resolution.contains("480")) {
                        resolution = "480P";
                    } else {
                        // any other resolution is shown as 1080P
                        resolution = "1080P";
                    }
                    resolution_txt.setText(resolution);
                }
                if (mFile.sizeFormat != null) {
                    size_txt.setText(mFile.sizeFormat);
                }

                // The block with resolution, size and duration shows only for an item with a
                // duration.
                if (mFile.duration != null) {
                    duration_txt.setText(mFile.duration);
                    duration_layout.setVisibility(View.VISIBLE);
                } else {
                    duration_layout.setVisibility(View.GONE);
                }

                // The selection marker follows the entry's select flag on every bind, so a
                // recycled row drops a stale mark.
                if (mFile.select) {
                    img_select.setVisibility(View.VISIBLE);
                } else {
                    img_select.setVisibility(View.GONE);
                }

            } else {
                // A photo row without a time hides it, and without a bitmap shows the placeholder.
                if (mFile.time != null){
                    name_txt.setVisibility(View.VISIBLE);
                    name_txt.setText(mFile.time);
                } else {
                    name_txt.setVisibility(View.GONE);
                }
                if (mFile.bitmap != null){
                    img.setImageDrawable(new BitmapDrawable(fragment.getResources(), mFile.bitmap));
                } else {
                    img.setImageResource(R.mipmap.cc_placeholder_photo);
                }
                if (mFile.select) {
                    img_select.setVisibility(View.VISIBLE);
                } else {
                    img_select.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition gives the row's current position in the adapter, which can
                // differ from the position used at bind time after items move.
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Copied into each holder at creation time in onCompatCreateViewHolder.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * Call this before rows are created; holders that already exist keep the listener they were
     * given.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

}
