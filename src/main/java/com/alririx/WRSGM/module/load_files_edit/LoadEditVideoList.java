/*
 * Fills LoadEditList's hooks for clips, reusing Phone_VideoList's listing and thumbnail naming, so
 * this tab shows the same files as the video tab, with the .jpg beside each clip as its row
 * picture.
 */
package com.alririx.WRSGM.module.load_files_edit;

import com.alririx.WRSGM.R;
import com.alririx.WRSGM.module.load_files.ui.Phone_VideoList;

import java.io.File;
import java.util.List;

/**
 * LoadFilesEdit's video tab: the clips on the phone (as Phone_VideoList lists them), to select and
 * delete with their thumbnails.
 */
public class LoadEditVideoList extends LoadEditList {

    public LoadEditVideoList() {
        super(R.layout.load_edit_video_item, R.id.load_edit_video_list, R.id.load_edit_video_selectall,
                R.id.load_edit_video_selectnone, R.id.load_edit_video_delete, R.id.load_edit_video_img,
                R.id.load_edit_video_name, R.id.load_edit_video_size, R.id.load_edit_video_select,
                R.id.load_edit_video_unselect);
    }

    @Override
    protected int setViewId() {
        return R.layout.load_edit_video_list;
    }

    @Override
    protected List<File> readFiles() {
        return Phone_VideoList.readVideos();
    }

    @Override
    protected File picture(File file) {
        return Phone_VideoList.thumbnail(file);
    }

    @Override
    protected void deleted(File file) {
        // Runs only after the clip itself was deleted. For a/b/clip.mp4 it removes a/b/clip.jpg,
        // and its result does not touch allDeleted, so a missing thumbnail does not count as a
        // failed delete.
        Phone_VideoList.thumbnail(file).delete();
    }
}
