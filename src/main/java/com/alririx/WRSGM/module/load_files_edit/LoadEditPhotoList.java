/*
 * Fills LoadEditList's hooks for photos. The constructor passes the item layout and the view ids
 * in the order FileEditor takes them, and readFiles reuses Phone_PhotoList's JPG listing, so both
 * tabs show the same files.
 */
package com.alririx.WRSGM.module.load_files_edit;

import com.alririx.WRSGM.R;
import com.alririx.WRSGM.module.load_files.ui.Phone_PhotoList;

import java.io.File;
import java.util.List;

/**
 * LoadFilesEdit's photo tab: the photos on the phone (as Phone_PhotoList lists them), to select
 * and delete.
 */
public class LoadEditPhotoList extends LoadEditList {

    public LoadEditPhotoList() {
        super(R.layout.load_edit_photo_item, R.id.load_edit_photo_list, R.id.load_edit_photo_selectall,
                R.id.load_edit_photo_selectnone, R.id.load_edit_photo_delete, R.id.load_edit_photo_img,
                R.id.load_edit_photo_name, R.id.load_edit_photo_size, R.id.load_edit_photo_select,
                R.id.load_edit_photo_unselect);
    }

    @Override
    protected int setViewId() {
        return R.layout.load_edit_photo_list;
    }

    @Override
    protected List<File> readFiles() {
        return Phone_PhotoList.readPhotos();
    }

    @Override
    protected File picture(File file) {
        // A photo is its own row picture, and deleted is not overridden, so only the photo file is
        // removed.
        return file;
    }
}
