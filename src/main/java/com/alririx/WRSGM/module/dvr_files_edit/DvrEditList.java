package com.alririx.WRSGM.module.dvr_files_edit;

import android.view.View;

import com.alririx.WRSGM.base.BaseFragment;

/**
 * What DvrFilesEdit's video and photo tabs share: a DvrFileEditor on the tab's view, whose
 * download stops when the tab goes.
 */
public abstract class DvrEditList extends BaseFragment {
    private View root;
    private DvrFileEditor editor;

    protected abstract DvrFileEditor createEditor(View root);

    @Override
    protected void findView(View view) {
        root = view;
    }

    @Override
    protected void init() {
        editor = createEditor(root);
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        editor.release();
    }
}
