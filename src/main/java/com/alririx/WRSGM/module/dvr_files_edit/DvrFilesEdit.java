/*
 * Hosts two tabs, video and photo, that switch between DvrEditVideoList and DvrEditPhotoList
 * fragments in the dvr_edit_layout container. Each fragment is created on its tab's first click,
 * stored in fragmentMap under the tab view's id, and later shown or hidden rather than replaced.
 * lastFragment tracks the fragment on screen. A stored isDownload flag blocks switching while it
 * is set, and init clears it. initEvents ends by clicking the tab named by the userSelect
 * preference, which runs the same listener code to build the first fragment.
 */
package com.alririx.WRSGM.module.dvr_files_edit;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alririx.WRSGM.R;
import com.alririx.WRSGM.base.BaseActivity;
import com.alririx.WRSGM.base.BaseFragment;
import com.alririx.WRSGM.common.utils.PreferenceUtil;

import java.util.HashMap;

public class DvrFilesEdit extends BaseActivity {


    private TextView dvr_edit_video,dvr_edit_photo;
    private View dvr_edit_video_line,dvr_edit_photo_line;
    private FragmentManager v4FragmentManager;
    /**
     * Keys are tab view ids (boxed ints); values are the fragments already added for them.
     */
    private HashMap<Object, Object> fragmentMap;
    /**
     * The fragment currently shown. It is null until the first tab click, so the first transaction
     * hides nothing.
     */
    private BaseFragment lastFragment;

    @Override
    protected int setViewId() {
        return R.layout.dvr_edit;
    }

    @Override
    protected void findView() {
        dvr_edit_video = findViewById(R.id.dvr_edit_video);
        dvr_edit_photo = findViewById(R.id.dvr_edit_photo);
        dvr_edit_video_line = findViewById(R.id.dvr_edit_video_line);
        dvr_edit_photo_line = findViewById(R.id.dvr_edit_photo_line);
    }

    @Override
    protected void init() {
        // Resets the flag that both tab listeners check, so a value left set earlier does not
        // block switching.
        PreferenceUtil.commitBoolean("isDownload",false);
        v4FragmentManager = getSupportFragmentManager();
        fragmentMap = new HashMap<>();
    }

    @Override
    protected void initEvents() {
        dvr_edit_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a download is flagged, the tabs stay as they are and only a toast appears.
                if (PreferenceUtil.getBoolean("isDownload",false)){
                    Toast.makeText(DvrFilesEdit.this, R.string.pleaseCancelDownload, Toast.LENGTH_SHORT).show();
                }else {
                    dvr_edit_video.setTextColor(getResources().getColor(R.color.switch_color));
                    dvr_edit_video_line.setBackgroundColor(getResources().getColor(R.color.switch_color));
                    FragmentTransaction fragmentTransaction = v4FragmentManager.beginTransaction();
                    // A fragment seen before is shown again, reusing the instance added on its
                    // first click.
                    if (fragmentMap.containsKey(v.getId())) {
                        if (lastFragment != null) {
                            fragmentTransaction.hide(lastFragment);
                        }
                        BaseFragment v4Fragment = (BaseFragment) fragmentMap.get(v.getId());
                        lastFragment = v4Fragment;
                        fragmentTransaction.show(v4Fragment);
                    } else {
                        BaseFragment v4Fragment = null;
                        // This listener is set only on the video tab, so its id selects the video
                        // fragment here.
                        if (v.getId() == R.id.dvr_edit_video) {
                            v4Fragment = new DvrEditVideoList();
                        } else if (v.getId() == R.id.dvr_edit_photo) {
                            v4Fragment = new DvrEditPhotoList();
                        }
                        // Adding the new fragment and hiding the previous one happen in one
                        // transaction, so the swap takes effect in a single commit.
                        fragmentTransaction.add(R.id.dvr_edit_layout, v4Fragment);
                        fragmentMap.put(v.getId(), v4Fragment);
                        if (lastFragment != null) {
                            fragmentTransaction.hide(lastFragment);
                        }
                        lastFragment = v4Fragment;
                    }
                    fragmentTransaction.commit();
                    // Resets the other tab's colours so that only the selected tab is highlighted.
                    dvr_edit_photo.setTextColor(getResources().getColor(R.color.black));
                    dvr_edit_photo_line.setBackgroundColor(getResources().getColor(R.color.button_color));
                }
            }
        });
        // Mirrors the video listener with the roles of the two tabs swapped.
        dvr_edit_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceUtil.getBoolean("isDownload",false)){
                    Toast.makeText(DvrFilesEdit.this, R.string.pleaseCancelDownload, Toast.LENGTH_SHORT).show();
                }else {
                    dvr_edit_photo.setTextColor(getResources().getColor(R.color.switch_color));
                    dvr_edit_photo_line.setBackgroundColor(getResources().getColor(R.color.switch_color));
                    FragmentTransaction fragmentTransaction = v4FragmentManager.beginTransaction();
                    if (fragmentMap.containsKey(v.getId())) {
                        if (lastFragment != null) {
                            fragmentTransaction.hide(lastFragment);
                        }
                        BaseFragment v4Fragment = (BaseFragment) fragmentMap.get(v.getId());
                        lastFragment = v4Fragment;
                        fragmentTransaction.show(v4Fragment);
                    } else {
                        BaseFragment v4Fragment = null;
                        if (v.getId() == R.id.dvr_edit_video) {
                            v4Fragment = new DvrEditVideoList();
                        } else if (v.getId() == R.id.dvr_edit_photo) {
                            v4Fragment = new DvrEditPhotoList();
                        }
                        fragmentTransaction.add(R.id.dvr_edit_layout, v4Fragment);
                        fragmentMap.put(v.getId(), v4Fragment);
                        if (lastFragment != null) {
                            fragmentTransaction.hide(lastFragment);
                        }
                        lastFragment = v4Fragment;
                    }
                    fragmentTransaction.commit();
                    dvr_edit_video.setTextColor(getResources().getColor(R.color.black));
                    dvr_edit_video_line.setBackgroundColor(getResources().getColor(R.color.button_color));
                }
            }
        });
        // Any value other than dvrImage, including the dvrVideo default, opens the video tab.
        if (PreferenceUtil.getString("userSelect","dvrVideo").equals("dvrImage")){
            dvr_edit_photo.performClick();
        }else {
            dvr_edit_video.performClick();
        }
    }

    @Override
    protected void loadData() {

    }

    /**
     * Closes the screen by finishing the activity.
     */
    public void closeDvrEdit(View view) {
        this.finish();
    }
}
