/*
 * Binds MediaFile entries to a swipe-menu RecyclerView as date headers (flag 5) or photo rows (any
 * other flag), and loads each photo's thumbnail through Universal Image Loader. The thumbnail URL
 * is built from the entry's path and name, and its form depends on the "NowDvrType" and "SQ82S"
 * preferences, which are read again on every bind. As in the local adapter, the click listener is
 * copied into each holder when the holder is created, so it must be set before rows are built.
 */
package com.alririx.WRSGM.ccadk.helper;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alririx.WRSGM.CCkit.model.MediaFile;
import com.alririx.WRSGM.CCkit.util.CCLog;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;

public class MenuAdapter extends SwipeMenuAdapter<MenuAdapter.DefaultViewHolder> {

    private LayoutInflater inflater = null;
    private Fragment fragment;
    /**
     * Held as passed; getItemCount treats null as an empty list.
     */
    private ArrayList<MediaFile> photoList;

    public MenuAdapter(Fragment fragment, ArrayList<MediaFile> photoList) {
        this.fragment = fragment;
        this.photoList = photoList;
    }

    @Override
    public int getItemCount() {
        return photoList == null ? 0 : photoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The flag doubles as the view type, so header and photo rows are recycled only among
        // their own kind.
        return photoList.get(position).flag;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // Only two layouts exist here, so every flag except 5 is treated as a photo.
        return viewType == 5
                ? inflater.inflate(R.layout.cc_item_remote_date_photo, parent, false)
                : inflater.inflate(R.layout.cc_item_local_photo, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        DefaultViewHolder vh = new DefaultViewHolder(fragment, realContentView,viewType);
        // The holder gets the listener that is current at creation; later changes do not reach
        // existing holders.
        vh.mOnItemClickListener = mOnItemClickListener;
        return vh;
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, final int position) {
        holder.setData(photoList.get(position));
    }

    /**
     * Header holders look up only txt_flag and get no click listener; photo holders look up the
     * image, the selection marker and the time text, and are clickable.
     */
    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private Fragment fragment;
        private int viewType;
        private OnItemClickListener mOnItemClickListener;


        private TextView txt_flag;
        private ImageView img, img_select;
        private TextView name_txt;

        private DefaultViewHolder(Fragment fragment, View itemView, int viewType) {
            super(itemView);
            this.fragment = fragment;
            this.viewType = viewType;
            if (viewType == 5) {
                txt_flag = itemView.findViewById(R.id.txt_flag);
            } else {
                img = itemView.findViewById(R.id.img);
                img_select = itemView.findViewById(R.id.img_select);
                name_txt = itemView.findViewById(R.id.name_txt);
                itemView.setOnClickListener(this);
            }
        }

        public void setData(MediaFile mFile) {
            // Logs every bind with the entry's date, time, view type and position.
            CCLog.i("photo setData type:" + mFile.date + ", time:" + mFile.time + ", type:" + viewType + ", pos:" + getAdapterPosition());
            if (viewType == 5) {
                if (mFile.isToday) {
                    txt_flag.setText(fragment.getString(R.string.today));
                } else {
                    txt_flag.setText(mFile.date);
                }
            } else {
                if (mFile.time != null){
                    name_txt.setVisibility(View.VISIBLE);
                    name_txt.setText(mFile.time);
                } else {
                    name_txt.setVisibility(View.GONE);
                }

                // Built on each bind. The same placeholder is used while loading, on failure and
                // for an empty URI. resetViewBeforeLoading clears a recycled view so that it does
                // not keep the previous file's picture during the load. RGB_565 uses two bytes per
                // pixel instead of four, and new images fade in over 300 ms.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.cc_placeholder_photo)
                        .showImageOnFail(R.mipmap.cc_placeholder_photo)
                        .showImageForEmptyUri(R.mipmap.cc_placeholder_photo)
                        .cacheOnDisc(true)
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new FadeInBitmapDisplayer(300))
                        .build();

                // An unset preference reads as 1, so only an explicit 0 takes the thumbnail-path
                // branch; every other value takes the query branch below.
                if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
                    boolean isSQ82S = PreferenceUtil.getBoolean("SQ82S", false);
                    String path = "";
                    // With SQ82S set, a path containing "F.JPG" maps to a fixed thumbnail folder
                    // plus the file name, and any other path is loaded as is.
                    if (isSQ82S) {
                        if (mFile.path.contains("F.JPG")) {
                            path = "http://192.168.10.1:80/thumb/SD/Photo/F/" + mFile.name;
                        }else {
                            path = mFile.path;
                        }
                    } else {
                        // The extension is replaced with "_ths.jpg". Three characters are cut when
                        // the name ends in "ts" or "TS", else four, so "/A.TS" and "/A.MP4" both
                        // become "/A_ths.jpg".
                        if (mFile.name.endsWith("ts") || mFile.name.endsWith("TS")) {
                            path = mFile.path.substring(0, mFile.path.length() - 3) + "_ths.jpg";
                        } else {
                            // The length to cut is judged from name but taken off path, so both
                            // must end in the same extension.
                            path = mFile.path.substring(0, mFile.path.length() - 4) + "_ths.jpg";
                        }
                    }

                    // The library caches the result in memory and on disk under this URL, so the
                    // same file reuses its thumbnail on later binds.
                    ImageLoader.getInstance().displayImage(path, new ImageViewAware(img), options);
                } else {
                    // The query string is appended to the full file path without changing the
                    // extension.
                    String path = mFile.path + "?custom=1&cmd=4001";
                    ImageLoader.getInstance().displayImage(path, new ImageViewAware(img), options);
                }

                // The selection marker is set on every bind so that a recycled row drops a mark
                // from its last entry.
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
                // Reports the row's current adapter position, not the position it was bound at.
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Must be called before rows are created, because each holder keeps its own copy of the
     * listener.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

}
