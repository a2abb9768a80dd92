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
 * LoadFiles' photo tab: the photos downloaded to the phone, newest name first, read again on every
 * resume. A tap opens Phone_PhotoPlay on that photo, with the others a swipe away.
 */
public class Phone_PhotoList extends BaseFragment {
    private ListView photoListView;
    private final List<File> photoFiles = new ArrayList<>();
    private CommonAdapter<File> adapter;

    /**
     * The current app's photo folder, CCKitUnit.PHOTO_DIR, which its home screen sets
     * (IPCAM/PHOTO under the storage root); the same folder when these screens run without it.
     */
    public static File photoDir() {
        if (CCKitUnit.PHOTO_DIR != null) {
            return new File(CCKitUnit.PHOTO_DIR);
        }
        return new File(new File(Environment.getExternalStorageDirectory(), "IPCAM"), "PHOTO");
    }

    /**
     * The JPG files in photoDir, newest name first.
     */
    public static List<File> readPhotos() {
        List<File> photos = new ArrayList<>();
        File[] all = photoDir().listFiles();
        if (all != null) {
            Arrays.sort(all, Collections.reverseOrder());
            for (File file : all) {
                if (file.getName().toLowerCase().endsWith(".jpg")) {
                    photos.add(file);
                }
            }
        }
        return photos;
    }

    @Override
    protected int setViewId() {
        return R.layout.phone_photo_layout;
    }

    @Override
    protected void findView(View view) {
        photoListView = view.findViewById(R.id.phone_photo_list);
    }

    @Override
    protected void init() {
        adapter = new CommonAdapter<File>(getActivity(), photoFiles, R.layout.phone_photo_item) {
            @Override
            public void convert(ViewHolder holder, int position, File file) {
                holder.setImageByUrl(R.id.phone_photo_img, "file://" + file.getAbsolutePath(), getActivity());
                holder.setText(R.id.phone_photo_name, file.getName());
                holder.setText(R.id.phone_photo_size, new BigDecimal(file.length() / 1024 / 1024.0)
                        .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "MB");
            }
        };
        photoListView.setAdapter(adapter);
    }

    @Override
    protected void initEvents() {
        photoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> paths = new ArrayList<>();
                for (File file : photoFiles) {
                    paths.add(file.getAbsolutePath());
                }
                // tag 0: the list holds paths on the phone (PhotoList sends camera names with 1).
                Intent intent = new Intent(getActivity(), Phone_PhotoPlay.class);
                intent.putExtra("photo_list", paths);
                intent.putExtra("photo_position", position);
                intent.putExtra("tag", 0);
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
        photoFiles.clear();
        photoFiles.addAll(readPhotos());
        adapter.notifyDataSetChanged();
    }
}
