/*
 * Opens a DvrFileEditor on the activity's decor view, over the shared locked-clip list, and stops
 * its download when the activity is destroyed.
 */
package com.alririx.WRSGM.module.dvr_files.ui;

import android.view.View;

import com.alririx.WRSGM.R;
import com.alririx.WRSGM.base.BaseActivity;
import com.alririx.WRSGM.module.dvr_files_edit.DvrFileEditor;
import com.alririx.WRSGM.module.load_files.ui.Phone_VideoList;

import org.videolan.libvlc.VLCApplication;

/**
 * Opened from LockVideoList: its locked clips (MOVIE/RO on the camera), to select, download to the
 * phone and delete on the camera after a warning that they are locked.
 */
public class LockVideoEdit extends BaseActivity {
    private DvrFileEditor editor;

    @Override
    protected int setViewId() {
        return R.layout.lock_video_edit;
    }

    @Override
    protected void findView() {
    }

    @Override
    protected void init() {
        // Clips come from "MOVIE/RO/" with thumbnails. The delete-button id is 0, so FileEditor
        // wires no delete button and deletion starts only in deleteLockVideo.
        editor = new DvrFileEditor(this, getWindow().getDecorView(), VLCApplication.lockVideoList,
                R.layout.lock_video_edit_item, "MOVIE/RO/", Phone_VideoList.videoDir(), true,
                R.string.delete_lock_video_tip,
                R.id.lock_video_edit, R.id.lock_video_selectall, R.id.lock_video_selectnone, 0,
                R.id.lock_edit_video_img, R.id.lock_edit_video_name, R.id.lock_edit_video_size,
                R.id.lock_video_select, R.id.lock_video_unselect,
                R.id.lock_edit_video_download, R.id.lock_edit_video_cancel_download, R.id.lock_edit_video_progress);
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running download, which also deletes the file it was writing.
        editor.release();
    }

    public void closeLockVideoEdit(View view) {
        finish();
    }

    public void deleteLockVideo(View view) {
        // Refuses while a download runs; otherwise asks with the locked-clip warning first.
        editor.delete();
    }
}
