/*
 * An activity that shows either a video list or a photo list in one container and switches between
 * them with two tab labels, each with an underline view. Both click handlers share a map from
 * clicked view id to fragment and the fragment now shown. Each list is added once and later clicks
 * only hide and show it. The handlers rely on init having created the fragment manager and map.
 * After the handlers are set, a saved preference picks which tab is clicked first, so one list is
 * visible when the screen opens.
 */
package com.alririx.WRSGM.module.load_files_edit;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alririx.WRSGM.R;
import com.alririx.WRSGM.base.BaseActivity;
import com.alririx.WRSGM.base.BaseFragment;
import com.alririx.WRSGM.common.utils.PreferenceUtil;

import java.util.HashMap;

public class LoadFilesEdit extends BaseActivity {

    private TextView load_edit_video;
    private TextView load_edit_photo;
    private View load_edit_video_line;
    private View load_edit_photo_line;

    private FragmentManager v4FragmentManager;
    /**
     * Keyed by the boxed view id of the clicked label; holds each fragment already added, so a
     * second click reuses it instead of adding a duplicate.
     */
    private HashMap<Object, Object> fragmentMap;
    /**
     * The fragment currently shown; null before the first click, so the first transaction hides
     * nothing.
     */
    private BaseFragment lastFragment;

    @Override
    protected int setViewId() {
        return R.layout.load_edit;
    }

    @Override
    protected void findView() {
        load_edit_video = findViewById(R.id.load_edit_video);
        load_edit_photo = findViewById(R.id.load_edit_photo);
        load_edit_video_line = findViewById(R.id.load_edit_video_line);
        load_edit_photo_line = findViewById(R.id.load_edit_photo_line);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void init() {
        v4FragmentManager = getSupportFragmentManager();
        fragmentMap = new HashMap<>();
    }

    @Override
    protected void initEvents() {
        load_edit_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlight this tab first; the other tab is reset to black text and
                // button-coloured line after the commit.
                load_edit_video.setTextColor(getResources().getColor(R.color.switch_color));
                load_edit_video_line.setBackgroundColor(getResources().getColor(R.color.switch_color));
                FragmentTransaction fragmentTransaction = v4FragmentManager.beginTransaction();
                // Reuse path. Clicking video, then photo, then video again: the third click finds
                // the video id, hides the photo fragment and shows the existing video fragment.
                if (fragmentMap.containsKey(v.getId())) {
                    if (null != lastFragment) {
                        fragmentTransaction.hide(lastFragment);
                    }
                    lastFragment = (BaseFragment) fragmentMap.get(v.getId());
                    fragmentTransaction.show(lastFragment);
                } else {
                    BaseFragment baseFragment = null;
                    // In this handler v is always the video label, so this branch creates the
                    // video list.
                    if (v.getId() == R.id.load_edit_video) {
                        baseFragment = new LoadEditVideoList();
                    } else if (v.getId() == R.id.load_edit_photo) {
                        baseFragment = new LoadEditPhotoList();
                    }
                    // Hiding the previous fragment in the same transaction leaves only one list
                    // visible in load_edit_layout after commit.
                    fragmentTransaction.add(R.id.load_edit_layout, baseFragment);
                    fragmentMap.put(v.getId(), baseFragment);
                    if (null != lastFragment) {
                        fragmentTransaction.hide(lastFragment);
                    }
                    lastFragment = baseFragment;
                }
                // commit schedules the transaction rather than applying it at once.
                fragmentTransaction.commit();
                load_edit_photo.setTextColor(getResources().getColor(R.color.black));
                load_edit_photo_line.setBackgroundColor(getResources().getColor(R.color.button_color));
            }
        });

        load_edit_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_edit_photo.setTextColor(getResources().getColor(R.color.switch_color));
                load_edit_photo_line.setBackgroundColor(getResources().getColor(R.color.switch_color));
                FragmentTransaction fragmentTransaction = v4FragmentManager.beginTransaction();
                // Same hide and show bookkeeping as the video handler, keyed by the photo label's
                // id.
                if (fragmentMap.containsKey(v.getId())) {
                    if (null != lastFragment) {
                        fragmentTransaction.hide(lastFragment);
                    }
                    lastFragment = (BaseFragment) fragmentMap.get(v.getId());
                    fragmentTransaction.show(lastFragment);
                } else {
                    BaseFragment baseFragment = null;
                    if (v.getId() == R.id.load_edit_video) {
                        baseFragment = new LoadEditVideoList();
                    } else if (v.getId() == R.id.load_edit_photo) {
                        baseFragment = new LoadEditPhotoList();
                    }
                    fragmentTransaction.add(R.id.load_edit_layout, baseFragment);
                    fragmentMap.put(v.getId(), baseFragment);
                    if (null != lastFragment) {
                        fragmentTransaction.hide(lastFragment);
                    }
                    lastFragment = baseFragment;
                }
                fragmentTransaction.commit();
                load_edit_video.setTextColor(getResources().getColor(R.color.black));
                load_edit_video_line.setBackgroundColor(getResources().getColor(R.color.button_color));
            }
        });

        //根据保存的用户选择，直接打开对应的文件类型列表
        String userSelect = PreferenceUtil.getString("userSelect", "loadVideo");
        // Defaults to "loadVideo" when nothing is saved; any value other than "loadImage" opens
        // the video tab.
        if (userSelect.equals("loadImage")) {
            // performClick runs the listener set above, so the listeners must be attached before
            // this point.
            load_edit_photo.performClick();
        } else {
            load_edit_video.performClick();
        }
    }

    public void closeLoadEdit(View v) {
        finish();
    }
}
