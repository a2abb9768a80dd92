package com.alririx.WRSGM.module.load_files.ui;

import android.content.Intent;

import com.alririx.WRSGM.CCkit.cckit.CCKitUnit;
import com.alririx.WRSGM.R;

import java.io.File;
import java.util.List;

/**
 * LoadFiles' video tab: the clips downloaded to the phone, newest name first, read again on every
 * resume so that downloads and deletions show. A tap plays the clip in PlayerActivity.
 */
public class Phone_VideoList extends PhoneFileList {

    public Phone_VideoList() {
        super(R.layout.phone_video_item, R.id.phone_video_list, R.id.phone_video_img, R.id.phone_video_name,
                R.id.phone_video_size);
    }

    /**
     * The current app's clip folder, CCKitUnit.VIDEO_DIR (IPCAM/MOVIE).
     */
    public static File videoDir() {
        return folder(CCKitUnit.VIDEO_DIR, "MOVIE");
    }

    /**
     * The clips in videoDir (MOV, MP4, TS; their .jpg thumbnails are left out), newest name first.
     */
    public static List<File> readVideos() {
        return read(videoDir(), ".mov", ".mp4", ".ts");
    }

    /**
     * The picture the download saved beside the clip.
     */
    public static File thumbnail(File video) {
        String path = video.getAbsolutePath();
        return new File(path.substring(0, path.lastIndexOf('.')) + ".jpg");
    }

    @Override
    protected int setViewId() {
        return R.layout.phone_video_layout;
    }

    @Override
    protected List<File> readFiles() {
        return readVideos();
    }

    @Override
    protected File picture(File file) {
        return thumbnail(file);
    }

    @Override
    protected void open(int position) {
        File file = files.get(position);
        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        intent.putExtra("file_name", file.getName());
        intent.putExtra("video_play", file.getAbsolutePath());
        intent.putExtra("phone", 1);
        startActivity(intent);
    }
}
