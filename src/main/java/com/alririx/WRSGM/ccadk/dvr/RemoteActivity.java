/*
 * Screen for browsing the files stored on a connected DVR, with a video tab and a photo tab, and
 * for downloading or deleting the files the user selects. onCreate picks the first listing request
 * from the fw_version extra. Every string reply goes to onResponseListener, which parses the XML,
 * sorts it, inserts date header rows through updateListData and fills videoList or photoList, the
 * lists the two fragments draw. Paged replies keep the full sorted listing in allVideoList or
 * allPhotoList, and the loadMore methods append later pages from it. Downloads run on a
 * DownloadThread that reports through DownloadHandler to a progress dialog.
 */
package com.alririx.WRSGM.ccadk.dvr;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alririx.WRSGM.CCkit.cckit.CCKit;
import com.alririx.WRSGM.CCkit.cckit.CCKitUnit;
import com.alririx.WRSGM.CCkit.custom.CustomAlertDialog;
import com.alririx.WRSGM.CCkit.custom.CustomProgressDialog;
import com.alririx.WRSGM.CCkit.custom.CustomProgressbarDialog;
import com.alririx.WRSGM.CCkit.model.MediaFile;
import com.alririx.WRSGM.CCkit.model.ParseResult;
import com.alririx.WRSGM.CCkit.util.CCLog;
import com.alririx.WRSGM.CCkit.util.LocalUtil;
import com.alririx.WRSGM.CCkit.util.XmlPullParseUtil;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.ccadk.util.DownloadThread;
import com.alririx.WRSGM.ccadk.util.SendRequest;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.alririx.WRSGM.common.wheelview.WheelTextAdapter;
import com.alririx.WRSGM.common.wheelview.WheelView;
import com.alririx.WRSGM.module.recording.ui.RecVideoPlayer;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Browses, downloads and deletes the files stored on the DVR
 */
