package com.alririx.WRSGM.module.load_files_edit;

import android.view.View;

import com.alririx.WRSGM.R;
import com.alririx.WRSGM.base.BaseFragment;
import com.alririx.WRSGM.module.files_manager.FileEditor;

import java.io.File;
import java.util.List;

/**
 * What LoadFilesEdit's video and photo tabs share: the files on the phone as LoadFiles' tab lists
 * them, in a FileEditor that deletes them from the phone.
 */
public abstract class LoadEditList extends BaseFragment {
    private final int itemLayout;
    private final int[] ids;
    private View root;

    /**
     * @param ids as FileEditor takes them
     */
    protected LoadEditList(int itemLayout, int... ids) {
        this.itemLayout = itemLayout;
        this.ids = ids;
    }

    protected abstract List<File> readFiles();

    /**
     * The picture shown on the file's row.
     */
    protected abstract File picture(File file);

    /**
     * After file is deleted: what goes with it.
     */
    protected void deleted(File file) {
    }

    @Override
    protected void findView(View view) {
        root = view;
    }

    @Override
    protected void init() {
        new FileEditor<File>(getActivity(), root, readFiles(), itemLayout, R.string.isDeleteSelecte, ids) {
            @Override
            protected String imageUrl(File file) {
                return "file://" + picture(file).getAbsolutePath();
            }

            @Override
            protected String name(File file) {
                return file.getName();
            }

            @Override
            protected long size(File file) {
                return file.length();
            }

            @Override
            protected void deleteSelected() {
                boolean allDeleted = true;
                for (File file : selected) {
                    if (file.delete()) {
                        deleted(file);
                        files.remove(file);
                    } else {
                        allDeleted = false;
                    }
                }
                endDelete(allDeleted);
            }
        };
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void loadData() {
    }
}
