/*
 * Shows the videos and photos stored in two local directories, one fragment for each, and lets the
 * user switch tabs, select items, share them and delete them. When the activity is created it
 * frees bitmaps left in the static lists, adds both fragments, and scans both directories on a
 * worker thread. Each scan builds a name-sorted list, then on the UI thread passes it through
 * updateListData, which inserts date header entries (flag 5), copies the result into the shared
 * static list and refreshes the fragment. After the videos are published, a second thread fills in
 * size, duration and resolution one row at a time. The mode field picks which list the edit, share
 * and delete actions work on.
 */
package com.alririx.WRSGM.ccadk.dvr;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.alririx.WRSGM.CCkit.cckit.CCKitUnit;
import com.alririx.WRSGM.CCkit.custom.CustomAlertDialog;
import com.alririx.WRSGM.CCkit.custom.CustomProgressDialog;
import com.alririx.WRSGM.CCkit.model.MediaFile;
import com.alririx.WRSGM.CCkit.util.CCLog;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.ccadk.util.ImageAndVideoShare;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Every button in the layout registers this activity as its listener, so all taps go through
 * onClick.
 */
public class LocalActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Besides the tab styling, this value decides which list updateView, checkSelectedStatus,
     * shareFiles and deleteFiles act on.
     */
    private int mode = 0;// flag -> 0:video 1:photo

    private ImageButton back_btn, share_btn, trash_btn;
    private Button video_btn, photo_btn, select_btn, edit_btn;
    private RelativeLayout bottom_layout;
    private LinearLayout layoutCheck;

    /**
     * Toggled only by the edit button; share and delete do nothing while it is false.
     */
    public boolean isEdit=false;
    /**
     * True while the select button reads "deselect all". Leaving edit mode resets it, and
     * checkSelectedStatus recomputes it.
     */
    private boolean mSelectAll=false;

    private Fragment videoFragment,photoFragment;
    private FragmentManager manager;
    /**
     * Static, so both lists outlive an activity instance; onCreate clears them. The same list
     * objects are given to the fragments, which is how the fragments see the loaded data. Entries
     * are media items (flag 0 or 1) and date headers (flag 5).
     */
    public static final ArrayList<MediaFile> videoList = new ArrayList<>();
    public static ArrayList<MediaFile> photoList = new ArrayList<>();

    /**
     * Shown in onCreate and dismissed once the video list has been published, before the photo
     * scan finishes.
     */
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_activity_local);

        CCLog.i("LocalActivity onCreate");

        video_btn = findViewById(R.id.video_btn);
        video_btn.setOnClickListener(this);
        photo_btn = findViewById(R.id.photo_btn);
        photo_btn.setOnClickListener(this);
        select_btn = findViewById(R.id.select_btn);
        select_btn.setOnClickListener(this);
        edit_btn = findViewById(R.id.edit_btn);
        edit_btn.setOnClickListener(this);
        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        bottom_layout = findViewById(R.id.bottom_layout);
        layoutCheck = findViewById(R.id.layout_check);
        share_btn = findViewById(R.id.share_btn);
        share_btn.setOnClickListener(this);
        trash_btn = findViewById(R.id.trash_btn);
        trash_btn.setOnClickListener(this);

        // The static lists may still hold thumbnails decoded by an earlier instance, so their
        // pixel memory is freed before the lists are emptied. Header entries have no bitmap, and
        // the null checks skip them.
        for(MediaFile file:videoList){
            if(file != null){
                if(file.bitmap != null){
                    if(!file.bitmap.isRecycled())
                        file.bitmap.recycle();
                }
            }
        }
        videoList.clear();
        for(MediaFile file:photoList){
            if(file != null){
                if(file.bitmap != null){
                    if(!file.bitmap.isRecycled())
                        file.bitmap.recycle();
                }
            }
        }
        photoList.clear();

        // The fragments hold these exact list objects, so later clear/addAll calls followed by
        // refreshView update them without passing data again.
        videoFragment = new LocalVideoFragment(videoList);
        photoFragment = new LocalPhotoFragment(photoList);
        manager = getFragmentManager();
        // Both fragments are added once and then toggled with hide/show, so each keeps its state
        // across tab switches. The photo fragment starts hidden to match mode 0.
        manager.beginTransaction()
                .add(R.id.container, videoFragment)
                .add(R.id.container, photoFragment)
                .hide(photoFragment)
                .commit();

        progressDialog = new CustomProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
        // Directory listing and thumbnail decoding stay off the main thread. Videos are read
        // before photos, and each scan posts its own result to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                readLocalVideos();
                readLocalPhotos();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_btn) {
            // Acts only when switching away from the other tab, so tapping the active tab again
            // changes nothing.
            if(mode == 1){
                mode = 0;
                video_btn.setBackgroundResource(R.drawable.cc_bg_video_pressed);
                video_btn.setTextColor(getResources().getColor(R.color.color_theme));
                photo_btn.setBackgroundResource(R.drawable.cc_bg_photo_normal);
                photo_btn.setTextColor(getResources().getColor(R.color.color_txt_white));
                manager.beginTransaction().hide(photoFragment).show(videoFragment).commit();
            }
        } else if (id == R.id.photo_btn) {
            if(mode == 0){
                mode = 1;
                video_btn.setBackgroundResource(R.drawable.cc_bg_video_normal);
                video_btn.setTextColor(getResources().getColor(R.color.color_txt_white));
                photo_btn.setBackgroundResource(R.drawable.cc_bg_photo_pressed);
                photo_btn.setTextColor(getResources().getColor(R.color.color_theme));
                manager.beginTransaction().show(photoFragment).hide(videoFragment).commit();
            }
        } else if (id == R.id.select_btn) {
            // Each tap flips between marking and unmarking every media entry of the current tab.
            mSelectAll=!mSelectAll;
            if(mSelectAll){
                select_btn.setText(getString(R.string.deselect_all));
                updateView(true);
            }
            else{
                select_btn.setText(getString(R.string.select_all));
                updateView(false);
            }
        } else if (id == R.id.edit_btn) {
            // Entering edit mode disables both tab buttons so the mode cannot change in the middle
            // of a selection. The select button appears only when the current list has entries,
            // and any media item brings a header with it.
            isEdit=!isEdit;
            if(isEdit){
                layoutCheck.setBackgroundResource(R.drawable.cc_bg_layout_segment_unable);
                edit_btn.setText(getString(R.string.cancel));
                back_btn.setVisibility(View.GONE);
                if (mode == 0) {
                    if (videoList.size() > 0 ) {
                        select_btn.setText(getString(R.string.select_all));
                        select_btn.setVisibility(View.VISIBLE);
                    }
                } else if (mode == 1) {
                    if (photoList.size() > 0) {
                        select_btn.setText(getString(R.string.select_all));
                        select_btn.setVisibility(View.VISIBLE);
                    }
                }
                bottom_layout.setVisibility(View.VISIBLE);
                video_btn.setEnabled(false);
                photo_btn.setEnabled(false);
            }else{
                layoutCheck.setBackgroundResource(R.drawable.cc_bg_layout_segment);
                edit_btn.setText(getString(R.string.edit));
                select_btn.setVisibility(View.GONE);
                back_btn.setVisibility(View.VISIBLE);
                bottom_layout.setVisibility(View.GONE);
                video_btn.setEnabled(true);
                photo_btn.setEnabled(true);
                updateView(false);
                mSelectAll=false;

                if (mode == 0){
                    video_btn.setTextColor(getResources().getColor(R.color.color_theme));
                    photo_btn.setTextColor(getResources().getColor(R.color.color_txt_white));
                }else if (mode == 1){
                    video_btn.setTextColor(getResources().getColor(R.color.color_txt_white));
                    photo_btn.setTextColor(getResources().getColor(R.color.color_theme));
                }
            }
        } else if (id == R.id.share_btn) {
            // shareFiles and deleteFiles check isEdit and mode themselves.
            shareFiles();
        } else if (id == R.id.trash_btn) {
            deleteFiles();
        } else if (id == R.id.back_btn) {
            finish();
        }
    }

    /**
     * Only entries whose flag matches the tab's media type (0 for videos, 1 for photos) are
     * changed, so date headers are never selected. The whole fragment is then redrawn.
     */
    private void updateView(boolean select) {
        if(mode == 0){
            for(MediaFile file:videoList){
                if(file.flag == 0)
                    file.select = select;
            }
            ((LocalVideoFragment)videoFragment).refreshView();
        }else{
            for(MediaFile file:photoList){
                if(file.flag == 1)
                    file.select = select;
            }
            ((LocalPhotoFragment)photoFragment).refreshView();
        }
    }

    /**
     * Runs after the photo scan, share and delete. INVISIBLE keeps the button's layout space, and
     * the button is hidden only when both lists are empty.
     */
    public void hideEditButton(){
        if (videoList.size() == 0 && photoList.size() == 0) {
            edit_btn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Header entries are ignored. An empty list, or one holding only headers, counts as all
     * selected, so the label then reads "deselect all".
     */
    public void checkSelectedStatus() {
        boolean isAllSelected = true;

        if (mode == 0) {
            // Video mode
            for (MediaFile file : videoList) {
                if (file.flag == 0 && !file.select) {
                    isAllSelected = false;
                    break;
                }
            }
        } else {
            // Photo mode
            for (MediaFile file : photoList) {
                if (file.flag == 1 && !file.select) {
                    isAllSelected = false;
                    break;
                }
            }
        }

        mSelectAll = isAllSelected;
        if (mSelectAll) {
            select_btn.setText(getString(R.string.deselect_all));
        } else {
            select_btn.setText(getString(R.string.select_all));
        }
    }


    /**
     * Runs on the worker thread and fills a local list, so the shared videoList is changed only on
     * the UI thread.
     */
    private void readLocalVideos(){
        final ArrayList<MediaFile> localVideoList = new ArrayList<>();

        try {
            File videoDir = new File(CCKitUnit.VIDEO_DIR);
            // File.list returns null when the directory is missing or cannot be read. The empty
            // local list is still published and the dialog still dismissed.
            String[] videoNameArray = videoDir.list();
            if (videoNameArray != null) {
                MediaFile file;
                String thumbPath = null;
                StringBuilder date = new StringBuilder();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 8 decodes at one eighth of the width and height, which is 1/64
                // of the pixels, enough for a list thumbnail.
                options.inPurgeable = true;
                options.inSampleSize = 8;
                String ending;
                for(String name: videoNameArray){
                    // Takes the last four characters, or the whole name when it is shorter. For
                    // example "clip.ts" yields "p.ts", which still contains ".ts".
                    ending = name.substring(Math.max(0, name.length() - 4));
                    if (ending.contains(".MOV") || ending.contains(".MP4") || ending.contains(".TS")|| ending.contains(".ts") || ending.contains(".mp4")) {
                        file = new MediaFile();
                        file.name = name;
                        file.path = videoDir.getAbsolutePath() + File.separator + name;
                        file.flag = 0;
                        CCLog.i("readLocalVideos name:"+file.name);

                        // The first eight characters are formatted as YYYY/MM/DD. Names containing
                        // F or R are read with one extra character at index 8, so the time comes
                        // from indices 9–14; other names take the time from 8–13. Names shorter
                        // than 13 characters get no date or time.
                        if (name.length() >= 13) {
                            date.delete(0, date.length());
                            if (file.name.contains("F") || file.name.contains("R")) {
                                date.append(name.substring(0, 4));
                                date.append("/");
                                date.append(name.substring(4, 6));
                                date.append("/");
                                date.append(name.substring(6, 8));
                                file.date = date.toString();
                                file.time = name.substring(9, 11) + ":" + name.substring(11, 13) + ":" + name.substring(13, 15);
                            }else{
                                date.append(name.substring(0, 4));
                                date.append("/");
                                date.append(name.substring(4, 6));
                                date.append("/");
                                date.append(name.substring(6, 8));
                                file.date = date.toString();
                                file.time = name.substring(8, 10) + ":" + name.substring(10, 12) + ":" + name.substring(12, 14);
                            }
                        }else {
                            CCLog.e("************get video date length error************");
                        }
                        // The thumbnail is expected next to the video with the same name and a
                        // .jpg extension. decodeFile returns null when it is missing, which leaves
                        // bitmap null.
                        if (name.contains(".MOV"))
                            thumbPath = file.path.replace(".MOV", ".jpg");
                        else if (file.name.contains(".MP4"))
                            thumbPath = file.path.replace(".MP4", ".jpg");
                        else if (file.name.contains(".TS"))
                            thumbPath = file.path.replace(".TS", ".jpg");
                        else if (file.name.contains(".ts"))
                            thumbPath = file.path.replace(".ts", ".jpg");
                        else if (file.name.contains(".mp4"))
                            thumbPath = file.path.replace(".mp4", ".jpg");
                        // thumbPath is declared outside the loop, so it carries its last value
                        // into each later iteration.
                        file.bitmap = BitmapFactory.decodeFile(thumbPath,options);
                        localVideoList.add(file);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Descending name order puts entries whose names start with later date digits first and
        // keeps equal dates next to each other. updateListData relies on this to emit one header
        // per date.
        Collections.sort(localVideoList, new Comparator<MediaFile>() {
            @Override
            public int compare(MediaFile o1, MediaFile o2) {
                return o2.name.compareTo(o1.name);
            }
        });
        // Posted from the worker thread, so this runs on the main looper before the photo result,
        // which is posted later from the same thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoList.clear();
                videoList.addAll(updateListData(localVideoList));
                ((LocalVideoFragment)videoFragment).refreshView();
                progressDialog.dismiss();

                // Metadata extraction starts only after the shared list is filled, because
                // getThumbnailDurationOfVideo reads videoList directly. It runs on its own thread,
                // so the dialog does not wait for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getThumbnailDurationOfVideo();
                        } catch (Exception e) {
                            e.printStackTrace();
                            CCLog.e("视频已损坏");
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Walks the shared videoList, skips headers and files that no longer exist, and fills in size,
     * duration and resolution for each video. After each video it posts a refresh of just that
     * row. Its index matches the fragment's because both use the same list.
     */
    private void getThumbnailDurationOfVideo() {
        DecimalFormat df = new DecimalFormat("0.00");
        CCLog.i("readLocalVideo size:" + videoList.size());
        MediaFile file;
        for (int i = 0; i < videoList.size(); i++) {
            file = videoList.get(i);

            CCLog.i("readLocalVideo flag:" + file.flag);
            if (file.flag == 0) {

                File videoFile = new File(file.path);

                if (videoFile.exists()) {

                    //文件大小
                    file.size = videoFile.length() * 1.0f / 1024 / 1024;
                    // The byte count is divided by 1024 twice. For 5,242,880 bytes size is 5.0 and
                    // sizeFormat is "5.00 MB"; 524,288 bytes gives "0.50 MB" because the pattern
                    // keeps one integer digit and two decimals.
                    file.sizeFormat = df.format(file.size) + " MB";

                    // 1.获得媒体文件对象，加载本地视频
                    Uri videoUri = Uri.fromFile(videoFile);
                    // 2.获得视频获取工具类
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    // The finally block releases the retriever even when setDataSource throws. The
                    // exception then reaches the catch around this method's caller and ends the
                    // loop, so later videos keep no metadata.
                    try {
                        // 3.加载视频
                        mmr.setDataSource(LocalActivity.this, videoUri);

                        // 4.获取时长
                        String durationMs = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        CCLog.i("getDuration:" + durationMs);
                        // The duration metadata is a millisecond count in string form and is
                        // turned into mm:ss here.
                        file.duration = formatTime(durationMs);

                        //视频宽 x 视频高
                        file.resolution = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + "x" + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    } finally {
                        //5.释放
                        try {
                            // release is declared to throw IOException; it is rethrown unchecked
                            // so the caller's catch handles it.
                            mmr.release();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    // The anonymous Runnable can capture only an effectively final copy of the
                    // loop index.
                    final int finalI = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((LocalVideoFragment) videoFragment).refreshView(finalI);
                        }
                    });
                }
            }
        }
    }

    /**
     * Unlike the video scan, names are sorted descending before the entries are built, which gives
     * the same newest-first order and groups equal dates together. Arrays.asList wraps the array,
     * so sorting it in place works.
     */
    private void readLocalPhotos(){
        ArrayList<MediaFile> localPhotoList = new ArrayList<>();
        File photoDir = new File(CCKitUnit.PHOTO_DIR);
        String[] photoNameArray = photoDir.list();
        List<String> photoNameList;
        if (photoNameArray != null) {
            photoNameList = Arrays.asList(photoNameArray);
            Collections.sort(photoNameList, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o2.compareTo(o1);
                }
            });

            MediaFile file;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inJustDecodeBounds = false;
            options.inSampleSize = 8;

            StringBuilder date = new StringBuilder();
            String ending;
            for (String name : photoNameList) {
                // Keeps names whose last four characters contain a JPG or PNG extension in either
                // case.
                ending = name.substring(Math.max(0, name.length() - 4));
                if (ending.contains(".JPG")||ending.contains(".jpg")||ending.contains(".PNG")||ending.contains(".png")) {
                    file = new MediaFile();
                    file.name = name;
                    file.path = photoDir.getAbsolutePath() + File.separator + name;
                    file.flag = 1;

                    // Time is parsed only from names of at least 17 characters. The F and R
                    // branches use the same offsets (9–14); other names use 8–13.
                    if (name.length() >= 17){
                        if (file.name.contains("F")){
                            file.time = name.substring(9, 11) + ":" + name.substring(11, 13) + ":" + name.substring(13,15);}
                        else if (file.name.contains("R")){
                            file.time = name.substring(9, 11) + ":" + name.substring(11, 13) + ":" + name.substring(13,15);}
                        else{
                            file.time = name.substring(8, 10) + ":" + name.substring(10, 12) + ":" + name.substring(12,14);}
                        CCLog.i("file.time ==" + file.time);
                    }
                    else
                        CCLog.e("本地图片时间获取错误！！！");
                    // Bitmap and date are set only when the file exists. The entry is still added
                    // otherwise, with a null date, and updateListData then groups it under a
                    // header with a null date.
                    if(new File(file.path).exists()) {
                        file.bitmap = BitmapFactory.decodeFile(file.path, options);
                        //获取图片拍摄日期
                        if (name.length() >= 9) {
                            date.delete(0, date.length());
                            if (file.name.contains("F") || file.name.contains("R")) {
                                date.append(name.substring(0, 4));
                                date.append("/");
                                date.append(name.substring(4, 6));
                                date.append("/");
                                date.append(name.substring(6, 8));
                                file.date = date.toString();
                            } else {
                                date.append(name.substring(0, 4));
                                date.append("/");
                                date.append(name.substring(4, 6));
                                date.append("/");
                                date.append(name.substring(6, 8));
                                file.date = date.toString();
                            }
                        } else {
                            CCLog.e("************get photo date length error************");
                        }
                    }
                    localPhotoList.add(file);
                }
            }
        }
        // Runs after the video result has been applied, because both posts come from the same
        // worker thread in order. hideEditButton therefore sees both lists fully loaded.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                photoList.clear();
                photoList.addAll(updateListData(localPhotoList));
                ((LocalPhotoFragment)photoFragment).refreshView();
                hideEditButton();
            }
        });
    }

    /**
     * Turns a millisecond string into mm:ss without capping minutes: "3725000" gives 3725 s, which
     * is 62 min 5 s, so "62:05". A null or non-numeric input makes Long.valueOf throw, and the
     * method returns "".
     */
    private String formatTime(String timeMs) {
        try {
            long totalSeconds = Long.valueOf(timeMs) / 1000;
            long minutes = totalSeconds / 60;
            long seconds = totalSeconds % 60;
            return String.format("%1$02d:%2$02d", minutes, seconds);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * Inserts a header entry (flag 5, date only) before the first item and before every item whose
     * date differs from the previous one; Objects.equals also matches two null dates. Dates A, A,
     * B give [hA, a1, a2, hB, b1], so 3 entries become 5. Empty input gives an empty list. Equal
     * dates that are not adjacent get separate headers.
     */
    public ArrayList<MediaFile> updateListData(ArrayList<MediaFile> originalList){
        ArrayList<MediaFile> newList = new ArrayList<>();
        CCLog.i("local original len:"+originalList.size());
        MediaFile dateFile=null;
        MediaFile mediaFile;
        for(int i=0;i<originalList.size();i++){
            mediaFile = originalList.get(i);
            if(dateFile==null){
                dateFile = new MediaFile();
                dateFile.date = mediaFile.date;
                dateFile.flag = 5;
                CCLog.i("Local add date:"+dateFile.date);
                newList.add(dateFile);
            }else{
                if(!Objects.equals(dateFile.date, mediaFile.date)){
                    dateFile = new MediaFile();
                    dateFile.date = mediaFile.date;
                    dateFile.flag = 5;
                    CCLog.i("Local add date:"+dateFile.date);
                    newList.add(dateFile);
                }
            }
            newList.add(mediaFile);
        }
        CCLog.i("local new len:"+newList.size());
        return newList;
    }

    public void deleteFiles(){
        // Without any selection, only a notice is shown and nothing is deleted.
        if(isEdit && mode == 0){  //视频模式
            boolean flagSelect=false;
            for (MediaFile file:videoList) {
                if(file.select){
                    flagSelect=true;
                    break;
                }
            }
            if(!flagSelect){
                CustomAlertDialog alertDialog = new CustomAlertDialog(this, getString(R.string.want_del_video));
                alertDialog.show();
                return;
            }
            // Only the right (OK) button deletes; the left button just closes the dialog.
            CustomAlertDialog alertDialog = new CustomAlertDialog(this, null, getString(R.string.del_video_confirm), getString(R.string.cancel), getString(R.string.ok));
            alertDialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                @Override
                public void rightClick(DialogInterface dialog) {
                    // Removes selected entries in place and tells the fragment each removed index.
                    // The list always starts with a header that is never selected, so a selected
                    // item sits at i ≥ 1 and before ≥ 0. For [h, a] with a selected: a is removed,
                    // h is now last and also removed, i becomes -1, and the loop ends. For [h1, a,
                    // h2, b]: a is removed, then h1 because it now sits right before h2, and the
                    // scan resumes at index 0.
                    for(int i=0;i<videoList.size();i++){
                        MediaFile file=videoList.get(i);
                        if(file.select){
                            videoList.remove(i);
                            ((LocalVideoFragment)videoFragment).refreshViewWithDelete(i);
                            // The matching .jpg thumbnail is removed only for names containing
                            // ".ts".
                            if (file.name.contains(".ts")){
                                String thumbPath = CCKitUnit.VIDEO_DIR + File.separator + file.name.replace(".ts", ".jpg");
                                File thumbFile = new File(thumbPath);
                                thumbFile.delete();
                            }
                            // The result of delete is ignored, so the entry leaves the list even
                            // if the file stays on disk.
                            new File(CCKitUnit.VIDEO_DIR,file.name).delete();
                            int before=i-1;
                            if(before == videoList.size()-1 && videoList.get(before).flag == 5){
                                videoList.remove(before);
                                ((LocalVideoFragment)videoFragment).refreshViewWithDelete(before);
                                i-=2;
                            }else if(videoList.get(before).flag == 5 && videoList.get(i).flag == 5){
                                videoList.remove(before);
                                ((LocalVideoFragment)videoFragment).refreshViewWithDelete(before);
                                i-=2;
                            }else{
                                // Moves i back one so the loop's increment looks again at the
                                // index the removed item held.
                                i=before;
                            }
                        }
                    }
                    // isEdit is true here, so this click leaves edit mode, clears selections and
                    // restores the buttons. hideEditButton then hides edit if both lists are now
                    // empty.
                    edit_btn.performClick();
                    hideEditButton();
                }

                @Override
                public void leftClick(DialogInterface dialog) {
                }
            });
            alertDialog.show();
        }else if(isEdit && mode == 1){  //图片模式
            boolean flagSelect = false;
            for (MediaFile file : photoList) {
                if (file.select) {
                    flagSelect=true;
                    break;
                }
            }
            if(!flagSelect){
                CustomAlertDialog alertDialog = new CustomAlertDialog(this, getString(R.string.want_del_photo));
                alertDialog.show();
                return;
            }
            CustomAlertDialog alertDialog = new CustomAlertDialog(this, null, getString(R.string.del_photo_confirm), getString(R.string.cancel), getString(R.string.ok));
            alertDialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                @Override
                public void rightClick(DialogInterface dialog) {
                    for(int i=0;i<photoList.size();i++){
                        MediaFile file=photoList.get(i);
                        if(file.select){
                            photoList.remove(i);
                            ((LocalPhotoFragment)photoFragment).refreshViewWithDelete(i);
                            new File(CCKitUnit.PHOTO_DIR,file.name).delete();
                            int before=i-1;
                            if(before == photoList.size()-1 && photoList.get(before).flag == 5){
                                photoList.remove(before);
                                ((LocalPhotoFragment)photoFragment).refreshViewWithDelete(before);
                                i-=2;
                            }else if(photoList.get(before).flag == 5 && photoList.get(i).flag == 5){
                                photoList.remove(before);
                                ((LocalPhotoFragment)photoFragment).refreshViewWithDelete(before);
                                i-=2;
                            }else{
                                i=before;
                            }
                        }
                    }
                    edit_btn.performClick();
                    hideEditButton();
                }

                @Override
                public void leftClick(DialogInterface dialog) {
                }
            });
            alertDialog.show();
        }
    }


    /**
     * Collects the paths of selected entries whose files still exist. Headers are never selected,
     * so they are never shared.
     */
    public void shareFiles() {
        if (isEdit && mode == 0) {
            boolean flagSelect = false;
            for (MediaFile file : videoList) {
                if (file.select) {
                    flagSelect = true;
                    break;
                }
            }
            if (!flagSelect) {
                CustomAlertDialog alertDialog = new CustomAlertDialog(this, getString(R.string.want_share_video));
                alertDialog.show();
                return;
            }
            ArrayList<String> selectedFiles = new ArrayList<String>();
            for (int i = 0; i < videoList.size(); i++) {
                MediaFile file = videoList.get(i);
                if (file.select && new File(file.path).exists()) {
                    selectedFiles.add(file.path);
                }
            }
            // Two or more videos use the multi-file share and one uses the single-file share. If
            // none of the selected files exist, no share call is made.
            if (selectedFiles.size() > 1) {
                ImageAndVideoShare.shareVideos(this, "video", "share", "video share", selectedFiles, "video/*");
            } else if (selectedFiles.size() == 1) {
                ImageAndVideoShare.shareVideo(this, "video", "share", "video share", selectedFiles.get(0), "video/*");
            }
            edit_btn.performClick();
            hideEditButton();
        } else if (isEdit && mode == 1) {
            boolean flagSelect = false;
            for (MediaFile file : photoList) {
                if (file.select) {
                    flagSelect = true;
                    break;
                }
            }
            if (!flagSelect) {
                CustomAlertDialog alertDialog = new CustomAlertDialog(this, getString(R.string.want_share_photo));
                alertDialog.show();
                return;
            }
            ArrayList<String> selectedFiles = new ArrayList<String>();
            for (int i = 0; i < photoList.size(); i++) {
                MediaFile file = photoList.get(i);
                if (file.select && new File(file.path).exists()) {
                    selectedFiles.add(file.path);
                }
            }
            // Photos always go through the multi-image share, even for a single path or an empty
            // list.
            ImageAndVideoShare.shareImages(this, "image", "share", "photo share", selectedFiles, "image/*");
            // Edit mode is left right after the share call, whether or not sharing happened.
            edit_btn.performClick();
            hideEditButton();
        }
    }

}
