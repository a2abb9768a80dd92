/*
 * A screen that inflates the capture_mode layout and sets nothing up, loads nothing and registers
 * no listeners; closing itself is its only action.
 */
package com.alririx.WRSGM.module.setting;

import android.view.View;

import com.alririx.WRSGM.R;
import com.alririx.WRSGM.base.BaseActivity;

public class CaptureMode extends BaseActivity {
    @Override
    protected int setViewId() {
        return R.layout.capture_mode;
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void init() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initEvents() {

    }

    /**
     * Finishes this activity; the View parameter gives it the signature a layout click handler
     * needs.
     */
    public void closeCaptureMode(View view) {
        CaptureMode.this.finish();
    }
}
