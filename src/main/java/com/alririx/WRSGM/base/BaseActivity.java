package com.alririx.WRSGM.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before findView, so the views exist when it runs. Subclasses then get
        // findView, init, initEvents and loadData in this fixed order.
        setContentView(setViewId());
        findView();
        init();
        initEvents();
        loadData();
    }
    /**
     * set view Id method
     *
     * @return id
     */
    protected abstract int setViewId();
    /**
     * initialize the view
     */
    protected abstract void findView();
    protected abstract void init();
    /**
     * initialize all of the events
     */
    protected abstract void initEvents();
    protected abstract void loadData();

}
