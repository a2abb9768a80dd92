/*
 * Hands DvrEditList a DvrFileEditor over the shared camera photo list, with this tab's layout and
 * view ids.
 */
package com.alririx.WRSGM.module.dvr_files_edit;

import android.view.View;

import com.alririx.WRSGM.R;
import com.alririx.WRSGM.module.load_files.ui.Phone_PhotoList;

import org.videolan.libvlc.VLCApplication;

/**
 * DvrFilesEdit's photo tab: the camera photos PhotoList loaded, to select, download to the phone
 * and delete on the camera.
 */
public class DvrEditPhotoList extends DvrEditList {

    @Override
    protected int setViewId() {
        return R.layout.dvr_edit_photo_list;
    }

    @Override
    protected DvrFileEditor createEditor(View root) {
        // Fetches from "PHOTO/" with no thumbnail step, since the photo itself is the row picture.
        // The delete button is wired, and it asks the common delete question.
        return new DvrFileEditor(getActivity(), root, VLCApplication.dvrPhotoList, R.layout.dvr_edit_photo_item,
                "PHOTO/", Phone_PhotoList.photoDir(), false, R.string.isDeleteSelecte,
                R.id.dvr_edit_photo_list, R.id.dvr_edit_photo_selectall, R.id.dvr_edit_photo_selectnone,
                R.id.dvr_edit_photo_delete, R.id.dvr_edit_photo_img, R.id.dvr_edit_photo_name,
                R.id.dvr_edit_photo_size, R.id.dvr_edit_photo_select, R.id.dvr_edit_photo_unselect,
                R.id.dvr_edit_photo_download, R.id.dvr_edit_photo_cancel_download, R.id.dvr_edit_photo_progress);
    }
}
