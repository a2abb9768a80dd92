/*
 * Shows the DVR file lists under two text tabs, video and photo, each with an underline view. A
 * tap on a tab records the choice under the "userSelect" preference, colours that tab, resets the
 * other, and shows the matching list fragment in dvr_layout. Each list is created on its first tap
 * and kept in fragmentMap by tab view id. After that it is only hidden or shown, with lastFragment
 * tracking the visible one. initEvents taps the video tab itself, so the video list is shown
 * first, and onResume may switch the locale to English.
 */
package com.alririx.WRSGM.module.files_manager;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alririx.WRSGM.R;
import com.alririx.WRSGM.base.BaseFragment;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.alririx.WRSGM.module.dvr_files.ui.PhotoList;
import com.alririx.WRSGM.module.dvr_files.ui.VideoList;

import java.util.HashMap;
import java.util.Locale;

public class DvrFiles extends BaseFragment {
    private TextView dvr_video;
    private TextView dvr_photo;
    private View dvr_video_line;
    private View dvr_photo_line;
    /**
     * The list now visible. It is null until the first tab tap, so that first tap hides nothing.
     */
    private BaseFragment lastFragment;
    /**
     * Maps a tab view id, boxed as Integer, to the list fragment made for it. Each id is put once,
     * on its first tap.
     */
    private HashMap<Object, Object> fragmentMap;
    private FragmentManager v4FragmentManager;
    /**
     * Resources, their Configuration and DisplayMetrics are cached here in init for the locale
     * change in onResume.
     */
    private Resources resources;
    private Configuration config;
    private DisplayMetrics dm;

    protected int setViewId() {
        return R.layout.sd_card;
    }

    @Override
    protected void findView(View view) {
        dvr_video = view.findViewById(R.id.dvr_video);
        dvr_photo = view.findViewById(R.id.dvr_photo);
        dvr_video_line = view.findViewById(R.id.dvr_video_line);
        dvr_photo_line = view.findViewById(R.id.dvr_photo_line);
    }

    @Override
    protected void init() {
        resources = getResources();
        config = resources.getConfiguration();
        dm = resources.getDisplayMetrics();
        // The lists go through the activity's fragment manager, the one FilesManager uses, so
        // FilesManager's init also removes them when the activity is recreated. getActivity()
        // needs this fragment attached, and init must run before initEvents.
        v4FragmentManager = getActivity().getSupportFragmentManager();
        fragmentMap = new HashMap<Object, Object>();
    }

    @Override
    protected void initEvents() {
        dvr_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtil.commitString("userSelect", "dvrVideo");
                dvr_video.setTextColor(getResources().getColor(R.color.switch_color));
                dvr_video_line.setBackgroundColor(getResources().getColor(R.color.switch_color));
                FragmentTransaction transaction = v4FragmentManager.beginTransaction();
                // Trace: the first video tap adds VideoList. A photo tap then adds PhotoList and
                // hides VideoList. A second video tap finds VideoList in the map, hides PhotoList
                // and shows VideoList again.
                if (fragmentMap.containsKey(v.getId())) {
                    if (lastFragment != null) {
                        transaction.hide(lastFragment);
                    }
                    lastFragment = (BaseFragment) fragmentMap.get(v.getId());
                    transaction.show(lastFragment);
                } else {
                    BaseFragment baseFragment = null;
                    if (v.getId() == R.id.dvr_video) {
                        baseFragment = new VideoList();
                    } else if (v.getId() == R.id.dvr_photo) {
                        baseFragment = new PhotoList();
                    }
                    transaction.add(R.id.dvr_layout, baseFragment);
                    fragmentMap.put(v.getId(), baseFragment);
                    if (lastFragment != null) {
                        transaction.hide(lastFragment);
                    }
                    lastFragment = baseFragment;
                }
                // commit only schedules the transaction; the hide, show or add runs later on the
                // main thread.
                transaction.commit();
                // Puts the photo tab back to its unselected look: black text and a button_color
                // underline.
                dvr_photo.setTextColor(getResources().getColor(R.color.black));
                dvr_photo_line.setBackgroundColor(getResources().getColor(R.color.button_color));
            }
        });
        dvr_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtil.commitString("userSelect", "dvrImage");
                dvr_photo.setTextColor(getResources().getColor(R.color.switch_color));
                dvr_photo_line.setBackgroundColor(getResources().getColor(R.color.switch_color));
                FragmentTransaction transaction = v4FragmentManager.beginTransaction();
                // A tap on the tab already shown hides and then shows the same list in one
                // transaction, so it stays visible.
                if (fragmentMap.containsKey(v.getId())) {
                    if (lastFragment != null) {
                        transaction.hide(lastFragment);
                    }
                    lastFragment = (BaseFragment) fragmentMap.get(v.getId());
                    transaction.show(lastFragment);
                } else {
                    BaseFragment baseFragment = null;
                    if (v.getId() == R.id.dvr_video) {
                        baseFragment = new VideoList();
                    } else if (v.getId() == R.id.dvr_photo) {
                        baseFragment = new PhotoList();
                    }
                    transaction.add(R.id.dvr_layout, baseFragment);
                    fragmentMap.put(v.getId(), baseFragment);
                    if (lastFragment != null) {
                        transaction.hide(lastFragment);
                    }
                    lastFragment = baseFragment;
                }
                transaction.commit();
                dvr_video.setTextColor(getResources().getColor(R.color.black));
                dvr_video_line.setBackgroundColor(getResources().getColor(R.color.button_color));
            }
        });
        // Runs the video listener at once, so after each setup the video list is shown and
        // "userSelect" holds "dvrVideo". Both listeners must be set before this call.
        dvr_video.performClick();
    }

    /**
     * Left empty; this fragment holds no data of its own.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only "english", as LanguageSettings stores it, changes the locale. The default "cn", or any
        // other value, leaves the current configuration as it is.
        if (PreferenceUtil.getString("language", "cn").equals("english")) {
            config.locale = Locale.ENGLISH;
            // Writes the changed Configuration back to the cached Resources, so later lookups use
            // English.
            resources.updateConfiguration(config, dm);
        }
    }
}
