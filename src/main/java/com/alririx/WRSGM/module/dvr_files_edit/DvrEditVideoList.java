/*
 * Hands DvrEditList a DvrFileEditor over the shared camera clip list, with this tab's layout and
 * view ids.
 */
package com.alririx.WRSGM.module.dvr_files_edit;

import android.view.View;

import com.alririx.WRSGM.R;
import com.alririx.WRSGM.module.load_files.ui.Phone_VideoList;

import org.videolan.libvlc.VLCApplication;

/**
 * DvrFilesEdit's video tab: the camera clips VideoList loaded, to select, download to the phone
 * and delete on the camera.
 */
public class DvrEditVideoList extends DvrEditList {

    @Override
    protected int setViewId() {
        return R.layout.dvr_edit_video_list;
    }

    @Override
    protected DvrFileEditor createEditor(View root) {
        // Clips come from "MOVIE/"; each downloaded clip's thumbnail is saved beside it as
        // name.jpg. The tab's own delete button starts deletion after the common question.
        return new DvrFileEditor(getActivity(), root, VLCApplication.dvrVideoList, R.layout.dvr_edit_video_item,
                "MOVIE/", Phone_VideoList.videoDir(), true, R.string.isDeleteSelecte,
                R.id.dvr_edit_video_list, R.id.dvr_edit_video_selectall, R.id.dvr_edit_video_selectnone,
                R.id.dvr_edit_video_delete, R.id.dvr_edit_video_img, R.id.dvr_edit_video_name,
                R.id.dvr_edit_video_size, R.id.dvr_edit_video_select, R.id.dvr_edit_video_unselect,
                R.id.dvr_edit_video_download, R.id.dvr_edit_video_cancel_download, R.id.dvr_edit_video_progress);
    }
}
