/*
 * Template for fragments: onCreateView inflates the layout id the subclass returns from setViewId
 * without attaching it to the container, then runs findView, init, initEvents and loadData in that
 * fixed order before returning the view. Each step can therefore rely on the views that findView
 * found.
 */
package com.alririx.WRSGM.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(setViewId(), container, false);
        findView(view);
        init();
        initEvents();
        loadData();
        return view;
    }

    /**
     * set view
     */
    protected abstract int setViewId();
    /**
     * initialize the view
     */
    protected abstract void findView(View view);

    protected abstract void init();

    protected abstract void initEvents();

    protected abstract void loadData();

}
