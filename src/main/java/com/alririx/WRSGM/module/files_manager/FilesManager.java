/*
 * Hosts the two top-level file tabs, DVR files and phone files, as fragments in the neirong
 * container, and switches between them in selete. Each tab fragment is created on its first
 * selection and cached in fragmentMap by menu view id. After that it is only hidden or shown,
 * while mLastMenu lets the previous bottom menu item be shrunk. init clears restored fragments and
 * then selects the DVR tab. The remaining handlers close the screen or open the edit screen for
 * either tab.
 */
package com.alririx.WRSGM.module.files_manager;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alririx.WRSGM.R;
import com.alririx.WRSGM.base.BaseActivity;
import com.alririx.WRSGM.base.BaseFragment;
import com.alririx.WRSGM.common.utils.BottomMenu;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.alririx.WRSGM.module.dvr_files_edit.DvrFilesEdit;
import com.alririx.WRSGM.module.load_files_edit.LoadFilesEdit;

import java.util.HashMap;

public class FilesManager extends BaseActivity {
    private BottomMenu dvr_files;
    private BottomMenu load_files;
    /**
     * The bottom menu item selected last; null before the first selection.
     */
    private BottomMenu mLastMenu;

    private BaseFragment lastFragment;
    private HashMap<Object, Object> fragmentMap;
    private FragmentManager v4FragmentManager;


    protected int setViewId() {
        return R.layout.files_manager;
    }

    @Override
    protected void findView() {
        dvr_files = findViewById(R.id.dvr_files);
        load_files = findViewById(R.id.load_files);
    }

    @Override
    protected void init() {
        // Resets the "isClickPhoto" preference to "off" each time the screen is set up.
        PreferenceUtil.commitString("isClickPhoto","off");
        v4FragmentManager = getSupportFragmentManager();
        // A recreated activity gets its lists back from the saved state. They are dropped, as this
        // screen and its tabs build their lists anew each time it is set up.
        FragmentTransaction restored = v4FragmentManager.beginTransaction();
        for (Fragment fragment : v4FragmentManager.getFragments()) {
            if (fragment instanceof BaseFragment) restored.remove(fragment);
        }
        // commitNow runs the removal at once, before the tab fragments are added below, instead of
        // leaving it queued behind them.
        restored.commitNow();
        // Created before the click below, since selete reads it.
        fragmentMap = new HashMap<Object, Object>();
        dvr_files.performClick();
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears "isRecVideoPlayer" each time this screen comes back to the front.
        PreferenceUtil.commitBoolean("isRecVideoPlayer",false);
    }

    public void selete(View v) {
        // v must be a BottomMenu; the cast fails for any other view.
        BottomMenu bottomMenu = (BottomMenu) v;
        bottomMenu.onSelete();
        FragmentTransaction transaction = v4FragmentManager.beginTransaction();
        if (fragmentMap.containsKey(v.getId())) {
            if (lastFragment != null) {
                transaction.hide(lastFragment);
            }
            lastFragment = (BaseFragment) fragmentMap.get(v.getId());
            transaction.show(lastFragment);
        } else {
            BaseFragment baseFragment = null;
            if (v.getId() == R.id.dvr_files) {
                baseFragment = new DvrFiles();
            } else if (v.getId() == R.id.load_files) {
                baseFragment = new LoadFiles();
            }
            transaction.add(R.id.neirong, baseFragment);
            fragmentMap.put(v.getId(), baseFragment);
            if (lastFragment != null) {
                transaction.hide(lastFragment);
            }
            lastFragment = baseFragment;
        }
        transaction.commit();
        // Only a different previous item is shrunk. Tapping the current item again leaves its
        // selected look as it is.
        if (mLastMenu != null && !mLastMenu.equals(bottomMenu)) {
            mLastMenu.onSuoFang();
        }
        mLastMenu = bottomMenu;
    }

    public void closeFilesManager(View v){
        this.finish();
    }

    public void loadEdit(View v){
        startActivity(new Intent(this, LoadFilesEdit.class));
    }

    public void dvrEdit(View v){
        startActivity(new Intent(this, DvrFilesEdit.class));
    }
}