public class RemoteActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int REQUEST_CODE_PLAYBACK = 0;
    /**
     * Request code whose result onActivityResult handles: a RESULT_OK carrying a "pos" extra
     * deletes that photo on the DVR and removes it from the list.
     */
    public static final int REQUEST_CODE_DISPLAY = 1;
    public static final int RESULT_CODE_VIDEO_DELETE = 2;
    /**
     * Both fragments are added to the same container once; tab switches only hide and show them,
     * so each keeps its own state.
     */
    Fragment videoFragment, photoFragment;
    private FragmentManager manager;
    private Button edit_btn, select_btn, video_btn, photo_btn, cancel_btn, ok_btn;
    private LinearLayout layoutCheck, search_layout;
    private RelativeLayout bottom_layout;
    private ImageButton search_btn, back_btn, trash_btn, download_btn;
    private WheelView wheelView;
    /**
     * Rows the fragments display: date headers (flag 5) mixed with file rows (flag 0 for video, 1
     * for photo). The fragments are built on these lists, and the activity changes them in place
     * before each refresh call.
     */
    final ArrayList<MediaFile> videoList = new ArrayList<>();
    final ArrayList<MediaFile> photoList = new ArrayList<>();
    /**
     * Whole sorted listing from the last paged reply; loadMoreVideoList and loadMorePhotoList cut
     * later pages from these.
     */
    public ArrayList<MediaFile> allVideoList = new ArrayList<>();
    public ArrayList<MediaFile> allPhotoList = new ArrayList<>();
    /**
     * Wheel position of the last confirmed time search, restored when the search panel reopens.
     */
    private int currentIndex = 0;
    /**
     * 1 means the photo tab; selection, edit, download and delete all act on the list of the
     * current mode.
     */
    private int mode = 0;//0 video

    private DownloadHandler mHandler;
    /**
     * Message codes handled by DownloadHandler; the progress dialog's own button posts the cancel
     * code.
     */
    public static final int HANDLE_CODE_UPDATE = 0;
    public static final int HANDLE_CODE_COMPLETED = 1;
    public static final int HANDLE_CODE_COMPLETED_SINGLE = 2;
    public static final int HANDLE_CODE_CANCEL = 3;
    public static final int HANDLE_CODE_FAILED = 4;
    public static final int HANDLE_CODE_LACK_SPACE = 5;

    private DownloadThread mDownloadThread;
    private CustomProgressbarDialog progressbarDialog;

    /**
     * Loading dialog shown in onCreate and whenever a tab or search refetches; the reply handlers
     * dismiss it, and DelayedPlayerLaunch reads it directly.
     */
    CustomProgressDialog progressDialog;
    private String todayFormat = null;
    /**
     * Reset to 0 in onResume; while it is below 2, a reply with what 1 sends the user to the
     * player instead of showing the failure dialog.
     */
    int connectCount = 0;

    /**
     * isDeleting and hasDeleted are set after each delete; mSelectAll mirrors the label on
     * select_btn.
     */
    public boolean isEdit = false, mSelectAll = false, isDeleting = false, hasDeleted = false, hasLoadAfterDelete =
            false;


    /**
     * Set once a full (3015) or time-search (8013) listing arrives. After that, refreshes use the
     * size-aware variant and the video tab no longer refetches.
     */
    boolean hasSearchAll = false;
    private boolean isFirstTimeLoad = true;
    /**
     * Cleared when a listing contains an end marker row (flag -1), or before a search replaces
     * both lists.
     */
    public boolean hasMoreVideos = true, hasMorePhotos = true;
    /**
     * isLoadingMore is for photos and isVideoLoadingMore for videos; each turns true when no
     * further page can be appended.
     */
    public boolean isLoadingMore = false, isVideoLoadingMore = false;

    /**
     * Firmware code from the fw_version extra. 225 is used when the extra is missing, and that
     * value selects the paged video listing.
     */
    private int fw_code = 225;
    /**
     * Start at 1 because page 0 is filled by the first listing reply.
     */
    private int video_page_index = 1, photo_page_index = 1;

    int videoPageCount = 1, photoPageCount = 1;

    /**
     * Page sizes read from preferences in onCreate, defaulting to 10 videos and 20 photos.
     */
    int video_count, photo_count;

    /**
     * what codes for the switch, video-list and photo-list replies; onSucceed branches on them.
     */
    private final int REQUEST_CODE_LIVEVIEW = 10, REQUEST_CODE_VIDEO = 11, REQUEST_CODE_PHOTO = 12;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_activity_remote);

        CCLog.i("RemoteActivity onCreate");

        video_count = PreferenceUtil.getInt("video_number",10);
        photo_count = PreferenceUtil.getInt("photo_number",20);

        bottom_layout = findViewById(R.id.bottom_layout);
        // The bottom bar appears only in edit mode.
        bottom_layout.setVisibility(View.GONE);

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

        layoutCheck = findViewById(R.id.layout_check);

        search_btn = findViewById(R.id.search_btn);
        search_btn.setOnClickListener(this);

        download_btn = findViewById(R.id.download_btn);
        download_btn.setOnClickListener(this);

        trash_btn = findViewById(R.id.trash_btn);
        trash_btn.setOnClickListener(this);

        search_layout = findViewById(R.id.search_layout);
        cancel_btn = findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(this);
        ok_btn = findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(this);

        wheelView = findViewById(R.id.wheelView);
        String[] stringArray = getResources().getStringArray(R.array.array_time_search);
        WheelTextAdapter adapter = new WheelTextAdapter(this, stringArray);

        wheelView.setViewAdapter(adapter);

        // The fragments are built on videoList and photoList, which the reply handlers fill later.
        videoFragment = new RemoteVideoFragment(videoList);
        photoFragment = new RemotePhotoFragment(photoList);

        manager = getFragmentManager();
        // Both fragments go into one container with photos hidden, which matches the starting mode
        // 0.
        manager.beginTransaction().add(R.id.container, videoFragment).add(R.id.container, photoFragment).hide
                (photoFragment).commit();

        // Created on the UI thread, so download progress messages are handled there.
        mHandler = new DownloadHandler(this);

        progressDialog = new CustomProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Shown before the first request; each reply branch dismisses it.
        progressDialog.show();
        long time = System.currentTimeMillis();
        // updateListData compares row dates with this string by exact equality to set isToday, so
        // rows must use the same slash format to match.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        todayFormat = df.format(new Date(time));
        CCLog.i("todayFormat:" + todayFormat);
        // Routing by firmware. 224 and any higher code, including the default 225, request the
        // paged video listing, which replies as what 11. 217 sends an 8013 request through
        // SendRequest. Any other lower code builds the 8013 request directly with custom=1 and
        // cmd=8013. Both 8013 paths ask for the range "0-<now in seconds>", and that reply fills
        // both lists at once.
        fw_code = getIntent().getIntExtra("fw_version", 225);
        if (fw_code == 224) {
            getRemoteVideoList();
        } else if (fw_code == 217) {
            String str = "0-" + System.currentTimeMillis() / 1000;
            SendRequest.sendRequestWithStr(8013, 8013, str, onResponseListener);
        } else {
            if (fw_code > 224) {
                getRemoteVideoList();
            } else {
                String str = "0-" + System.currentTimeMillis() / 1000;
                Request request = CCKit.getInstance().createRequest("http://192.168.1.254/?");
                request.add("custom", "1").add("cmd", 8013).add("str", str);
                CCKit.getInstance().addRequest(8013, request, onResponseListener);
            }
        }

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Screen-dim wake lock held for the activity's life and released in onDestroy.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "cn");
        wakeLock.acquire();
    }

    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the count that the what-1 check in onSucceed compares against 2.
        connectCount = 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and routed through backToLiveView, which cancels pending requests
        // before opening the player; returning false skips the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToLiveView();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {


        int id = view.getId();

            // Acts only when switching from photos. A refetch happens only on firmware 224 and
            // only before any full or time search. The reply handler merges its rows after the
            // current videoList contents, so the list is emptied and redrawn right after the
            // request is sent.
            if (id == R.id.video_btn) {
                if( mode == 1 ){
                    mode = 0;
                    video_btn.setBackgroundResource(R.drawable.cc_bg_video_pressed);
                    video_btn.setTextColor(getResources().getColor(R.color.color_theme));
                    photo_btn.setBackgroundResource(R.drawable.cc_bg_photo_normal);
                    photo_btn.setTextColor(getResources().getColor(R.color.color_txt_white));
                    manager.beginTransaction().hide(photoFragment).show(videoFragment).commit();
                    if (!hasSearchAll&&fw_code == 224) {
                        progressDialog.show();
                        hasMoreVideos = true;
                        getRemoteVideoList();
                        videoList.clear();
                        ((RemoteVideoFragment) videoFragment).refreshView();
                    }
                }

            } else if (id == R.id.photo_btn) {

                // Photos are fetched when the tab opens with an empty photo list; otherwise the
                // existing rows are just shown.
                if (mode == 0) {
                    mode = 1;
                    video_btn.setBackgroundResource(R.drawable.cc_bg_video_normal);
                    video_btn.setTextColor(getResources().getColor(R.color.color_txt_white));
                    photo_btn.setBackgroundResource(R.drawable.cc_bg_photo_pressed);
                    photo_btn.setTextColor(getResources().getColor(R.color.color_theme));
                    manager.beginTransaction().show(photoFragment).hide(videoFragment).commit();
                    if (photoList.isEmpty()) {
                        progressDialog.show();
                        hasMorePhotos = true;
                        getRemotePhotoList();
                        photoList.clear();
                        ((RemotePhotoFragment) photoFragment).refreshView();
                    }
                }

            } else if (id == R.id.select_btn) {

                // Toggles selection of every file row in the current list; updateView skips the
                // headers.
                mSelectAll = !mSelectAll;
                if (mSelectAll) {
                    select_btn.setText(getString(R.string.deselect_all));
                    updateView(true);
                } else {
                    select_btn.setText(getString(R.string.select_all));
                    updateView(false);
                }
            } else if (id == R.id.edit_btn) {

                // Entering edit mode locks the tabs, swaps search for download and trash, and
                // shows select-all only if the current list has rows. Leaving reverses this,
                // clears every selection and restores the tab colours. The delete handlers and
                // DownloadHandler call performClick on this button to leave edit mode.
                isEdit = !isEdit;
                if (isEdit) {
                    bottom_layout.setVisibility(View.VISIBLE);
                    layoutCheck.setBackgroundResource(R.drawable.cc_bg_layout_segment_unable);
                    edit_btn.setText(getString(R.string.cancel));
                    back_btn.setVisibility(View.GONE);

                    if (mode == 0) {
                        if (videoList.size() > 0) {
                            select_btn.setText(getString(R.string.select_all));
                            select_btn.setVisibility(View.VISIBLE);
                        } else {
                            if (select_btn.isShown()) {
                                select_btn.setVisibility(View.GONE);
                            }
                        }
                    } else if (mode == 1) {
                        if (photoList.size() > 0) {
                            select_btn.setText(getString(R.string.select_all));
                            select_btn.setVisibility(View.VISIBLE);
                        } else {
                            if (select_btn.isShown()) {
                                select_btn.setVisibility(View.GONE);
                            }
                        }
                    }

                    search_btn.setVisibility(View.GONE);
                    download_btn.setVisibility(View.VISIBLE);
                    trash_btn.setVisibility(View.VISIBLE);
                    video_btn.setEnabled(false);
                    photo_btn.setEnabled(false);

                } else {
                    bottom_layout.setVisibility(View.GONE);
                    layoutCheck.setBackgroundResource(R.drawable.cc_bg_layout_segment);
                    edit_btn.setText(getString(R.string.edit));
                    select_btn.setVisibility(View.GONE);
                    back_btn.setVisibility(View.VISIBLE);
                    search_btn.setVisibility(View.VISIBLE);
                    download_btn.setVisibility(View.GONE);
                    trash_btn.setVisibility(View.GONE);
                    video_btn.setEnabled(true);
                    photo_btn.setEnabled(true);
                    this.updateView(false);
                    mSelectAll = false;
                    if (mode == 0) {
                        photo_btn.setTextColor(getResources().getColor(R.color.color_txt_white));
                        video_btn.setTextColor(getResources().getColor(R.color.color_theme));
                    } else if (mode == 1) {
                        photo_btn.setTextColor(getResources().getColor(R.color.color_theme));
                        video_btn.setTextColor(getResources().getColor(R.color.color_txt_white));
                    }
                }

            } else if (id == R.id.search_btn) {
                // Opens the time picker on the last confirmed choice.
                search_layout.setVisibility(View.VISIBLE);
                wheelView.setCurrentItem(currentIndex);
            } else if (id == R.id.cancel_btn) {
                search_layout.setVisibility(View.GONE);
            } else if (id == R.id.ok_btn) {
                search_layout.setVisibility(View.GONE);
                CCLog.i("item:" + wheelView.getCurrentItem());
                progressDialog.setMessage(getString(R.string.processing));
                progressDialog.show();
                // Paged loading is turned off because the search reply replaces both lists in
                // full.
                hasMoreVideos = false;
                hasMorePhotos = false;
                currentIndex = wheelView.getCurrentItem();
                searchRemoteByTime(currentIndex);
            } else if (id == R.id.download_btn) {
                downloadFiles();
            } else if (id == R.id.trash_btn) {
                deleteFiles();
            } else if (id == R.id.back_btn) {
                backToLiveView();
            }
    }


    /**
     * Sets select on every non-header row of the current list (headers have flag 5). It then
     * redraws with the size-aware refresh after a search, or the plain one otherwise.
     */
    private void updateView(boolean select) {
        if (mode == 0) {
            for (MediaFile mediaFile : videoList) {
                if (mediaFile.flag != 5)
                    mediaFile.select = select;
            }
            if (hasSearchAll) {
                ((RemoteVideoFragment) videoFragment).refreshViewWithSize();
            } else {
                ((RemoteVideoFragment) videoFragment).refreshView();
            }

        } else {
            for (MediaFile mediaFile : photoList) {
                if (mediaFile.flag != 5)
                    mediaFile.select = select;
            }
            if (hasSearchAll) {
                ((RemotePhotoFragment) photoFragment).refreshViewWithSize();
            } else {
                ((RemotePhotoFragment) photoFragment).refreshView();
            }
        }
    }


    /**
     * Hides the edit button only when both lists are empty; INVISIBLE keeps its space in the
     * layout. It also redraws the current tab, so callers use it as the final refresh after a list
     * change.
     */
    public void hideEditButton() {
        if (videoList.size() == 0 && photoList.size() == 0) {
            edit_btn.setVisibility(View.INVISIBLE);
        } else {
            edit_btn.setVisibility(View.VISIBLE);
        }
        if (mode == 0) {
            if (hasSearchAll) {
                ((RemoteVideoFragment) videoFragment).refreshViewWithSize();
            } else {
                ((RemoteVideoFragment) videoFragment).refreshView();
            }
        } else {
            if (hasSearchAll) {
                ((RemotePhotoFragment) photoFragment).refreshViewWithSize();
            } else {
                ((RemotePhotoFragment) photoFragment).refreshView();
            }

        }
    }


    /**
     * Decides the select-all label from the current list. The result is false exactly when some
     * file row (flag 0 for videos, 1 for photos) is unselected, because the loop breaks on the
     * first such row. An empty list, or one that holds only headers, leaves it true and shows the
     * deselect label.
     */
    public void checkSelectedStatus() {
        boolean hasAllSelect = true;
        if (mode == 0) {
            for (MediaFile mediaFile : videoList) {
                if (mediaFile.flag == 0 && !mediaFile.select) {
                    hasAllSelect = false;
                    break;
                } else {
                    hasAllSelect = true;
                }
            }

        } else {
            for (MediaFile mediaFile : photoList) {
                if (mediaFile.flag == 1 && !mediaFile.select) {
                    hasAllSelect = false;
                    break;
                } else {
                    hasAllSelect = true;
                }
            }
        }

        if (hasAllSelect) {
            mSelectAll = true;
            select_btn.setText(getString(R.string.deselect_all));
        } else {
            mSelectAll = false;
            select_btn.setText(getString(R.string.select_all));
        }
    }

    /**
     * Shows the pull-to-load hint at most once per activity instance.
     */
    private void canLoadMoreWhenUpPull() {

        if (isFirstTimeLoad) {
            isFirstTimeLoad = false;
            Toast.makeText(this, getString(R.string.load_more_pull), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The DVR is told to delete the file (command 4003), the row is removed, and any date
        // header left with no files is removed too. That happens when the deleted row was last and
        // a header precedes it, or when a header now sits both before the index and at it.
        // Example: deleting index 1 from [H1, p1, H2, p2] gives [H1, H2, p2]; both neighbours are
        // headers, so H1 goes, leaving [H2, p2]. The index must be at least 1, because
        // updateListData puts a header before the first file row.
        if (requestCode == REQUEST_CODE_DISPLAY && resultCode == RESULT_OK) {
            int selection = data.getIntExtra("pos", 0);
            MediaFile mediaFile = photoList.get(selection);
            isDeleting = true;
            SendRequest.remoteFileControl(4003, mediaFile.fPath, 4003, onResponseListener);
            photoList.remove(selection);
            ((RemotePhotoFragment) photoFragment).refreshViewWithDelete(selection);
            int frontPos = selection - 1;
            int largePos = photoList.size() - 1;
            if (largePos == frontPos && photoList.get(frontPos).flag == 5) {
                photoList.remove(frontPos);
                ((RemotePhotoFragment) photoFragment).refreshViewWithDelete(frontPos);
            } else {
                if (photoList.get(frontPos).flag == 5 && photoList.get(selection).flag ==
                        5) {
                    photoList.remove(frontPos);
                    ((RemotePhotoFragment) photoFragment).refreshViewWithDelete(frontPos);
                }
            }

        }

    }

    @Override
    protected void onDestroy() {
        // Stops any CCKit download and releases the wake lock taken in onCreate.
        super.onDestroy();
        dismissProgressBar();
        CCKit.getInstance().stopDownload();
        wakeLock.release();
    }

    /**
     * The field is cleared only when the dialog was showing; a dialog that exists but is hidden
     * stays referenced.
     */
    private void dismissProgressBar() {

        if (progressbarDialog != null) {
            if (progressbarDialog.isShowing()) {
                progressbarDialog.dismiss();
                progressbarDialog = null;
            }
        }
    }

    /**
     * Inserts a date title before each new date and fills in the item fields
     */
    public ArrayList<MediaFile> updateListData(int type, ArrayList<MediaFile> remoteList) {
        // Builds a new list, but the input rows themselves are changed in place and reused in it.
        ArrayList<MediaFile> list = new ArrayList<>();
        CCLog.i("remote original len:" + remoteList.size());
        MediaFile dateFile = null;
        if (type == 0) {
            for (int i = 0; i < remoteList.size(); i++) {
                MediaFile mediaFile = remoteList.get(i);
                // A flag -1 row marks the end of the listing: it clears hasMoreVideos and is
                // dropped. Existing headers (flag 5) are dropped too, so a list that already has
                // headers can be fed back in and get them rebuilt without duplicates.
                if (mediaFile.flag == -1) {
                    hasMoreVideos = false;
                } else if (mediaFile.flag != 5) {
                    // A header goes in before the first row and whenever the date differs from the
                    // previous header's date, so headers follow runs of equal dates in input
                    // order. For example, dates A, A, B give [H(A), f1, f2, H(B), f3]. Only the
                    // first header is checked against today.
                    if (dateFile == null) {
                        dateFile = new MediaFile();
                        dateFile.date = mediaFile.date;
                        if (mediaFile.date.equals(todayFormat)) {
                            dateFile.isToday = true;
                        }
                        dateFile.flag = 5;
                        CCLog.i("1 Remote Video: add date:" + dateFile.date);
                        list.add(dateFile);
                    } else if (!dateFile.date.equals(mediaFile.date)) {
                        dateFile = new MediaFile();
                        dateFile.date = mediaFile.date;
                        dateFile.flag = 5;
                        CCLog.i("2 Remote Video: add date:" + dateFile.date);
                        list.add(dateFile);
                    }
                    CCLog.i("Remote Video fPath:" + mediaFile.fPath);
                    // Attribute "1" marks the video as locked; deleteFiles handles locked rows
                    // separately.
                    if (mediaFile.attr.equals("1")) {
                        mediaFile.lock = true;
                    }
                    // Device paths become download URLs: the A: drive prefix is swapped for the
                    // DVR's HTTP base, and backslashes become slashes.
                    mediaFile.path = mediaFile.fPath.replace("A:", "http://192.168.1.254").replace("\\", "/");
                    mediaFile.flag = 0;

                    // Times longer than 7 characters lose their last three, e.g. 12:34:56 becomes
                    // 12:34.
                    if (mediaFile.time.length() > 7) {
                        mediaFile.time = mediaFile.time.substring(0, mediaFile.time.length() - 3);
                    }
                    list.add(mediaFile);
                }
            }
        } else if (type == 1) {
            // Photo rows follow the same header rules but get flag 1, with no lock or time
            // handling.
            for (int i = 0; i < remoteList.size(); i++) {
                MediaFile mediaFile = remoteList.get(i);
                if (mediaFile.flag== -1) {
                    hasMorePhotos = false;
                } else if (mediaFile.flag != 5) {
                    if (dateFile == null) {
                        dateFile = new MediaFile();
                        dateFile.date = mediaFile.date;
                        if (mediaFile.date.equals(todayFormat)) {
                            dateFile.isToday = true;
                        }
                        dateFile.flag = 5;
                        CCLog.i("1 Remote Photo: add date:" + dateFile.date);
                        list.add(dateFile);
                    } else if (!dateFile.date.equals(mediaFile.date)) {
                        dateFile = new MediaFile();
                        dateFile.date = mediaFile.date;
                        dateFile.flag = 5;
                        CCLog.i("2 Remote Photo: add date:" + dateFile.date);
                        list.add(dateFile);
                    }

                    mediaFile.path = mediaFile.fPath.replace("A:", "http://192.168.1.254").replace("\\", "/");
                    mediaFile.flag = 1;
                    list.add(mediaFile);
                }
            }
        }

        CCLog.i("remote new len:" + list.size());
        return list;
    }

    /**
     * Shared handler for every string request. what is the request code passed when sending, and
     * onSucceed branches on it.
     */
    private OnResponseListener<String> onResponseListener = new OnResponseListener<String>() {

        @Override
        public void onStart(int what) {
            CCLog.i("onStart what:" + what);
        }

        /**
         * Handles the result of the request and closes the loading dialog
         */
        @Override
        public void onSucceed(int what, Response<String> response) {
            int responseCode = response.getHeaders().getResponseCode();// The response status code.
            // A status string with the response code and network time is formatted for the log
            // only.
            String headResult = String.format(Locale.getDefault(), "{\u54cd\u5e94\u7801:%1$d, \u8017\u65f6:%2$d\u6beb\u79d2}",
                    responseCode, response.getNetworkMillis());
            String result = response.get();
            CCLog.i("Remote onSucceed what:" + what + ", responseCode:" + responseCode + ", headResult:" + headResult +
                    ", result:\n" + result);
            // Every reply is first passed to XmlPullParseUtil.parse, whose result is not kept
            // here.
            XmlPullParseUtil.parse(result);
            CCLog.d("status:; connectCount:" + connectCount);

            // A what-1 reply while connectCount is below 2 leaves for the player and skips
            // everything below; only otherwise does the failure dialog further down appear.
            if (connectCount < 2 && what == 1) {
                changeModeToMovie();
                return;
            }
            // A 3016 reply only closes the loading dialog.
            if (what == 3016) {
                if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();//Close loading
                }
            }


            if (what == 1) {
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(RemoteActivity.this,
                        getString(R.string.switch_mode_fail));
                customAlertDialog.show();

            } else if (what == REQUEST_CODE_LIVEVIEW) {
                // The live-view switch reply is treated as a failure: loading closes and the
                // switch-failed dialog appears.
                if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();//Close loading
                }
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(RemoteActivity.this,
                        getString(R.string.switch_mode_fail));
                customAlertDialog.show();

            } else if (what == REQUEST_CODE_VIDEO) {
                // Paged video listing. The new rows are appended after the current videoList,
                // headers included, because updateListData drops the old headers and rebuilds
                // them.
                if (!isFinishing()) {
                    ParseResult parsed = XmlPullParseUtil.parseFiles(result);
                    if (parsed != null && parsed.getVideoList() != null) {
                        ArrayList<MediaFile> tempList = new ArrayList<>();
                        tempList.addAll(videoList);
                        // allVideoList is replaced by the whole reply sorted newest first.
                        // switchSequence sorts the parsed list in place, so the first page cut
                        // below is also newest first.
                        allVideoList.clear();
                        switchSequence(parsed.getVideoList());
                        allVideoList.addAll(parsed.getVideoList());
                        // The division is done on ints before the float conversion, so ceil has
                        // nothing to round: 25 rows at 10 per page give 2, and 9 rows give 0.
                        float pages = allVideoList.size() / PreferenceUtil.getInt("video_number",10);
                        videoPageCount = (int) Math.ceil(pages);

                        // The first page is the whole reply when it is shorter than video_count;
                        // otherwise it is the first video_count rows.
                        if (allVideoList.size() < video_count) {
                            tempList.addAll(parsed.getVideoList());
                        } else {
                            tempList.addAll(parsed.getVideoList().subList(0, video_count));
                        }

                        ArrayList<MediaFile> withHeaders = updateListData(0,tempList);
                        // The fragment is redrawn on the empty list before the rebuilt rows go in
                        // and the size-aware refresh runs.
                        videoList.clear();
                        ((RemoteVideoFragment) videoFragment).refreshView();
                        videoList.addAll(withHeaders);
                        ((RemoteVideoFragment) videoFragment).refreshViewWithSize();
                        getVideoThumbnail();

                    }
                    if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();//Close loading
                    }
                    hideEditButton();
                }
                // Loading more stays enabled only when the listing fills at least one page.
                if (videoPageCount > 0) {
                    isVideoLoadingMore = false;
                } else {
                    // Reached when the page count is 0, e.g. a reply of 9 rows at 10 per page;
                    // this also runs when the activity is finishing.
                    isVideoLoadingMore = true;
                }
            } else if (what == REQUEST_CODE_PHOTO) {
                // Mirrors the video branch, using allPhotoList, photo_count and the photo_number
                // preference (default 20).
                if (!isFinishing()) {
                    ParseResult parsed = XmlPullParseUtil.parseFiles(result);
                    if (parsed != null && parsed.getPhotoList() != null) {
                        ArrayList<MediaFile> tempList = new ArrayList<>();
                        tempList.addAll(photoList);
                        allPhotoList.clear();
                        switchSequence(parsed.getPhotoList());
                        allPhotoList.addAll(parsed.getPhotoList());
                        float pages = allPhotoList.size() / PreferenceUtil.getInt("photo_number",20);
                        photoPageCount = (int) Math.ceil(pages);

                        if (allPhotoList.size() < photo_count) {
                            tempList.addAll(parsed.getPhotoList());
                        } else {
                            tempList.addAll(parsed.getPhotoList().subList(0, photo_count));
                        }

                        ArrayList<MediaFile> withHeaders = updateListData(1,tempList);
                        photoList.clear();
                        ((RemotePhotoFragment) photoFragment).refreshView();
                        photoList.addAll(withHeaders);
                        ((RemotePhotoFragment) photoFragment).refreshViewWithSize();
                        getPhotoThumbnail();

                    }

                    if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();//Close loading
                    }
                    hideEditButton();
                }
                // Same rule as for videos, applied to isLoadingMore.
                if (photoPageCount > 0) {
                    isLoadingMore = false;
                } else {
                    isLoadingMore = true;
                }
            }else if (what == 3015 || what == 8013) {
                hasSearchAll = true;
                if (!isFinishing()) {
                    ArrayList<MediaFile> tempList = new ArrayList<>();
                    ParseResult parsed = XmlPullParseUtil.parseFiles(result);
                    if (parsed != null && parsed.getVideoList() != null) {
                        // Sort by name, descending
                        Collections.sort(parsed.getVideoList(), new Comparator<MediaFile>() {
                            public int compare(MediaFile o1, MediaFile o2) {

                                // Returning 1 when o2's name is greater puts larger names first,
                                // so names B and A sort as B, A.
                                if (o2.name.compareTo(o1.name) > 0) {
                                    return 1;
                                }
                                if (o2.name.compareTo(o1.name) < 0) {
                                    return -1;
                                }
                                return 0;
                            }
                        });
                        tempList = updateListData(0,parsed.getVideoList());
                    }

                    // Runs even when the reply has no video list, which leaves videoList empty.
                    videoList.clear();
                    videoList.addAll(tempList);
                    ((RemoteVideoFragment) videoFragment).refreshViewWithSize();
                    getVideoThumbnail();

                    // The photo list is sorted and rebuilt under the same check on the video list;
                    // otherwise photoList ends up empty.
                    if (parsed != null && parsed.getVideoList() != null) {
                        // Sort by name, descending
                        Collections.sort(parsed.getPhotoList(), new Comparator<MediaFile>() {
                            public int compare(MediaFile o1, MediaFile o2) {
                                if (o2.name.compareTo(o1.name) > 0) {
                                    return 1;
                                }
                                if (o2.name.compareTo(o1.name) < 0) {
                                    return -1;
                                }
                                return 0;
                            }
                        });
                        tempList =updateListData(1,parsed.getPhotoList());
                    } else {
                        tempList.clear();
                    }
                    photoList.clear();
                    photoList.addAll(tempList);
                    ((RemotePhotoFragment) photoFragment).refreshViewWithSize();

                    if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();//Close loading
                    }

                    getPhotoThumbnail();
                    hideEditButton();

                }
                // Set after any 3015 or 8013 reply, even when the activity is finishing.
                isLoadingMore = true;
            }
        }


        @Override
        public void onFailed(int what, Response<String> response) {


            // Any failure closes loading. For 3016 and 3035, messages containing "failed" or "not
            // available" are only logged.
            if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();//Close loading
            }
            Throwable exception = response.getException();
            CCLog.e("Error:" + exception.getMessage());
            CCLog.e("onResponseListener Error:" + exception.getMessage());
            if (what == 3016 || what == 3035) {
                if (exception.getMessage().contains("Failed") || exception.getMessage().contains("failed") ||
                        exception.getMessage().contains("not available")) {
                    CCLog.e("onResponseListener Error dialogToWiFiSetting");
                }
            }
        }

        @Override
        public void onFinish(int what) {
            CCLog.i("onFinish what:" + what);
        }
    };

    private OnResponseListener<Bitmap> onBitmapResponseListener = new OnResponseListener<Bitmap>() {

        @Override
        public void onStart(int what) {

        }

        @Override
        public void onSucceed(int what, Response<Bitmap> response) {

            CCLog.i("onBitmapResponseListener position:" + what + ", took time:" + response.getNetworkMillis() + ",  " +
                    "cache:" + response.isFromCache());
            // what carries the row index in photoList. The size check guards against rows removed
            // or rebuilt before the image arrives, and only that row is redrawn.
            if (what < photoList.size()) {
                photoList.get(what).bitmap = response.get();
                ((RemotePhotoFragment) photoFragment).refreshView(what);
            }
        }

        @Override
        public void onFailed(int what, Response<Bitmap> response) {
            CCLog.e("====================onBitmapResponseListener====================\n" + "error requestCode:" +
                    what);
        }

        @Override
        public void onFinish(int what) {

        }
    };

    private OnResponseListener<Bitmap> onVideoBitmapResponseListener = new OnResponseListener<Bitmap>() {

        @Override
        public void onStart(int what) {

        }

        @Override
        public void onSucceed(int what, Response<Bitmap> response) {
            CCLog.i("onVideoBitmapResponseListener position:" + what + "videoList.size()" + videoList.size() + ", took" +
                    " time:" + response.getNetworkMillis() + ",  cache:" + response.isFromCache());

            // Same index rule as the photo listener, applied to videoList.
            if (what < videoList.size()) {
                videoList.get(what).bitmap = response.get();
                ((RemoteVideoFragment) videoFragment).refreshView(what);
            }
        }

        @Override
        public void onFailed(int what, Response<Bitmap> response) {
            CCLog.e("====================onBitmapResponseListener====================\n" + "error requestCode:" +
                    what);
        }

        @Override
        public void onFinish(int what) {

        }
    };

    private void clearList(ArrayList<MediaFile> files) {

        files.clear();
    }


    /**
     * Read the cached XML file, and add the parsed data to the video list
     */
    private void readVideoCacheXML() {
        // Loads the listing cached in videolist.xml, rebuilds it with headers and replaces
        // videoList with it.
        String xmlPath = LocalUtil.createFile(this, "videolist.xml");
        ArrayList<MediaFile> movies = updateListData(0,XmlPullParseUtil.parseFiles(new File(xmlPath)).getVideoList());
        clearList(videoList);
        videoList.addAll(movies);
    }


    /**
     * Sorts the files newest first by the date in their names
     */
    final void switchSequence(List<MediaFile> movies) {
        // The pattern depends on the NowDvrType preference: 0 expects an underscore between date
        // and time digits, and any other value (default 1) expects the digits run together.
        SimpleDateFormat formatter = null;
        if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
            formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        } else {
            formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        }

        // Exchange sort: each position i is compared with every later j and swapped when its date
        // is earlier, so the newest ends up first. n names cost n(n-1)/2 comparisons, e.g. 45 for
        // 10.
        for (int i = 0; i < movies.size() - 1; i++) {
            for (int j = i + 1; j < movies.size(); j++) {
                // Fresh positions are needed because parse advances the index it is given.
                // Starting at 0, the timestamp must open the name, and any text after it, such as
                // an extension, is ignored.
                ParsePosition pos1 = new ParsePosition(0);
                ParsePosition pos2 = new ParsePosition(0);
                Date date1 = formatter.parse(movies.get(i).name, pos1);
                Date date2 = formatter.parse(movies.get(j).name, pos2);
                // A name that fails to parse is never swapped, so it keeps its position among the
                // sorted ones.
                if (date1 != null && date2 != null) {
                    if (date1.before(date2)) {
                        MediaFile movie = movies.get(i);
                        movies.set(i, movies.get(j));
                        movies.set(j, movie);
                    }
                }
            }
        }
    }

    /**
     * Get the video list
     */
    public void getRemoteVideoList() {
        // Passes start 0, the current time in milliseconds and 10 as the row count; the reply
        // comes back as what 11.
        long currentTime = System.currentTimeMillis();
        int numRows = 10;
        SendRequest.getVideos(0,currentTime,numRows,REQUEST_CODE_VIDEO,onResponseListener);

    }

    public void getRemotePhotoList() {
        // Same request as for videos, with 20 rows and what 12, so the photo branch handles the
        // reply.
        long currentTime = System.currentTimeMillis();
        int numRows = 20;
        SendRequest.getVideos(0,currentTime,numRows,REQUEST_CODE_PHOTO,onResponseListener);
    }

    @Override
    public void onBackPressed() {

        // Leaves for the recording player in video mode without cancelling pending requests,
        // unlike backToLiveView.
        Intent i = new Intent(this, RecVideoPlayer.class);
        i.putExtra("recOrPhoto", "video");
        startActivity(i);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        finish();

    }

    /**
     * Cancel pending requests and return to the player
     */

    private void backToLiveView() {
        // Pending CCKit requests are cancelled first, then the player opens and this activity
        // finishes.
        CCKit.getInstance().cancelBySign();
        changeModeToMovie();
    }

    public void changeModeToMovie() {
        // Also called from onSucceed for a what-1 reply while connectCount is below 2.
        Intent i = new Intent(this, RecVideoPlayer.class);
        i.putExtra("recOrPhoto", "video");
        startActivity(i);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        finish();
    }

    /**
     * Get all files
     */
    public void getRemoteList() {
        // The full listing returns everything, so the paging flags are cleared before the request;
        // the 3015 reply fills both lists.
        hasMorePhotos = false;
        hasMoreVideos = false;
        SendRequest.getRemoteList(3015,onResponseListener);
    }

    /**
     * Search by time
     */
    public void searchRemoteByTime(int currentIndex) {
        // Start and end are epoch seconds, and the wheel index picks how far back the start goes:
        // 0 is two years; 1 is two hours; 2 to 5 are ninety, sixty, thirty and ten minutes. Any
        // other index leaves start equal to end. Example: index 4 with now at 1000000000 s sends
        // 999998200-1000000000.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("gmt"));

        if (currentIndex == 0) {
            calendar.add(Calendar.YEAR, -2);
        } else if (currentIndex == 1) {
            calendar.add(Calendar.HOUR, -2);
        } else if (currentIndex == 2) {
            calendar.add(Calendar.MINUTE, -90);
        } else if (currentIndex == 3) {
            calendar.add(Calendar.MINUTE, -60);
        } else if (currentIndex == 4) {
            calendar.add(Calendar.MINUTE, -30);
        } else if (currentIndex == 5) {
            calendar.add(Calendar.MINUTE, -10);
        }

        long start = calendar.getTimeInMillis() / 1000;
        long end = now.getTimeInMillis() / 1000;
        String str = start + "-" + end;
        SendRequest.getRemoteFilesByTime(8013, str,8013,onResponseListener);
    }

    /**
     * Download files
     */
    public void downloadFiles() {
        // Works only in edit mode. Selected videos already saved under VIDEO_DIR by full name are
        // skipped; photos are checked under PHOTO_DIR by name. Example: three selected with two
        // already saved downloads one, all three saved shows the file-exists dialog, and none
        // selected asks the user to choose.
        if (isEdit && mode == 0) {
            boolean hasSelected = false;
            ArrayList<MediaFile> mediaFileList = new ArrayList<>();
            for (MediaFile mediaFile : videoList) {
                if (mediaFile.select) {
                    File file = new File(CCKitUnit.VIDEO_DIR, mediaFile.fullName);
                    if (!file.exists()) {
                        mediaFileList.add(mediaFile);
                    }
                    hasSelected = true;
                }
            }

            if (!hasSelected) {
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(this, getString(R.string
                                .want_download_video));
                customAlertDialog.show();
            } else if (mediaFileList.size() < 1) {
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(this, getString(R.string.file_exist));
                customAlertDialog.show();
            } else {
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(this, null, getString(R.string
                        .download_video_confirm), getString(R.string.cancel), getString(R.string.ok));
                customAlertDialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                    @Override
                    public void rightClick(DialogInterface dialog) {
                        downloadFileList(mediaFileList);
                    }

                    @Override
                    public void leftClick(DialogInterface dialog) {

                    }
                });
                customAlertDialog.show();
            }
        } else if (isEdit && mode == 1) {
            boolean hasSelected = false;
            ArrayList<MediaFile> mediaFileList = new ArrayList<>();
            for (MediaFile mediaFile : photoList) {
                if (mediaFile.select) {
                    File file = new File(CCKitUnit.PHOTO_DIR, mediaFile.name);
                    if (!file.exists()) {
                        mediaFileList.add(mediaFile);
                    }
                    hasSelected = true;
                }
            }

            if (!hasSelected) {
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(this, getString(R.string.want_download_photo));
                customAlertDialog.show();
            } else if (mediaFileList.size() < 1) {
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(this, getString(R.string.file_exist));
                customAlertDialog.show();
            } else {
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(this, null, getString(R.string
                        .download_photo_confirm), getString(R.string.cancel), getString(R.string.ok));
                customAlertDialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                    @Override
                    public void rightClick(DialogInterface dialog) {
                        downloadFileList(mediaFileList);
                    }

                    @Override
                    public void leftClick(DialogInterface dialog) {

                    }
                });
                customAlertDialog.show();
            }
        }
    }

    /**
     * Delete files
     */
    public void deleteFiles() {
        if (isEdit && mode == 0) {

            // The scan stops at the first selected unlocked video, collecting the selected locked
            // ones before it along with their index. Exactly one locked selection and no unlocked
            // one opens the locked-delete prompt. No unlocked selection otherwise (zero or several
            // locked) shows the select-no-lock message. Any unlocked selection leads to the bulk
            // confirm, which deletes only unlocked rows.
            boolean noUnlockedSelected = true;
            ArrayList<MediaFile> selectedLocked = new ArrayList<>();
            int index = 0;
            for (MediaFile mediaFile : videoList) {
                if (!mediaFile.lock && mediaFile.select) {
                    noUnlockedSelected = false;
                    break;
                } else if (mediaFile.lock && mediaFile.select) {
                    mediaFile.position = index;
                    selectedLocked.add(mediaFile);
                }
                index++;
            }
            if (selectedLocked.size() == 1 && noUnlockedSelected) {
                //delete lock
                MediaFile lockedFile = selectedLocked.get(0);
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(RemoteActivity.this, null, getString(R.string.delete_lock_video_tip), getString(R.string.cancel), getString(R.string.ok));
                customAlertDialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                    @Override
                    public void rightClick(DialogInterface dialog) {
                        // This request has its own listener, so on success it removes the row at
                        // the index stored during the scan and then leaves edit mode.
                        SendRequest.remoteFileControl(4003, lockedFile.fPath, 4003, new OnResponseListener<String>
                                () {
                            @Override
                            public void onStart(int what) {

                            }

                            @Override
                            public void onSucceed(int what, Response<String> response) {
                                //refresh list
                                videoList.remove(lockedFile.position);
                                ((RemoteVideoFragment) videoFragment).refreshViewWithDelete(lockedFile.position);
                                Toast.makeText(RemoteActivity.this, getString(R.string.shanchuchenggon), Toast
                                        .LENGTH_SHORT).show();
                                if (!hasMoreVideos) {
                                    ((RemoteVideoFragment) videoFragment).refreshViewWithSize();
                                }
                                hasDeleted = true;
                                isDeleting = true;
                                // Leaving edit mode this way also clears every selection through
                                // the edit branch of onClick.
                                edit_btn.performClick();
                                hideEditButton();
                            }

                            @Override
                            public void onFailed(int what, Response response) {
                                Toast.makeText(RemoteActivity.this, getString(R.string.shanchushibai), Toast
                                        .LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFinish(int what) {

                            }
                        });
                    }

                    @Override
                    public void leftClick(DialogInterface dialog) {

                    }
                });
                customAlertDialog.show();
            } else {
                if (noUnlockedSelected) {
                    CustomAlertDialog customAlertDialog = new CustomAlertDialog(this, getString(R.string.select_no_lock));
                    customAlertDialog.show();
                } else {
                    CustomAlertDialog customAlertDialog = new CustomAlertDialog(this, null, getString(R.string
                            .del_video_confirm), getString(R.string.cancel), getString(R.string.ok));
                    customAlertDialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {

                        @Override
                        public void rightClick(DialogInterface dialog) {

                            // Each unlocked selected row is deleted on the DVR and removed, and an
                            // orphaned header is removed as in onActivityResult. i is moved back
                            // so the loop's i++ lands on the row that shifted into place. Example:
                            // [H1, v1*, v2, H2, v3*] removes v1 and checks v2; it then removes v3
                            // and, because H2 is now last, H2 too, leaving [H1, v2].
                            for (int i = 0; i < videoList.size(); i++) {

                                MediaFile mediaFile = videoList.get(i);
                                if (!mediaFile.lock && mediaFile.select) {
                                    SendRequest.remoteFileControl(4003, mediaFile.fPath, 4003, onResponseListener);
                                    videoList.remove(i);
                                    ((RemoteVideoFragment) videoFragment).refreshViewWithDelete(i);

                                    int frontPos = i - 1;
                                    int largePos = videoList.size() - 1;
                                    if (largePos == frontPos && videoList.get(frontPos).flag == 5) {
                                        videoList.remove(frontPos);
                                        ((RemoteVideoFragment) videoFragment).refreshViewWithDelete(frontPos);
                                        // Two rows are gone at and before i, so after i++ the next
                                        // check is at frontPos.
                                        i = frontPos - 1;
                                    } else {
                                        if (videoList.get(frontPos).flag == 5 && videoList.get(i)
                                                .flag == 5) {
                                            videoList.remove(frontPos);
                                            ((RemoteVideoFragment) videoFragment).refreshViewWithDelete(frontPos);
                                            i = frontPos - 1;
                                        } else {
                                            // One row is gone, so after i++ the next check lands
                                            // on the old index i again.
                                            i = frontPos;
                                        }
                                    }
                                }
                            }
                            // The size-aware refresh runs only when no further page exists.
                            if (!hasMoreVideos) {
                                ((RemoteVideoFragment) videoFragment).refreshViewWithSize();
                            }
                            hasDeleted = true;
                            isDeleting = true;
                            edit_btn.performClick();
                            hideEditButton();
                        }

                        @Override
                        public void leftClick(DialogInterface dialog) {

                        }
                    });
                    customAlertDialog.show();
                }
            }
        } else if (isEdit && mode == 1) {
            // Photos have no lock, so any selected row can be deleted.
            boolean hasSelected = false;
            for (MediaFile mediaFile : photoList) {
                if (mediaFile.select) {
                    hasSelected = true;
                    break;
                }
            }

            if (!hasSelected) {
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(this, getString(R.string.want_del_photo));
                customAlertDialog.show();
            } else {
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(this, null, getString(R.string
                        .del_photo_confirm), getString(R.string.cancel), getString(R.string.ok));
                customAlertDialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {

                    @Override
                    public void rightClick(DialogInterface dialog) {
                        hasDeleted = true;
                        // Same removal and header cleanup as the video loop.
                        for (int i = 0; i < photoList.size(); i++) {
                            MediaFile mediaFile = photoList.get(i);
                            if (mediaFile.select) {
                                SendRequest.remoteFileControl(4003, mediaFile.fPath, 4003, onResponseListener);
                                photoList.remove(i);
                                ((RemotePhotoFragment) photoFragment).refreshViewWithDelete(i);
                                int frontPos = i - 1;
                                int largePos = photoList.size() - 1;
                                if (largePos == frontPos && photoList.get(frontPos).flag == 5) {
                                    photoList.remove(frontPos);
                                    ((RemotePhotoFragment) photoFragment).refreshViewWithDelete(frontPos);
                                    i = frontPos - 1;
                                } else {
                                    if (photoList.get(frontPos).flag == 5 && photoList.get(i).flag
                                            == 5) {
                                        photoList.remove(frontPos);
                                        ((RemotePhotoFragment) photoFragment).refreshViewWithDelete(frontPos);
                                        i = frontPos - 1;
                                    } else {
                                        i = frontPos;
                                    }
                                }
                            }
                        }
                        if (!hasMorePhotos) {
                            ((RemotePhotoFragment) photoFragment).refreshViewWithSize();
                        }
                        isDeleting = true;
                        edit_btn.performClick();
                        hideEditButton();
                    }

                    @Override
                    public void leftClick(DialogInterface dialog) {

                    }
                });
                customAlertDialog.show();
            }
        }
    }

    /**
     * Single-file variant of downloadFileList. Progress starts at 0 percent, item 1 of 1, with the
     * file size as the total.
     */
    public void downloadFile(MediaFile mediaFile) {
        dismissProgressBar();
        progressbarDialog = new CustomProgressbarDialog(this);
        progressbarDialog.show();
        // Back and outside taps cannot cancel it; its own button stops the thread and posts the
        // cancel message.
        progressbarDialog.setCancelable(false);
        progressbarDialog.setOnClickListener(new CustomProgressbarDialog.OnDialogClickLister() {
            @Override
            public void single_Click(DialogInterface dialog) {
                if (mDownloadThread != null) {
                    mDownloadThread.stopThread();
                    mDownloadThread = null;
                }
                mHandler.obtainMessage(HANDLE_CODE_CANCEL).sendToTarget();
            }
        });
        ArrayList<MediaFile> mediaFiles = new ArrayList<>();
        mediaFiles.add(mediaFile);
        Bundle data = new Bundle();
        data.putString("hasCompleted", "--");
        data.putString("total", String.valueOf(mediaFiles.get(0).size));
        data.putInt("percent", 0);
        data.putInt("index", 1);
        data.putInt("all", mediaFiles.size());
        Message message = mHandler.obtainMessage();
        message.what = HANDLE_CODE_UPDATE;
        message.setData(data);
        message.sendToTarget();

        // Any running download thread is told to stop before the new one starts.
        if (mDownloadThread != null) {
            mDownloadThread.stopThread();
            mDownloadThread = null;
        }
        mDownloadThread = new DownloadThread(mHandler, mediaFiles, this);
        mDownloadThread.start();
    }

    private void downloadFileList(ArrayList<MediaFile> mediaFileList) {
        dismissProgressBar();
        progressbarDialog = new CustomProgressbarDialog(this);
        progressbarDialog.show();
        progressbarDialog.setCancelable(false);
        progressbarDialog.setOnClickListener(new CustomProgressbarDialog.OnDialogClickLister() {
            @Override
            public void single_Click(DialogInterface dialog) {
                if (mDownloadThread != null) {
                    mDownloadThread.stopThread();
                    mDownloadThread = null;
                }
                mHandler.obtainMessage(HANDLE_CODE_CANCEL).sendToTarget();
            }
        });

        // The first progress update shows the first file's size as item 1 of the list size, so the
        // list must not be empty; downloadFiles only calls this with at least one file.
        Bundle data = new Bundle();
        data.putString("hasCompleted", "--");
        data.putString("total", String.valueOf(mediaFileList.get(0).size));
        data.putInt("percent", 0);
        data.putInt("index", 1);
        data.putInt("all", mediaFileList.size());
        Message message = mHandler.obtainMessage();
        message.what = HANDLE_CODE_UPDATE;
        message.setData(data);
        message.sendToTarget();

        if (mDownloadThread != null) {
            mDownloadThread.stopThread();
            mDownloadThread = null;
        }
        mDownloadThread = new DownloadThread(mHandler, mediaFileList, this);
        mDownloadThread.start();
    }

    /**
     * Static and holding only a weak reference, so pending messages do not keep the activity
     * alive.
     */
    private static class DownloadHandler extends Handler {

        private WeakReference<RemoteActivity> reference;

        public DownloadHandler(RemoteActivity activity) {
            this.reference = new WeakReference<RemoteActivity>(activity);
        }

        public RemoteActivity getActivity() {
            return reference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every branch checks that progressbarDialog is still set, so a second end message
            // after it was cleared does nothing.
            if (msg.what == HANDLE_CODE_UPDATE) {
                Bundle bundle = msg.getData();
                if (!getActivity().isFinishing() && getActivity().progressbarDialog != null) {
                    getActivity().progressbarDialog.updateProgress(bundle.getString("hasCompleted"), bundle.getString
                                    ("total"),
                            bundle.getInt("percent"), bundle.getInt("index"), bundle.getInt("all"));
                }
            } else if (msg.what == HANDLE_CODE_COMPLETED) {
                // Completion, single completion, cancel and failure all leave edit mode, close and
                // forget the dialog, and show a toast.
                if (!getActivity().isFinishing() && getActivity().progressbarDialog != null) {
                    if (getActivity().isEdit) {
                        getActivity().edit_btn.performClick();
                    }
                    getActivity().progressbarDialog.dismiss();
                    getActivity().progressbarDialog = null;
                    Toast.makeText(getActivity(), getActivity().getString(R.string.download_complete), Toast
                            .LENGTH_SHORT).show();
                }
            } else if (msg.what == HANDLE_CODE_COMPLETED_SINGLE) {
                if (!getActivity().isFinishing() && getActivity().progressbarDialog != null) {
                    if (getActivity().isEdit) {
                        getActivity().edit_btn.performClick();
                    }
                    getActivity().progressbarDialog.dismiss();
                    getActivity().progressbarDialog = null;
                    Toast.makeText(getActivity(), getActivity().getString(R.string.download_complete), Toast
                            .LENGTH_SHORT).show();
                }
            } else if (msg.what == HANDLE_CODE_CANCEL) {
                CCLog.i("HANDLE_CODE_CANCEL");
                if (!getActivity().isFinishing() && getActivity().progressbarDialog != null) {
                    if (getActivity().isEdit) {
                        CCLog.i("HANDLE_CODE_CANCEL performClick");
                        getActivity().edit_btn.performClick();
                    }
                    getActivity().progressbarDialog.dismiss();
                    getActivity().progressbarDialog = null;
                    Toast.makeText(getActivity(), getActivity().getString(R.string.download_cancel), Toast
                            .LENGTH_SHORT).show();
                }
            } else if (msg.what == HANDLE_CODE_FAILED) {
                if (!getActivity().isFinishing() && getActivity().progressbarDialog != null) {
                    if (getActivity().isEdit) {
                        getActivity().edit_btn.performClick();
                    }
                    getActivity().progressbarDialog.dismiss();
                    getActivity().progressbarDialog = null;
                    // The thread may supply its own text under "msg"; otherwise the connect-failed
                    // string is shown.
                    String messageString = msg.getData().getString("msg", getActivity().getString(R.string
                            .connect_fail));
                    Toast.makeText(getActivity(), messageString, Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == HANDLE_CODE_LACK_SPACE) {
                // Lack of space closes the dialog but keeps edit mode, and shows a dialog instead
                // of a toast.
                if (!getActivity().isFinishing() && getActivity().progressbarDialog != null) {
                    getActivity().progressbarDialog.dismiss();
                    getActivity().progressbarDialog = null;

                    CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), getActivity().getString(R
                            .string.memory_not_enough));
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Appends the next page of the video list
     */
    public void loadMoreVideoList() {

        // Example with 25 items, count 10 and videoPageCount 2: index 1 appends items 10 to 19, index 2
        // appends the remainder 20 to 24, and index 3 adds nothing.
        if (video_page_index >= videoPageCount) {
            // Equality means this is the last, partial page; any higher index only sets
            // isVideoLoadingMore and appends nothing.
            if (video_page_index == videoPageCount) {
                ((RemoteVideoFragment) videoFragment).refreshView();
                videoList.addAll(allVideoList.subList(video_page_index * video_count, allVideoList.size()));
                video_page_index++;
                isVideoLoadingMore = false;
                switchSequence(videoList);
                // Rebuilt with the date headers of the new rows.
                ArrayList<MediaFile> withHeaders = updateListData(0,videoList);
                videoList.clear();
                videoList.addAll(withHeaders);
                getVideoThumbnail();
                ((RemoteVideoFragment) videoFragment).refreshViewWithSize();

            } else {
                isVideoLoadingMore = true;
            }
        } else {
            ((RemoteVideoFragment) videoFragment).refreshView();
            videoList.addAll(allVideoList.subList(video_page_index * video_count, (video_page_index + 1) * video_count));
            video_page_index++;
            isVideoLoadingMore = false;
            // The list still holds its old headers here; updateListData skips them and builds new
            // ones, giving one header per run of dates across old and new rows.
            switchSequence(videoList);
            ArrayList<MediaFile> withHeaders = updateListData(0,videoList);
            videoList.clear();
            videoList.addAll(withHeaders);
            getVideoThumbnail();
            ((RemoteVideoFragment) videoFragment).refreshViewWithSize();
        }

    }

    /**
     * Appends the next page of the photo list
     */
    public void loadMorePhotoList() {
        // Same paging rule as loadMoreVideoList, using photoPageCount and photo_count.
        if (photo_page_index >= photoPageCount) {
            // Equality means this is the last, partial page. For example, 45 photos at 20 per page
            // give a page count of 2, and index 2 appends rows 40 to 44; a higher index only sets
            // isLoadingMore.
            if (photo_page_index == photoPageCount) {
                ((RemotePhotoFragment) photoFragment).refreshView();
                photoList.addAll(allPhotoList.subList(photo_page_index * photo_count, allPhotoList.size()));
                photo_page_index++;
                isLoadingMore = false;
                switchSequence(photoList);
                ArrayList<MediaFile> withHeaders = updateListData(1,photoList);
                photoList.clear();
                photoList.addAll(withHeaders);
                getPhotoThumbnail();
                ((RemotePhotoFragment) photoFragment).refreshViewWithSize();

            } else {
                isLoadingMore = true;
            }
        } else {
            ((RemotePhotoFragment) photoFragment).refreshView();
            photoList.addAll(allPhotoList.subList(photo_page_index * photo_count, (photo_page_index + 1) * photo_count));
            photo_page_index++;
            isLoadingMore = false;
            switchSequence(photoList);
            ArrayList<MediaFile> withHeaders = updateListData(1,photoList);
            photoList.clear();
            photoList.addAll(withHeaders);
            getPhotoThumbnail();
            ((RemotePhotoFragment) photoFragment).refreshViewWithSize();
        }
    }

    /**
     * Photo thumbnails are not loaded
     */
    final void getPhotoThumbnail() {

    }

    /**
     * Video thumbnails are not loaded
     */
    final void getVideoThumbnail() {

    }


}
