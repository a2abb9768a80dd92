package com.alririx.WRSGM.module.load_files.ui;

import android.content.Intent;

import com.alririx.WRSGM.CCkit.cckit.CCKitUnit;
import com.alririx.WRSGM.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * LoadFiles' photo tab: the photos downloaded to the phone, newest name first, read again on every
 * resume. A tap opens Phone_PhotoPlay on that photo, with the others a swipe away.
 */
public class Phone_PhotoList extends PhoneFileList {

    public Phone_PhotoList() {
        super(R.layout.phone_photo_item, R.id.phone_photo_list, R.id.phone_photo_img, R.id.phone_photo_name,
                R.id.phone_photo_size);
    }

    /**
     * The current app's photo folder, CCKitUnit.PHOTO_DIR (IPCAM/PHOTO).
     */
    public static File photoDir() {
        return folder(CCKitUnit.PHOTO_DIR, "PHOTO");
    }

    /**
     * The JPG files in photoDir, newest name first.
     */
    public static List<File> readPhotos() {
        return read(photoDir(), ".jpg");
    }

    @Override
    protected int setViewId() {
        return R.layout.phone_photo_layout;
    }

    @Override
    protected List<File> readFiles() {
        return readPhotos();
    }

    @Override
    protected File picture(File file) {
        return file;
    }

    @Override
    protected void open(int position) {
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        // tag 0: the list holds paths on the phone (PhotoList sends camera names with 1).
        Intent intent = new Intent(getActivity(), Phone_PhotoPlay.class);
        intent.putExtra("photo_list", paths);
        intent.putExtra("photo_position", position);
        intent.putExtra("tag", 0);
        startActivity(intent);
    }
}
