package com.alririx.WRSGM.module.load_files.ui;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alririx.WRSGM.CCkit.cckit.CCKitUnit;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.base.BaseFragment;
import com.alririx.WRSGM.common.adapter.CommonAdapter;
import com.alririx.WRSGM.common.adapter.ViewHolder;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * LoadFiles' video tab: the clips downloaded to the phone, newest name first, read again on every
 * resume so that downloads and deletions show. A tap plays the clip in PlayerActivity.
 */
public class Phone_VideoList extends BaseFragment {
    private ListView videoListView;
    private final List<File> videoFiles = new ArrayList<>();
    private CommonAdapter<File> adapter;

    /**
     * The current app's clip folder, CCKitUnit.VIDEO_DIR, which its home screen sets
     * (IPCAM/MOVIE under the storage root); the same folder when these screens run without it.
     */
    public static File videoDir() {
        if (CCKitUnit.VIDEO_DIR != null) {
            return new File(CCKitUnit.VIDEO_DIR);
        }
        return new File(new File(Environment.getExternalStorageDirectory(), "IPCAM"), "MOVIE");
    }

    /**
     * The clips in videoDir (MOV, MP4, TS; their .jpg thumbnails are left out), newest name first.
     */
    public static List<File> readVideos() {
        List<File> videos = new ArrayList<>();
        File[] all = videoDir().listFiles();
        if (all != null) {
            Arrays.sort(all, Collections.reverseOrder());
            for (File file : all) {
                String name = file.getName().toLowerCase();
                if (name.endsWith(".mov") || name.endsWith(".mp4") || name.endsWith(".ts")) {
                    videos.add(file);
                }
            }
        }
        return videos;
    }

    @Override
    protected int setViewId() {
        return R.layout.phone_video_layout;
    }

    @Override
    protected void findView(View view) {
        videoListView = view.findViewById(R.id.phone_video_list);
    }

    @Override
    protected void init() {
        adapter = new CommonAdapter<File>(getActivity(), videoFiles, R.layout.phone_video_item) {
            @Override
            public void convert(ViewHolder holder, int position, File file) {
                String path = file.getAbsolutePath();
                // The thumbnail the download saved beside the clip.
                holder.setImageByUrl(R.id.phone_video_img, "file://" + path.substring(0, path.lastIndexOf('.')) + ".jpg",
                        getActivity());
                holder.setText(R.id.phone_video_name, file.getName());
                holder.setText(R.id.phone_video_size, new BigDecimal(file.length() / 1024 / 1024.0)
                        .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "MB");
            }
        };
        videoListView.setAdapter(adapter);
    }

    @Override
    protected void initEvents() {
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = videoFiles.get(position);
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("file_name", file.getName());
                intent.putExtra("video_play", file.getAbsolutePath());
                intent.putExtra("phone", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        videoFiles.clear();
        videoFiles.addAll(readVideos());
        adapter.notifyDataSetChanged();
    }
}
