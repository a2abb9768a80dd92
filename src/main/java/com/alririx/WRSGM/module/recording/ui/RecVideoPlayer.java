/*
 * Shows a live stream from a camera device on the local Wi-Fi network and drives its recording,
 * photo, audio, camera and mode commands through HTTP requests on a shared Volley queue. Each
 * request sits in a branch on the NowDvrType preference: type 0 talks to a JSON API and checks
 * fields such as Value or disk_status, while the other types get XML replies that XmlToJson
 * converts before Function fields are read. Requests are chained through their success listeners,
 * so each step starts the next, and a progress HUD kept in kProgressHUD stays up until a step
 * dismisses it. The fields recState, recBtnState and isHaveSD hold the mode, the recording state
 * and the SD card state that the button handlers, the callbacks and timerHandler share. Timers and
 * two push channels (a TCP socket read on its own thread and a UDP socket) post numbered messages
 * to timerHandler, which updates the views on the main thread.
 */
package com.alririx.WRSGM.module.recording.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.alririx.WRSGM.CCkit.custom.CustomAlertDialog;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.base.BaseActivity;
import com.alririx.WRSGM.ccadk.dvr.RemoteActivity;
import com.alririx.WRSGM.ccadk.util.ClearCacheHelper;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.alririx.WRSGM.common.utils.XmlToJson;
import com.alririx.WRSGM.module.setting.RecSetting;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mx.obnolin.live.api.listener.OnMxPlayCallback;
import com.mx.obnolin.live.api.view.MxLiveVideoView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import melo.com.androidsocket.listener.OnMessageReceiveListener;
import melo.com.androidsocket.socket.udp.UDPSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

public class RecVideoPlayer extends BaseActivity implements OnMxPlayCallback{

    /**
     * Set true when an SD check finds a card or push message 8 arrives, and false when a check
     * finds none or message 7 arrives. Only enterFilesManager reads it, to keep type 0 devices
     * without a card on this screen.
     */
    private boolean isHaveSD = false;
    /**
     * Becomes true only in startRecTap1, startRecTap2 and the background restore in onResume, and
     * false only in the stopRecTap methods. startRecTap1 and startRecTap2 check it first, so a
     * second start does not create a second counter timer; setVoice, photoBtnTap, recBtnTap and
     * the leave handlers branch on it.
     */
    private boolean recBtnState = false;//是否处于录制状态  true:录制中   false：停止录制
    private RelativeLayout foot, head;
    private MxLiveVideoView mVideoView;
    private Button fullScreen;//全屏
    private LinearLayout video_start;//结束录像
    private LinearLayout video_stop;//开始录像
    private LinearLayout rec_time;//录制计时
    private TextView rec_minute;//分钟数
    private TextView rec_second;//秒数
    /**
     * Counter state advanced once per second by timerHandler messages 2 and 3 and seeded by
     * countRecTime. getFinishRecTime declares locals with the same names, so its arithmetic does
     * not touch these fields until countRecTime copies the values over.
     */
    private int minute;//分钟数
    private int second;//秒数
    private TextView load_data;//日期
    private TextView load_time;//时间
    private TextView recLabel;//录制圆点
    private NormalDialog dialog;
    /**
     * Two labels loaded in init and passed to each dialog built by showTipDialog; they come from
     * string resources, so they follow the app language.
     */
    private String[] mStringBts;
    /**
     * Fires every second, starting one second after init, and posts message 1 so the date and time
     * labels refresh on the main thread; the leave paths and onDestroy cancel it.
     */
    private Timer loadTimer;
    /**
     * Created anew by each countRecTime call, because a cancelled java.util.Timer cannot schedule
     * again. stopRec, the stopRecTap methods and the background restore in onResume cancel it
     * before the counter stops or restarts.
     */
    private Timer recTimer;
    private boolean isFirst = true;
    private long lastTime;
    /**
     * Set to 1 by stopRecTap3, stopRecTap4, enterSetting and enterFilesManager as the activity
     * leaves for another screen. onResume reads it: with 1, in video mode and not recording, it
     * shows a HUD and calls toVideoModeAndStartRec.
     */
    int oneCome = 0;//1mini跳转过来，0sd卡细设置跳转而来
    private Button switch_camera;//切换摄像头
    private View tagView;
    private DisplayMetrics dm;
    private Configuration config;
    private Resources resources;
    private Button open_voice;
    private Button close_voice;
    /**
     * SoundPool with room for one stream on the music stream. init loads three sounds into spMap
     * under keys 1, 2 and 3; photoBtnTap plays key 1 and recBtnTap plays 2 when starting and 3
     * when stopping.
     */
    private SoundPool sp;
    private HashMap<Integer, Integer> spMap;
    private ImageView lockRec;
    private Timer refreshTimer;
    /**
     * Reassigned by every showProgress call, so each dismiss reaches only the HUD shown most
     * recently; an earlier HUD still on screen is no longer reachable through this field.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Length in minutes of one counter segment for message 3. countRecTime sets it from the
     * subsection preference; 0 selects message 2, which never wraps.
     */
    private int subsection;
    private LinearLayout start_take_photo;//拍照图标
    private LinearLayout take_photo;//拍照图标
    private Button exit_fullScreen;//退出全屏
    /**
     * One-shot timer from automaticReturnVideoMode that posts message 4 ten seconds later.
     * takePhoto, switchVideoMode, enterSetting, enterFilesManager and the leave paths cancel it,
     * so a pending automatic switch does not fire after those actions.
     */
    private Timer modeTimer;
    /**
     * Created once in onResume in video mode, with its listener attached before it starts;
     * onDestroy stops it and clears the field.
     */
    private UDPSocket udpSocket;
    /**
     * Written on the push thread inside connectPushSocket and closed from onDestroy on the main
     * thread; volatile makes the thread's write visible there. Closing it makes the blocked read
     * on the push thread throw, which ends that thread's loop.
     */
    private volatile Socket pushSocket;
    /**
     * Intent extra read once in init: "video" selects video mode and any other value photo mode.
     * init, onResume and stopRecTap1 call equals on it, so the extra has to be present or those
     * calls throw NullPointerException.
     */
    private String recOrPhoto;//录像或者拍照模式
    /**
     * A new dialog is built for each message 12; the field keeps only the latest one.
     */
    private CustomAlertDialog errorConnectDialog;

    @Override
    protected int setViewId() {
        return R.layout.video_player;
    }

    @Override
    protected void findView() {
        // findViewById returns null for an id missing from the video_player layout, and the
        // methods below use these views without null checks, so each id has to exist there.
        fullScreen = findViewById(R.id.fullScreen);
        switch_camera = findViewById(R.id.switch_camera);
        load_data = findViewById(R.id.load_data);
        load_time = findViewById(R.id.load_time);
        rec_minute = findViewById(R.id.rec_minute);
        rec_second = findViewById(R.id.rec_second);
        close_voice = findViewById(R.id.close_voice);
        open_voice = findViewById(R.id.open_voice);
        exit_fullScreen = findViewById(R.id.exit_fullScreen);
        foot = findViewById(R.id.foot);
        head = findViewById(R.id.head);
        tagView = findViewById(R.id.tag_view);
        mVideoView = findViewById(R.id.video_view);
        video_start = findViewById(R.id.video_start);
        video_stop = findViewById(R.id.video_stop);
        rec_time = findViewById(R.id.rec_time);
        recLabel = findViewById(R.id.recLabel);
        start_take_photo = findViewById(R.id.start_take_photo);
        take_photo= findViewById(R.id.take_photo);
        lockRec = findViewById(R.id.lockRec);
    }

    @Override
    protected void init() {
        // onResume restores the recording counter only when this preference reads 1; clearing it
        // here keeps the first resume after creation off that path.
        PreferenceUtil.commitInt("backstage_rec",0);
        mStringBts = new String[2];
        mStringBts[0] = getString(R.string.queding);
        mStringBts[1] = getString(R.string.quxiao);
        VLCApplication.getWifiSsid();
        //如果版本为MiNi，则屏蔽切换摄像头
        int nowDvrType = PreferenceUtil.getInt("NowDvrType",1);
        // Only type 1 hides the camera switch. The getInt default of 1 means a device type that
        // was never stored hides it too.
        if(nowDvrType == 1)
            switch_camera.setVisibility(View.GONE);
        // One stream at a time, played on the music stream that setVolumeControlStream below ties
        // to the volume keys.
        sp = new SoundPool(1, AudioManager.STREAM_MUSIC,0);
        spMap = new HashMap<>();
        // SoundPool.load works asynchronously; the sound IDs are stored at once, and a play call
        // made before a load completes produces no sound.
        spMap.put(1,sp.load(this, R.raw.xiangjishengyin, 1));
        spMap.put(2,sp.load(this, R.raw.begin_record, 1));
        spMap.put(3,sp.load(this, R.raw.end_record, 1));
        // The task runs on the Timer's own thread, so it only posts message 1 and leaves the label
        // updates to timerHandler on the main thread. The first tick comes after 1000 ms, then one
        // every 1000 ms.
        loadTimer = new Timer();
        loadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(1);
            }
        },1000,1000);
        // Cached for onConfigurationChanged, which writes a locale into this Configuration and
        // applies it with these display metrics.
        resources = getResources();
        config = resources.getConfiguration();
        dm = resources.getDisplayMetrics();
        //判断模式
        recOrPhoto = getIntent().getStringExtra("recOrPhoto");
        // Volume keys now change the music stream, the same stream the SoundPool plays on.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Video mode shows the HUD before getDvrState because the startup callbacks dismiss
        // kProgressHUD, some without a null check. Photo mode sends no request here.
        if (recOrPhoto.equals("video")) {
            showProgress(getString(R.string.synchronizationTimeNow));
            getDvrState();
        }else{
            // Photo mode hides the audio and record buttons. recState 0 sends backToHome, the back
            // key, enterSetting and enterFilesManager down their mode-switch branches.
            open_voice.setVisibility(View.GONE);
            close_voice.setVisibility(View.GONE);
            video_stop.setVisibility(View.GONE);
            video_start.setVisibility(View.GONE);
            recState = 0;//拍照模式也是属于已录制状态
        }
    }
    @Override
    protected void initEvents() {
    }

    @Override
    protected void loadData() {
    }

    /**
     * Created during field initialisation on the main thread with the no-argument constructor, so
     * it runs on the main looper and every case below touches views on the main thread. Senders:
     * loadTimer posts 1, recTimer posts 2 or 3, modeTimer posts 4, and the TCP and UDP push
     * readers post 6 to 12.
     */
    @SuppressLint("HandlerLeak")
    Handler timerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    load_data.setText(getPhoneDate());
                    load_time.setText(getPhoneTime());
                    break;
                // Elapsed time without segments, used when subsection is 0. Example: at minute 0,
                // second 59 the tick makes second 60, which is written and then replaced by "00"
                // in the same message; minute becomes 1 and shows "01". From minute 10 the label
                // is no longer zero-padded, and each minute rollover hides lockRec.
                case 2:
                    rec_time.setVisibility(View.VISIBLE);
                    second++;
                    if (second < 10){
                        rec_second.setText("0" + second);
                    }else{
                        rec_second.setText(second + "");
                    }
                    if (second >= 60){
                        second = 00;
                        rec_second.setText("0" + second);
                        minute++;
                        if (minute < 10){
                            rec_minute.setText("0" + minute);
                        }else{
                            rec_minute.setText("" + minute);
                        }
                        lockRec.setVisibility(View.GONE);
                    }
                    break;
                // Elapsed time inside a segment of subsection minutes. Example with subsection 3:
                // at 2:59 the tick gives 3:00 ("03", "00"); the next tick sees minute >= 3, hides
                // lockRec and resets minute to 0, so the labels read "00" and "01". A seeded
                // minute above subsection, such as 11 from getFinishRecTime, resets to 0 on the
                // first tick while the seconds carry on.
                case 3:
                    rec_time.setVisibility(View.VISIBLE);
                    if(minute >= subsection){
                        lockRec.setVisibility(View.GONE);
                        minute = 00;
                    }
                    // The minute label gets a fixed "0" prefix. countRecTime sets subsection to at
                    // most 5, and minute is reset before it passes subsection, so inside a segment
                    // it stays a single digit.
                    rec_minute.setText("0" + minute);
                    second++;
                    if (second < 10){
                        rec_second.setText("0" + second);
                    }else{
                        rec_second.setText(second + "");
                    }
                    if(second >= 60){
                        second = 00;
                        rec_second.setText("0" + second);
                        minute++;
                        rec_minute.setText("0" + minute);
                    }
                    break;
                // Posted once by modeTimer ten seconds after automaticReturnVideoMode.
                // switchVideoMode sets the mode again and restarts recording, and cancel then ends
                // the timer's thread.
                case 4:
                    switchVideoMode();
                    if (modeTimer != null){
                        modeTimer.cancel();
                    }
                    break;
                // Message 6 comes from push status 14 and shows the lock icon; message 9 (status
                // 15), stopRec, counter rollovers and onResume hide it again.
                case 6:
                    lockRec.setVisibility(View.VISIBLE);
                    break;
                // Updates only the UI through stopRecTap2, which acts only while recBtnState is
                // true; no request goes to the device.
                case 7://取下SD卡
                    isHaveSD = false;
                    stopRecTap2();
                    break;
                // Starts the UI counter from 0:00 through startRecTap2 unless recording is already
                // shown; no request goes to the device.
                case 8://插入SD卡
                    isHaveSD = true;
                    startRecTap2();//开始录像
                    break;
                case 9:
                    lockRec.setVisibility(View.GONE);
                    break;
                // Messages 10 and 11 keep the audio preference and the two audio buttons in step,
                // the same pair that setVoice and onResume read.
                case 10:
                    open_voice.setVisibility(View.VISIBLE);
                    close_voice.setVisibility(View.GONE);
                    PreferenceUtil.commitString("audio","on");
                    break;
                case 11:
                    open_voice.setVisibility(View.GONE);
                    close_voice.setVisibility(View.VISIBLE);
                    PreferenceUtil.commitString("audio","off");
                    break;
                // Each message 12 builds and shows a fresh dialog, so repeated status 11 pushes
                // open several dialogs.
                case 12:
                    errorConnectDialog = new CustomAlertDialog(RecVideoPlayer.this,null,getString(R.string.abnormal_connection),getString(R.string.zhidaole));
                    errorConnectDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 根据当前模式连接相应的dvr
     */
    private void whichDvrPlayer() {
        // Starts the live stream. streamStarted makes the callback and data source register only
        // once per activity. The HUD dismissal and the success toast still happen on every call.
        // kProgressHUD is dismissed without a null check, so a progress HUD must have been shown
        // first.
        int nowDvrType = PreferenceUtil.getInt("NowDvrType",1);
        // Type 0 needs no request: the stream address is fixed, so playback is set up at once.
        if (nowDvrType == 0) {//如果是4k，去连接4k模式
            if (!streamStarted) {
                mVideoView.addMxVideoCallback(this);
                // getOption with pushType 2 gives UDP transport here, since this address is not
                // the one string getOption forces to TCP.
                mVideoView.setOption(getOption("rtsp://192.168.10.1:8554/ch01", 2));
                mVideoView.setDataSource("rtsp://192.168.10.1:8554/ch01");
                mVideoView.startPlay();
            }
            streamStarted = true;
            // Dismisses the HUD left by the earlier startup steps and ends the chain with the
            // synchronizationTimeSuccess toast.
            kProgressHUD.dismiss();
            Toast.makeText(this, R.string.synchronizationTimeSuccess, Toast.LENGTH_SHORT).show();
        }else{//如果是mini，去连接mini模式
            // Other types ask the device for the stream address and read it from
            // LIST.MovieLiveViewLink. A failed request leaves streamStarted false, so a later call
            // tries again.
            final StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.1.254:80?custom=1&cmd=2019", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //解析json
                    JSONObject json = XmlToJson.convertXml2Json(response);
                    try {
                        JSONObject jsonLIST = json.getJSONObject("LIST");
                        String link = jsonLIST.getString("MovieLiveViewLink");
                        if (!streamStarted) {
                            mVideoView.addMxVideoCallback(RecVideoPlayer.this);
                            mVideoView.setOption(getOption(link, 2));
                            mVideoView.setDataSource(link);
                            mVideoView.startPlay();
                        }
                        streamStarted = true;
                        kProgressHUD.dismiss();
                        Toast.makeText(RecVideoPlayer.this, R.string.synchronizationTimeSuccess, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        kProgressHUD.dismiss();
                        Toast.makeText(RecVideoPlayer.this, R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    kProgressHUD.dismiss();
                    Toast.makeText(RecVideoPlayer.this, R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                }
            });
            // DefaultRetryPolicy(500000, 0, ...) sets a 500000 ms (500 s) timeout with no retries,
            // so an unanswered request keeps the HUD up for as long as 500 s before the error
            // listener runs. Every setRetryPolicy call in this class uses these same values.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VLCApplication.queue.add(stringRequest);
        }

    }

    /**
     * Builds the option map the video view receives before playback. Callers in this file pass
     * pushType 2, so the transport is TCP only for the one source string tested below and UDP for
     * any other source. The remaining entries are fixed strings handed to the player unchanged.
     */
    private Map<String, String> getOption(String source, int pushType) {
        Map<String, String> options = new HashMap<>();
        if (source.equals("rtsp://192.168.1.254/liveRTSP/av4")){
            options.put("rtsp_transport", "tcp");
        }else{
            if (pushType == 1) {
                options.put("rtsp_transport", "tcp");
            }else{
                options.put("rtsp_transport", "udp");
            }
        }
        options.put("max_delay", "1000000");
        options.put("skip_frame", "0");//设置跳过帧的数目
        options.put("max_cached_duration","3000");
        options.put("infbuf","1");
        options.put("start-on-prepared","1");
        options.put("max-buffer-size","1024");
        options.put("packet-skip_loop_filter","48");
        options.put("packet-buffering","0");
        options.put("analyzeduration","1000000");
        options.put("probesize","4096");
        options.put("fflags","nobuffer");
        options.put("stimeout","300000");
        options.put("framedrop","1");
        options.put("buffer_size","8388608");
        return options;
    }

    /**
     * First step of the video-mode startup chain: getDvrState → setDVRDate → setDVRTime →
     * checkSDAndStartRec(1) → startRec(1) → startRecTap1 → getFinishRecTime → whichDvrPlayer. Each
     * step runs from the previous step's success callback. A failure toast ends the chain, but a
     * failed getFinishRecTime still goes on to whichDvrPlayer. This step caches the device settings
     * in preferences, where countRecTime and the audio buttons read them.
     */
    private void getDvrState() {
        int nowDvrType = PreferenceUtil.getInt("NowDvrType",1);
        //查询当前Dvr设置状态
        if(nowDvrType == 0){
            // Type 0 replies with JSON whose "info" array holds cmd/status pairs. No retry policy
            // is set on this request, so Volley's default (2500 ms timeout, one retry) applies
            // instead of the long timeout used elsewhere.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.10.1:8082/api/getdeviceinfo/?custom=1&cmd=2002", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray info = jsonObject.getJSONArray("info");
                        // Unknown cmd values are skipped. A pair without an int cmd or status
                        // throws JSONException: settings stored so far stay, the failure toast
                        // shows and setDVRDate is not called, which ends the chain.
                        for(int i=0;i<info.length();i++){
                            JSONObject object=info.getJSONObject(i);
                            int cmd=object.getInt("cmd");
                            int status = object.getInt("status");

                            switch (cmd){
                                // Status 1 stores "720"; any other status stores "1080".
                                case 900:
                                    if(status == 1){
                                        PreferenceUtil.commitString("picture","720");//720P
                                    }else{
                                        PreferenceUtil.commitString("picture","1080");//1080P
                                    }
                                    break;
                                // Status 0, 1 and 2 store "1", "2" and "3"; other statuses keep
                                // the previous value, so this branch does not store "0". Example:
                                // status 1 stores "2", which countRecTime turns into 3-minute
                                // segments.
                                case 902:
                                    switch (status){
                                        case 0:
                                            PreferenceUtil.commitString("subsection","1");//分割时长设置1分钟
                                            break;
                                        case 1:
                                            PreferenceUtil.commitString("subsection","2");//分割时长设置2分钟
                                            break;
                                        case 2:
                                            PreferenceUtil.commitString("subsection","3");//分割时长设置3分钟
                                            break;
                                    }
                                    break;
                                // Each of the four statuses stores its own string; any other value
                                // keeps the stored one.
                                case 904:
                                    switch (status){
                                        case 0:
                                            PreferenceUtil.commitString("gravity","close");//重力感应关闭
                                            break;
                                        case 1:
                                            PreferenceUtil.commitString("gravity","low");//重力感应低
                                            break;
                                        case 2:
                                            PreferenceUtil.commitString("gravity","mid");//重力感应中
                                            break;
                                        case 3:
                                            PreferenceUtil.commitString("gravity","gao");//重力感应高
                                            break;
                                    }
                                    break;
                                // The audio preference and the button pair change together, so
                                // onResume and setVoice see the same state as the screen.
                                case 907:
                                    if(status == 1){
                                        PreferenceUtil.commitString("audio","on");//声音开启
                                        open_voice.setVisibility(View.VISIBLE);
                                        close_voice.setVisibility(View.GONE);
                                    }else{
                                        PreferenceUtil.commitString("audio","off");//声音关闭
                                        open_voice.setVisibility(View.GONE);
                                        close_voice.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                // Only 0 and 1 are stored; other values keep the previous setting.
                                case 2004:
                                    if(status == 0){
                                        PreferenceUtil.commitString("hdrStatus","off");//关闭
                                    }else if(status == 1){
                                        PreferenceUtil.commitString("hdrStatus","on");//开启
                                    }
                                    break;
                            }
                        }
                        // Reached only when the whole array parsed, so the next step starts after
                        // every setting is stored.
                        setDVRDate();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        kProgressHUD.dismiss();
                        Toast.makeText(RecVideoPlayer.this, R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    kProgressHUD.dismiss();
                    Toast.makeText(RecVideoPlayer.this, R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                }
            });
            // Add the request to the RequestQueue.
            VLCApplication.queue.add(stringRequest);
        }else{

            // The other types reply with XML; after conversion Function holds two arrays, Cmd and
            // Status, paired by index. Example: Cmd [2002, 2007] with Status [2, 1] stores picture
            // "720" and audio "on". A Status array shorter than Cmd makes getInt throw, which ends
            // the chain with the failure toast; this request also runs on Volley's default retry
            // policy.
            final StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.1.254:80?custom=1&cmd=3014", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //解析json
                    JSONObject json = XmlToJson.convertXml2Json(response);
                    try {
                        JSONObject jsonObject = json.getJSONObject("Function");
                        JSONArray statuses = jsonObject.getJSONArray("Status");
                        JSONArray cmds = jsonObject.getJSONArray("Cmd");
                        for(int i=0;i<cmds.length();i++){
                            int cmd = cmds.getInt(i);
                            switch (cmd){
                                // Here status 2 stores "720", unlike the type 0 branch where
                                // status 1 does.
                                case 2002://获取dvr分辨率
                                    int picture = statuses.getInt(i);
                                    if(picture == 2){
                                        PreferenceUtil.commitString("picture","720");//720P
                                    }else{
                                        PreferenceUtil.commitString("picture","1080");//1080P
                                    }
                                    break;
                                case 2003:
                                    // This local shadows the subsection field; only the preference
                                    // is written. "0" makes countRecTime choose message 2, which
                                    // never wraps.
                                    int subsection = statuses.getInt(i);
                                    switch (subsection){
                                        case 0:
                                            PreferenceUtil.commitString("subsection","0");//分割时长关闭
                                            break;
                                        case 1:
                                            PreferenceUtil.commitString("subsection","1");//分割时长设置1分钟
                                            break;
                                        case 2:
                                            PreferenceUtil.commitString("subsection","2");//分割时长设置2分钟
                                            break;
                                        case 3:
                                            PreferenceUtil.commitString("subsection","3");//分割时长设置3分钟
                                            break;
                                    }
                                    break;
                                case 2004:
                                    int hdrStatus = statuses.getInt(i);
                                    switch (hdrStatus){
                                        case 0:
                                            PreferenceUtil.commitString("hdrStatus","off");//关闭
                                            break;
                                        case 1:
                                            PreferenceUtil.commitString("hdrStatus","on");//开启
                                            break;
                                    }
                                    break;
                                case 2007:
                                    int voice = statuses.getInt(i);
                                    if(voice == 1){
                                        PreferenceUtil.commitString("audio","on");//声音开启
                                        open_voice.setVisibility(View.VISIBLE);
                                        close_voice.setVisibility(View.GONE);
                                    }else{
                                        PreferenceUtil.commitString("audio","off");//声音关闭
                                        open_voice.setVisibility(View.GONE);
                                        close_voice.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 2011:
                                    int gravity = statuses.getInt(i);
                                    switch (gravity){
                                        case 0:
                                            PreferenceUtil.commitString("gravity","close");//重力感应关闭
                                            break;
                                        case 1:
                                            PreferenceUtil.commitString("gravity","low");//重力感应低
                                            break;
                                        case 2:
                                            PreferenceUtil.commitString("gravity","mid");//重力感应中
                                            break;
                                        case 3:
                                            PreferenceUtil.commitString("gravity","gao");//重力感应高
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        setDVRDate();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        kProgressHUD.dismiss();
                        Toast.makeText(RecVideoPlayer.this, R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    kProgressHUD.dismiss();
                    Toast.makeText(RecVideoPlayer.this, R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                }
            });
            VLCApplication.queue.add(stringRequest);
        }
    }
    /**
     * 设置Dvr日期
     */
    private void setDVRDate() {
        // Read once and captured by the nested listener, so the date sent is the one from when
        // this step began. yyyy-MM-dd holds only digits and hyphens, so it goes into the query
        // unencoded.
        final String phoneDate = getPhoneDate();
        int nowDvrType = PreferenceUtil.getInt("NowDvrType",1);
        if(nowDvrType == 0){
            // An empty map gives an empty JSON object as the POST body; the command travels in the
            // query string. Every type 0 POST in this class builds its body the same way.
            HashMap hashMap = new HashMap();
            JSONObject jsonObject = new JSONObject(hashMap);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=3033&par=0", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Value 0 counts as success. recState becomes 1 here, before the date
                        // write, so the back key, backToHome and enterSetting treat the mode as
                        // set even if the later steps fail. A reply without Value throws
                        // JSONException, which is only printed: no toast appears and the HUD
                        // stays.
                        if (response.getInt("Value") == 0){//模式切换成功
                            recState = 1;
                            HashMap mHashMap = new HashMap();
                            JSONObject mJSONObject = new JSONObject(mHashMap);
                            JsonObjectRequest mStringRequest = new JsonObjectRequest(Request.Method.POST, "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=3005&str=" + phoneDate, mJSONObject, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // Only a confirmed date write moves on to setDVRTime.
                                        if (response.getInt("Value") == 0){//写入当前手机日期成功
                                            setDVRTime();
                                        }else{
                                            kProgressHUD.dismiss();
                                            Toast.makeText(RecVideoPlayer.this, R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(RecVideoPlayer.this, R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                                }
                            });
                            mStringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            VLCApplication.queue.add(mStringRequest);
                        }else{
                            kProgressHUD.dismiss();
                            Toast.makeText(RecVideoPlayer.this, R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    kProgressHUD.dismiss();
                    Toast.makeText(RecVideoPlayer.this, R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                }
            });
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add the request to the RequestQueue.
            VLCApplication.queue.add(jsonRequest);
        }else{
            // Other types: cmd 3001 par 1 first, then the date, each step needing Function.Status
            // 0. The outer failure paths here null-check kProgressHUD, unlike the type 0 branch.
            final StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=3001&par=1", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //解析json
                    JSONObject json = XmlToJson.convertXml2Json(response);
                    try {
                        JSONObject jsonObject = json.getJSONObject("Function");
                        int status = jsonObject.getInt("Status");
                        if(status == 0){//模式切换成功
                            recState = 1;
                            final StringRequest mStringRequest = new StringRequest(Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=3005&str=" + phoneDate, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    //解析json
                                    JSONObject json = XmlToJson.convertXml2Json(response);
                                    try {
                                        JSONObject jsonObject = json.getJSONObject("Function");
                                        int status = jsonObject.getInt("Status");
                                        if(status == 0){//写入当前手机日期成功
                                            setDVRTime();
                                        }else{
                                            kProgressHUD.dismiss();
                                            Toast.makeText(RecVideoPlayer.this, R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(RecVideoPlayer.this, R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                                }
                            });
                            mStringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            VLCApplication.queue.add(mStringRequest);
                        }else{
                            if (kProgressHUD != null){
                                kProgressHUD.dismiss();
                            }
                            Toast.makeText(RecVideoPlayer.this, R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (kProgressHUD != null){
                        kProgressHUD.dismiss();
                    }
                    Toast.makeText(RecVideoPlayer.this, R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add the request to the RequestQueue.
            VLCApplication.queue.add(stringRequest);
        }

    }
    /**
     * 设置Dvr时间
     */
    private void setDVRTime() {
        // HH:mm:ss in the phone's time zone, 24-hour. Colons are legal in a query string, so the
        // value is appended unencoded.
        String phoneTime = getPhoneTime();
        int nowDvrType = PreferenceUtil.getInt("NowDvrType",1);
        if(nowDvrType == 0){
            HashMap hashMap = new HashMap();
            JSONObject jsonObject = new JSONObject(hashMap);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=3006&str=" + phoneTime, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Action 1 tells checkSDAndStartRec that this is the startup chain, so the
                        // stream starts even when no card is found.
                        if (response.getInt("Value") == 0){
                            //判断是否插入SD卡，并去开启录制
                            checkSDAndStartRec(1);
                        }else{
                            kProgressHUD.dismiss();
                            Toast.makeText(RecVideoPlayer.this, R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    kProgressHUD.dismiss();
                    Toast.makeText(RecVideoPlayer.this, R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                }
            });
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add the request to the RequestQueue.
            VLCApplication.queue.add(jsonRequest);
        }else{
            final StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=3006&str=" + phoneTime, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //解析json
                    JSONObject json = XmlToJson.convertXml2Json(response);
                    try {
                        JSONObject jsonObject = json.getJSONObject("Function");
                        int status = jsonObject.getInt("Status");
                        if(status == 0){//判断是否插入SD卡
                            checkSDAndStartRec(1);
                        }else{
                            kProgressHUD.dismiss();
                            Toast.makeText(RecVideoPlayer.this, R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    kProgressHUD.dismiss();
                    Toast.makeText(RecVideoPlayer.this, R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add the request to the RequestQueue.
            VLCApplication.queue.add(stringRequest);
        }

    }

    /**
     * 连续点击两次退出程序，第一次点击给出toast
     */
    @Override
    public void onBackPressed() {
        // The first press shows the toast and records the time. Example: a press at t and another
        // at t + 1500 ms exit; a second press at t + 2500 ms shows the toast again and restarts
        // the 2000 ms window.
        if (isFirst) {
            Toast.makeText(this, R.string.zaiantuichu, Toast.LENGTH_SHORT).show();
            lastTime = System.currentTimeMillis();
            isFirst = false;
        } else {
            if (System.currentTimeMillis() - lastTime > 2000) {
                Toast.makeText(this, R.string.zaiantuichu, Toast.LENGTH_SHORT).show();
                lastTime = System.currentTimeMillis();
            } else {
                // System.exit ends the whole process at once, skipping onDestroy and the rest of
                // the activity lifecycle.
                System.exit(1);
            }
        }
    }
    boolean streamStarted = false;
    /**
     * 连接Socket，实时判断SD卡和录像状态
     * @throws IOException
     */
    private void connectSocket() throws IOException {
        // connectPushSocket opens a network socket and then blocks forever in its read loop. It has
        // to run on its own thread: Android rejects network calls on the main thread, and the loop
        // would freeze the UI.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    connectPushSocket();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        // Each call starts another reader thread with its own socket; onResume calls it only while
        // udpSocket is still null, so once per activity.
        thread.start();
    }
    /**
     * Opens a TCP java.net.Socket; each branch reads status pushes in a loop until the camera or
     * onDestroy closes the channel. An IOException ends the loop and is only printed by the caller.
     */
    protected void connectPushSocket() throws IOException {
        if(PreferenceUtil.getInt("NowDvrType",1) == 0){
            // The chained assignment stores the socket in pushSocket before the first read, so
            // onDestroy can close it while the read blocks.
            Socket socket = pushSocket = new Socket("192.168.10.1",9999);
            InputStream is = socket.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            while (true){
                // A fresh 1024-char buffer each pass; new String(bytes) keeps the NUL padding
                // after a short read, which does not affect the contains checks. A message split
                // across two reads matches only if both tested substrings land in the same chunk.
                char[] bytes = new char[1024];
                // read returns -1 at end of stream, when the device closes the connection; that
                // ends the loop and the thread.
                if (reader.read(bytes) < 0) break;
                String str = new String(bytes);
                // Matching is by exact text, including the spaces around each colon: event 5002
                // with status 1 posts message 8 (isHaveSD true, counter shown), with status 0
                // message 7 (isHaveSD false, counter stopped). JSON spaced any other way matches
                // neither.
                if(str.contains("\"event\" : 5002") && str.contains("\"status\" : 1")){
                    // Handler.sendEmptyMessage may be called from any thread; the message itself
                    // is handled on the main thread, where the views change.
                    new Thread(){
                        @Override
                        public void run() {
                            timerHandler.sendEmptyMessage(8);
                        }
                    }.start();
                }else if(str.contains("\"event\" : 5002") && str.contains("\"status\" : 0")){
                    new Thread(){
                        @Override
                        public void run() {
                            timerHandler.sendEmptyMessage(7);
                        }
                    }.start();
                }
            }
        }else{
            // Other types send line-based XML; each pass reads four lines and joins them without
            // separators, so the status tag has to fall inside those four lines. If the stream
            // ends mid-group, the later readLine calls return null and the text "null" is
            // appended; the next pass then reads null and exits.
            Socket socket = pushSocket = new Socket("192.168.1.254",3333);
            InputStream is = socket.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            while (true){
                String str = reader.readLine();
                if (str == null) break;
                str += reader.readLine();
                str += reader.readLine();
                str += reader.readLine();
                // The first matching tag wins, in the order 14, 10, 9, 6, 15, 4, 5, 11. Status 14
                // posts 6 (show lock), 10 and 6 post 7 (isHaveSD false), 9 posts 8 (isHaveSD
                // true), 15 posts 9 (hide lock), 4 and 5 post 10 and 11 (audio on and off), and 11
                // posts 12 (error dialog).
                if(str.contains("<Status>14</Status>")){
                    new Thread(){
                        @Override
                        public void run() {
                            timerHandler.sendEmptyMessage(6);
                        }
                    }.start();
                }else if(str.contains("<Status>10</Status>")){//SD卡损坏
                    new Thread(){
                        @Override
                        public void run() {
                            timerHandler.sendEmptyMessage(7);
                        }
                    }.start();
                }else if(str.contains("<Status>9</Status>")){//插入SD卡
                    new Thread(){
                        @Override
                        public void run() {
                            timerHandler.sendEmptyMessage(8);
                        }
                    }.start();
                }else if(str.contains("<Status>6</Status>")){
                    new Thread(){
                        @Override
                        public void run() {
                            timerHandler.sendEmptyMessage(7);
                        }
                    }.start();
                }else if(str.contains("<Status>15</Status>")){
                    new Thread(){
                        @Override
                        public void run() {
                            timerHandler.sendEmptyMessage(9);
                        }
                    }.start();
                }else if(str.contains("<Status>4</Status>")){//开启声音
                    new Thread(){
                        @Override
                        public void run() {
                            timerHandler.sendEmptyMessage(10);
                        }
                    }.start();
                }else if(str.contains("<Status>5</Status>")){//关闭声音
                    new Thread(){
                        @Override
                        public void run() {
                            timerHandler.sendEmptyMessage(11);
                        }
                    }.start();
                }else if(str.contains("<Status>11</Status>")){//连接出错
                    new Thread(){
                        @Override
                        public void run() {
                            timerHandler.sendEmptyMessage(12);
                        }
                    }.start();
                }
            }
        }
    }
    /**
     * 判断是否拥有SD卡，无则提示用户，有则开启录像
     */
    private void checkSDAndStartRec(final int action) {
        // Action 1 comes from the startup chain; action 2 comes from recBtnTap, switchVideoMode
        // and toVideoModeAndStartRec. Either is passed on to startRec unchanged.
        int nowDvrType = PreferenceUtil.getInt("NowDvrType",1);
        if(nowDvrType == 0){
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.10.1:8082/api/getdeviceinfo/?custom=1&cmd=2004", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int diskStatus = json.getInt("disk_status");
                        // disk_status 0 counts as a card and hands on to startRec; 3 shows sd_tip
                        // and anything else noSDCard. isHaveSD is set after startRec is queued;
                        // its reply is handled later on the main thread, so it already sees the
                        // new value.
                        if (diskStatus == 0){//有SD卡
                            startRec(action);
                            isHaveSD = true;
                        }else if(diskStatus == 3){
                            // Without a card the startup chain still reaches whichDvrPlayer, so
                            // the live view starts although recording does not; with action 2 the
                            // buttons come back and only the toast appears.
                            if(action == 1)
                                whichDvrPlayer();
                            if (kProgressHUD != null){
                                kProgressHUD.dismiss();
                            }
                            isHaveSD = false;
                            video_start.setEnabled(true);
                            video_stop.setEnabled(true);
                            Toast.makeText(RecVideoPlayer.this, R.string.sd_tip, Toast.LENGTH_SHORT).show();
                        } else {//无SD卡，录像按钮点击无反应
                            if(action == 1)
                                whichDvrPlayer();
                            if (kProgressHUD != null){
                                kProgressHUD.dismiss();
                            }
                            isHaveSD = false;
                            video_start.setEnabled(true);
                            video_stop.setEnabled(true);
                            Toast.makeText(RecVideoPlayer.this, R.string.noSDCard, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error also shows noSDCard and re-enables the buttons, but with
                    // action 1 it does not start the stream.
                    if (kProgressHUD != null){
                        kProgressHUD.dismiss();
                    }
                    video_start.setEnabled(true);
                    video_stop.setEnabled(true);
                    Toast.makeText(RecVideoPlayer.this, R.string.noSDCard, Toast.LENGTH_SHORT).show();
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add the request to the RequestQueue.
            VLCApplication.queue.add(stringRequest);
        }else{
            // Other types read Function.Value: 1 is a card, 2 gives sd_tip and anything else
            // noSDCard; the handling otherwise matches the type 0 branch.
            final StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=3024", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //解析json
                    JSONObject json = XmlToJson.convertXml2Json(response);
                    try {
                        JSONObject jsonObject = json.getJSONObject("Function");
                        int sdState = jsonObject.getInt("Value");
                        if (sdState == 1){//有SD卡，通过判断1进入录制界面
                            startRec(action);
                            isHaveSD = true;
                        }else if(sdState == 2) {//无SD卡，直接进入圆盘等待界面
                            if(action == 1)
                                whichDvrPlayer();
                            if (kProgressHUD != null){
                                kProgressHUD.dismiss();
                            }
                            isHaveSD = false;
                            video_start.setEnabled(true);
                            video_stop.setEnabled(true);
                            Toast.makeText(RecVideoPlayer.this, R.string.sd_tip, Toast.LENGTH_SHORT).show();
                        } else {//无SD卡，录像按钮点击无反应
                            if(action == 1)
                                whichDvrPlayer();
                            if (kProgressHUD != null){
                                kProgressHUD.dismiss();
                            }
                            isHaveSD = false;
                            video_start.setEnabled(true);
                            video_stop.setEnabled(true);
                            Toast.makeText(RecVideoPlayer.this, R.string.noSDCard, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (kProgressHUD != null){
                        kProgressHUD.dismiss();
                    }
                    video_start.setEnabled(true);
                    video_stop.setEnabled(true);
                    Toast.makeText(RecVideoPlayer.this, R.string.noSDCard, Toast.LENGTH_SHORT).show();
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add the request to the RequestQueue.
            VLCApplication.queue.add(stringRequest);

        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops while the activity is hidden; onResume restarts it once a data source has
        // been set.
        if ((mVideoView != null) && (mVideoView.isPlaying())) {
            mVideoView.stopPlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the field lets onResume create refreshTimer again on the next resume.
        if (refreshTimer !=null){
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mVideoView != null){
            // Detaches the player callbacks, cancels every timer, stops the UDP and push sockets.
            mVideoView.resetListener();
        }
        if (loadTimer !=null){
            loadTimer.cancel();
        }
        if (recTimer !=null){
            recTimer.cancel();
        }
        if (refreshTimer !=null){
            refreshTimer.cancel();
        }
        if (modeTimer !=null){
            modeTimer.cancel();
        }
        if (udpSocket !=null){
            udpSocket.stopUDPSocket();
            udpSocket = null;
        }
        if (pushSocket !=null){
            try {
                // close makes the push thread's blocked read throw, which ends its loop; an
                // exception from close itself is ignored.
                pushSocket.close();
            } catch (IOException e) {
            }
            pushSocket = null;
        }
    }
    /**
     * 1 means the mode is treated as set for recording; 0 after stopRecTap1 and from the start in
     * photo mode. With 0, the back key, backToHome, enterSetting, enterFilesManager and recBtnTap
     * first send cmd 3001 par 1 on the other types (type 0 sends nothing) before going on.
     */
    private int recState = 1;// 1 是否不是对焦模式，是的话录制时需要做全部操作 0 是处于对焦等待返回模式
    /**
     * 对物理设备Back事件进行监听
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press is handled; auto-repeats fall through to super.
        // Returning true consumes the key, so leaving happens only through finish below.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Same branches as backToHome, so the two copies change together. Unlike backToHome,
            // the request here sets no retry policy, so Volley's default applies.
            if (recState == 0){
                showProgress(getString(R.string.backToHomeNow));
                // Type 0 sends nothing: the HUD just shown is dismissed at once and the activity
                // finishes.
                if(PreferenceUtil.getInt("NowDvrType",1) == 0){
                    if (kProgressHUD != null)
                        kProgressHUD.dismiss();
                    if (loadTimer != null){
                        loadTimer.cancel();
                    }
                    if (recTimer != null){
                        recTimer.cancel();
                    }
                    if (refreshTimer != null){
                        refreshTimer.cancel();
                    }
                    if (modeTimer != null){
                        modeTimer.cancel();
                    }
                    // finish leads to onDestroy, which cancels the same timers again; a second
                    // Timer.cancel has no effect.
                    finish();
                }else{
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=3001&par=1", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            //解析json
                            JSONObject json = XmlToJson.convertXml2Json(response);
                            try {
                                JSONObject jsonObject = json.getJSONObject("Function");
                                int status = jsonObject.getInt("Status");
                                // Only Status 0 lets the activity close; any other status or a
                                // network error keeps it open with the backToHomeFail toast.
                                if (status == 0){
                                    if (kProgressHUD != null)
                                        kProgressHUD.dismiss();
                                    if (loadTimer != null){
                                        loadTimer.cancel();
                                    }
                                    if (recTimer != null){
                                        recTimer.cancel();
                                    }
                                    if (refreshTimer != null){
                                        refreshTimer.cancel();
                                    }
                                    if (modeTimer != null){
                                        modeTimer.cancel();
                                    }
                                    finish();
                                }else{
                                    if (kProgressHUD != null)
                                        kProgressHUD.dismiss();
                                    Toast.makeText(RecVideoPlayer.this, R.string.backToHomeFail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (kProgressHUD != null)
                                kProgressHUD.dismiss();
                            Toast.makeText(RecVideoPlayer.this, R.string.backToHomeFail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    VLCApplication.queue.add(stringRequest);
                }

            }else{
                if (loadTimer != null){
                    loadTimer.cancel();
                }
                if (recTimer != null){
                    recTimer.cancel();
                }
                if (refreshTimer != null){
                    refreshTimer.cancel();
                }
                if (modeTimer != null){
                    modeTimer.cancel();
                }
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 调用dvr接口，开启录像
     */
    private void startRec(final int action) {
        // Sends the start command. On success it stores automatic_rec 1 and goes on by action: 1
        // to startRecTap1 (startup chain, HUD kept until the stream starts), 2 to re-enabling the
        // buttons and startRecTap2. A failure re-enables the buttons and shows startRecFail; with
        // action 1 the chain then ends before the stream starts.
        int nowDvrType = PreferenceUtil.getInt("NowDvrType",1);
        if(nowDvrType == 0){
            HashMap hashMap = new HashMap();
            JSONObject jsonObject = new JSONObject(hashMap);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=1100&par=1", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getInt("Value") == 0){
                            PreferenceUtil.commitInt("automatic_rec",1);
                            switch (action){
                                case 1://开启录制
                                    startRecTap1();
                                    break;
                                case 2://切换为录像模式后开启录制
                                    video_start.setEnabled(true);
                                    video_stop.setEnabled(true);
                                    startRecTap2();
                                    break;
                            }
                        }else{
                            if (kProgressHUD != null){
                                kProgressHUD.dismiss();
                            }
                            video_start.setEnabled(true);
                            video_stop.setEnabled(true);
                            Toast.makeText(RecVideoPlayer.this, R.string.startRecFail, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (kProgressHUD != null){
                        kProgressHUD.dismiss();
                    }
                    video_start.setEnabled(true);
                    video_stop.setEnabled(true);
                    Toast.makeText(RecVideoPlayer.this, R.string.startRecFail, Toast.LENGTH_SHORT).show();
                }
            });
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VLCApplication.queue.add(jsonRequest);
        }else{
            final StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=2001&par=1", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //解析json
                    JSONObject json = XmlToJson.convertXml2Json(response);
                    try {
                        JSONObject jsonObject = json.getJSONObject("Function");
                        int status = jsonObject.getInt("Status");
                        if (status == 0){//开启成功
                            PreferenceUtil.commitInt("automatic_rec",1);
                            switch (action){
                                case 1://开启录制
                                    startRecTap1();
                                    break;
                                case 2://切换为录像模式后开启录制
                                    video_start.setEnabled(true);
                                    video_stop.setEnabled(true);
                                    startRecTap2();
                                    break;
                            }
                        }else{
                            if (kProgressHUD != null){
                                kProgressHUD.dismiss();
                            }
                            video_start.setEnabled(true);
                            video_stop.setEnabled(true);
                            Toast.makeText(RecVideoPlayer.this, R.string.startRecFail, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (kProgressHUD != null){
                        kProgressHUD.dismiss();
                    }
                    video_start.setEnabled(true);
                    video_stop.setEnabled(true);
                    Toast.makeText(RecVideoPlayer.this, R.string.startRecFail, Toast.LENGTH_SHORT).show();
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VLCApplication.queue.add(stringRequest);
        }
    }

    /**
     * 切换模式后，准备实现录制
     */
    private void startRecTap2() {
        // Counts from 0:00, unlike startRecTap1, which seeds the counter with the time the device
        // reports. The recBtnState check keeps a second call, such as a message 8 while recording,
        // from adding another timer.
        if (!recBtnState){
            countRecTime(0,0);
            video_stop.setVisibility(View.GONE);
            video_start.setVisibility(View.VISIBLE);
            recBtnState = true;//录制状态
            if (kProgressHUD != null)
                kProgressHUD.dismiss();
        }
    }

    /**
     * 非录制模式下，实现录制
     */
    private void startRecTap1() {
        // The buttons switch to the recording state as soon as getFinishRecTime is queued, before
        // its reply arrives; that reply starts the counter and then the stream.
        if (!recBtnState) {
            getFinishRecTime() ;
            video_start.setVisibility(View.VISIBLE);
            video_stop.setVisibility(View.GONE);
            recBtnState = true;//录制状态
        }
    }

    /**
     * Seeds the counter with the seconds the device has recorded, then calls whichDvrPlayer. From
     * onResume's background restore this calls whichDvrPlayer again; with streamStarted true that
     * only dismisses the current HUD and shows the success toast.
     */
    private void getFinishRecTime() {
        int nowDvrType = PreferenceUtil.getInt("NowDvrType",1);
        if(nowDvrType == 0){
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.10.1:8082/api/getdeviceinfo/?custom=1&cmd=2003", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        //获取已录像时间
                        int rec = json.getInt("RecodTime");
                        // Example: RecodTime 125 gives minute 2 and second 5. These locals shadow
                        // the fields; countRecTime copies them over.
                        int minute = rec /60;
                        int second = rec %60;
                        countRecTime(minute,second);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after both success and a parse failure, so a reply without RecodTime
                    // still starts the stream, just without a counter.
                    whichDvrPlayer();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure is logged and the live view still starts, without the counter.
                    Log.e("state","获取录像状态失败");
                    whichDvrPlayer();
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add the request to the RequestQueue.
            VLCApplication.queue.add(stringRequest);
        }else{
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.1.254/?custom=1&cmd=2016", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //解析json
                    JSONObject json = XmlToJson.convertXml2Json(response);
                    try {
                        JSONObject jsonObject = json.getJSONObject("Function");
                        //获取已录像时间
                        int rec = jsonObject.getInt("Value");
                        // Example: Value 3600 gives minute 60, second 0; with subsection 5, the
                        // first message 3 tick resets minute to 0 while the seconds go on from 0.
                        int minute = rec /60;
                        int second = rec %60;
                        countRecTime(minute,second);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    whichDvrPlayer();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("state","获取录像状态失败");
                    whichDvrPlayer();
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add the request to the RequestQueue.
            VLCApplication.queue.add(stringRequest);
        }


    }

    /**
     * Starts a one-second recTimer seeded with mint:sec; its task toggles the recLabel alpha and
     * posts message 2 or 3. The old recTimer reference is overwritten without cancelling, so
     * callers cancel a running counter first or are guarded by recBtnState.
     */
    private void countRecTime(int mint , int sec) {
        // 3 is the fallback when the stored string is none of "0" to "3". The mapping is "0" to 0
        // (no segments), "1" to 1, "2" to 3 and "3" to 5 minutes; the preference default "3"
        // therefore gives 5-minute segments.
        subsection = 3;
        String subsection_time = PreferenceUtil.getString("subsection","3");
            switch (subsection_time) {
                case "0":
                    subsection = 0;
                    break;
                case "1":
                    subsection = 1;
                    break;
                case "2":
                    subsection = 3;
                    break;
                case "3":
                    subsection = 5;
                    break;
            }
            // Both branches seed the same fields and differ only in the message: 2 counts on
            // without limit, 3 wraps every subsection minutes.
            if (subsection ==0){
                minute = mint;
                second = sec;
                recTimer = new Timer();
                recTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Alternates between 1 and 0.2 each tick, so the recording dot changes
                        // once per second.
                        if (recLabel.getAlpha() == 1f)
                            recLabel.setAlpha(0.2f);
                        else
                            recLabel.setAlpha(1f);
                        timerHandler.sendEmptyMessage(2);
                    }
                },1000,1000);
            }else{
                minute = mint;
                second = sec;
                recTimer = new Timer();
                recTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (recLabel.getAlpha() == 1f)
                            recLabel.setAlpha(0.2f);
                        else
                            recLabel.setAlpha(1f);
                        timerHandler.sendEmptyMessage(3);
                    }
                },1000,1000);
            }
    }

    /**
     * Formats the phone clock in the default time zone; the result feeds the date label and
     * setDVRDate's query. A new SimpleDateFormat per call keeps this non-thread-safe formatter
     * unshared.
     */
    private String getPhoneDate() {//获取当前日期
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }

    /**
     * Same as getPhoneDate for the time, 24-hour HH:mm:ss, used by the clock label and setDVRTime.
     */
    private String getPhoneTime() {//获取当前时间
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }

    /**
     * Button handler with the same branches as the back key in onKeyDown: with recState 1 it
     * cancels the timers and finishes at once; with recState 0, type 0 finishes at once and other
     * types wait for Status 0 from cmd 3001 par 1.
     */
    public void backToHome(View view) {
        if (recState == 0){
            showProgress(getString(R.string.backToHomeNow));
            if(PreferenceUtil.getInt("NowDvrType",1) == 0){
                if (kProgressHUD != null)
                    kProgressHUD.dismiss();
                if (loadTimer != null){
                    loadTimer.cancel();
                }
                if (recTimer != null){
                    recTimer.cancel();
                }
                if (refreshTimer != null){
                    refreshTimer.cancel();
                }
                if (modeTimer != null){
                    modeTimer.cancel();
                }
                finish();
            }else{
                StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=3001&par=1", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //解析json
                        JSONObject json = XmlToJson.convertXml2Json(response);
                        try {
                            JSONObject jsonObject = json.getJSONObject("Function");
                            int status = jsonObject.getInt("Status");
                            if (status == 0){
                                if (kProgressHUD != null)
                                    kProgressHUD.dismiss();
                                if (loadTimer != null){
                                    loadTimer.cancel();
                                }
                                if (recTimer != null){
                                    recTimer.cancel();
                                }
                                if (refreshTimer != null){
                                    refreshTimer.cancel();
                                }
                                if (modeTimer != null){
                                    modeTimer.cancel();
                                }
                                finish();
                            }else{
                                if (kProgressHUD != null)
                                    kProgressHUD.dismiss();
                                Toast.makeText(RecVideoPlayer.this, R.string.backToHomeFail, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (kProgressHUD != null)
                            kProgressHUD.dismiss();
                        Toast.makeText(RecVideoPlayer.this, R.string.backToHomeFail, Toast.LENGTH_SHORT).show();
                    }
                });
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VLCApplication.queue.add(stringRequest);
            }

        }else{
            if (loadTimer != null){
                loadTimer.cancel();
            }
            if (recTimer != null){
                recTimer.cancel();
            }
            if (refreshTimer != null){
                refreshTimer.cancel();
            }
            if (modeTimer != null){
                modeTimer.cancel();
            }
            finish();
        }
    }

    /**
     * Builds and shows a new spinner HUD on each call and stores it in kProgressHUD.
     * setCancellable(false) means the user cannot close it, so every path that shows one needs a
     * dismiss on both its success and failure branches.
     */
    private void showProgress(String progressLabel){
        kProgressHUD = KProgressHUD.create(this);
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        kProgressHUD.setCancellable(false);
        kProgressHUD.setAnimationSpeed(2);
        kProgressHUD.setDimAmount(0.5f);
        kProgressHUD.setLabel(progressLabel);
        kProgressHUD.show();
    }

    public void setVoice(View view) {
        // Audio cannot change while recording; the toast asks for recording to be stopped first.
        if(recBtnState){
            Toast.makeText(this,R.string.stopRecTip,Toast.LENGTH_SHORT).show();
        }else{
            // The stored preference, default "on", picks the direction: "off" sends the enable
            // command, anything else the disable command. Example: preference "off" sends par 1; a
            // success reply stores "on" and shows open_voice. Type 0 uses cmd 907 and the other
            // types cmd 2007.
            if(PreferenceUtil.getString("audio","on").equals("off")){//开启
                showProgress(getString(R.string.vioceNowOpen));
                if(PreferenceUtil.getInt("NowDvrType",1) == 0){
                    HashMap hashMap = new HashMap();
                    JSONObject jsonObject = new JSONObject(hashMap);
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=907&par=1", jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Only a confirmed change updates the buttons and the preference;
                                // a failure leaves both as they were.
                                if (response.getInt("Value") == 0){//开启声音成功
                                    open_voice.setVisibility(View.VISIBLE);
                                    close_voice.setVisibility(View.GONE);
                                    if (kProgressHUD != null){
                                        kProgressHUD.dismiss();
                                    }
                                    PreferenceUtil.commitString("audio","on");
                                }else{
                                    if (kProgressHUD != null){
                                        kProgressHUD.dismiss();
                                    }
                                    Toast.makeText(RecVideoPlayer.this, R.string.vioceOpenFail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (kProgressHUD != null){
                                kProgressHUD.dismiss();
                            }
                            Toast.makeText(RecVideoPlayer.this, R.string.vioceOpenFail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    VLCApplication.queue.add(jsonRequest);
                }else{
                    final StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=2007&par=1", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            //解析json
                            JSONObject json = XmlToJson.convertXml2Json(response);
                            try {
                                JSONObject jsonObject = json.getJSONObject("Function");
                                int status = jsonObject.getInt("Status");
                                if (status == 0){//开启声音成功
                                    open_voice.setVisibility(View.VISIBLE);
                                    close_voice.setVisibility(View.GONE);
                                    if (kProgressHUD != null){
                                        kProgressHUD.dismiss();
                                    }
                                    PreferenceUtil.commitString("audio","on");
                                }else{
                                    if (kProgressHUD != null){
                                        kProgressHUD.dismiss();
                                    }
                                    Toast.makeText(RecVideoPlayer.this, R.string.vioceOpenFail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (kProgressHUD != null){
                                kProgressHUD.dismiss();
                            }
                            Toast.makeText(RecVideoPlayer.this, R.string.vioceOpenFail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    VLCApplication.queue.add(stringRequest);
                }
            }else{//关闭
                showProgress(getString(R.string.vioceNowClose));
                if(PreferenceUtil.getInt("NowDvrType",1) == 0){
                    HashMap hashMap = new HashMap();
                    JSONObject jsonObject = new JSONObject(hashMap);
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=907&par=0", jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getInt("Value") == 0){//关闭声音成功
                                    open_voice.setVisibility(View.GONE);
                                    close_voice.setVisibility(View.VISIBLE);
                                    if (kProgressHUD != null){
                                        kProgressHUD.dismiss();
                                    }
                                    PreferenceUtil.commitString("audio","off");
                                }else{
                                    if (kProgressHUD != null){
                                        kProgressHUD.dismiss();
                                    }
                                    Toast.makeText(RecVideoPlayer.this, R.string.vioceCloseFail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (kProgressHUD != null){
                                kProgressHUD.dismiss();
                            }
                            Toast.makeText(RecVideoPlayer.this, R.string.vioceCloseFail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    VLCApplication.queue.add(jsonRequest);
                }else{
                    final StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=2007&par=0", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            //解析json
                            JSONObject json = XmlToJson.convertXml2Json(response);
                            try {
                                JSONObject jsonObject = json.getJSONObject("Function");
                                int status = jsonObject.getInt("Status");
                                if (status == 0){//关闭声音成功
                                    open_voice.setVisibility(View.GONE);
                                    close_voice.setVisibility(View.VISIBLE);
                                    if (kProgressHUD != null){
                                        kProgressHUD.dismiss();
                                    }
                                    PreferenceUtil.commitString("audio","off");
                                }else{
                                    if (kProgressHUD != null){
                                        kProgressHUD.dismiss();
                                    }
                                    Toast.makeText(RecVideoPlayer.this, R.string.vioceCloseFail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (kProgressHUD != null){
                                kProgressHUD.dismiss();
                            }
                            Toast.makeText(RecVideoPlayer.this, R.string.vioceCloseFail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    VLCApplication.queue.add(stringRequest);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //清除APP缓存
        ClearCacheHelper.clearAllCache(this, new ClearCacheHelper.isFinishedListener() {
            @Override
            public void onFinishProgress(int i) {

            }
        });
        // Buttons follow the audio preference, which push messages 10 and 11 or setVoice may have
        // changed meanwhile.
        if (PreferenceUtil.getString("audio","on").equals("on")){
            open_voice.setVisibility(View.VISIBLE);
            close_voice.setVisibility(View.GONE);
        }else{
            open_voice.setVisibility(View.GONE);
            close_voice.setVisibility(View.VISIBLE);
        }
        PreferenceUtil.commitBoolean("isRecVideoPlayer",true);
        if (refreshTimer == null){
            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    //不执行任何操作
                }
            },5000,5000);
        }
        // lockRec starts hidden on each resume; push message 6 shows it again.
        lockRec.setVisibility(View.GONE);
        //判断是否是后台录像，是则恢复录制计时
        if(PreferenceUtil.getInt("backstage_rec",0) == 1){
            // The restore applies only in video mode with recState not 0. The old counter is
            // cancelled before getFinishRecTime seeds a new one, so only one counter runs.
            if (recOrPhoto.equals("video")) {//判断是拍照模式还是录像模式
                if (recState != 0){
                    if (recTimer != null){
                        recTimer.cancel();
                    }
                    getFinishRecTime();
                    video_start.setVisibility(View.VISIBLE);
                    video_stop.setVisibility(View.GONE);
                    recBtnState = true;//录制状态
                }
            }
            // Reset in both modes, so the restore runs once for each time the preference is set to
            // 1.
            PreferenceUtil.commitInt("backstage_rec",0);
        }
        if (recOrPhoto.equals("video")) {//判断是拍照模式还是录像模式
            try {
                // udpSocket and the push channel are created once per activity, guarded by the null
                // check, and released in onDestroy.
                if (udpSocket == null){
                    // The TCP reader thread and the UDP socket are both created under the same
                    // null check, once per activity.
                    connectSocket();
                    udpSocket = new UDPSocket(this);
                    udpSocket.addOnMessageReceiveListener(new OnMessageReceiveListener() {
                        @Override
                        public void onMessageReceived(String message) {
                            // The same Status to message mapping as the TCP reader in
                            // connectPushSocket, applied to each UDP message. Keep the two lists in
                            // step.
                            if (message.contains("<Status>14</Status>")){
                                new Thread(){
                                    @Override
                                    public void run() {
                                        timerHandler.sendEmptyMessage(6);
                                    }
                                }.start();
                            }else if(message.contains("<Status>10</Status>")){//SD卡损坏
                                new Thread(){
                                    @Override
                                    public void run() {
                                        timerHandler.sendEmptyMessage(7);
                                    }
                                }.start();
                            }else if(message.contains("<Status>9</Status>")){//插入SD卡
                                new Thread(){
                                    @Override
                                    public void run() {
                                        timerHandler.sendEmptyMessage(8);
                                    }
                                }.start();
                            }else if(message.contains("<Status>6</Status>")){
                                new Thread(){
                                    @Override
                                    public void run() {
                                        timerHandler.sendEmptyMessage(7);
                                    }
                                }.start();
                            }else if(message.contains("<Status>15</Status>")){
                                new Thread(){
                                    @Override
                                    public void run() {
                                        timerHandler.sendEmptyMessage(9);
                                    }
                                }.start();
                            }else if(message.contains("<Status>4</Status>")){//开启声音
                                new Thread(){
                                    @Override
                                    public void run() {
                                        timerHandler.sendEmptyMessage(10);
                                    }
                                }.start();
                            }else if(message.contains("<Status>5</Status>")){//关闭声音
                                new Thread(){
                                    @Override
                                    public void run() {
                                        timerHandler.sendEmptyMessage(11);
                                    }
                                }.start();
                            }else if(message.contains("<Status>11</Status>")){//连接出错
                                new Thread(){
                                    @Override
                                    public void run() {
                                        timerHandler.sendEmptyMessage(12);
                                    }
                                }.start();
                            }
                        }
                    });
                    // Started after the listener is attached, so the listener is in place before
                    // the first message.
                    udpSocket.startUDPSocket();
                }

            } catch (IOException e) {
            }

            // Runs only after stopRecTap3, stopRecTap4, enterSetting or enterFilesManager set
            // oneCome, and only when recording is not already shown.
            if (oneCome == 1){//由mini替换而来需要打开录制
                if (!recBtnState){
                    showProgress(getString(R.string.recNowOpen));
                    toVideoModeAndStartRec();
                }
            }
        }
        //若视频未在播放则重新播放
        if (mVideoView != null && mVideoView.getDataSource() != null && !mVideoView.isPlaying()){
            // Restarts playback that onPause stopped, once a data source has been set.
            mVideoView.startPlay();
        }
    }

    /**
     * Type 0 sets recState without contacting the device; other types first need Status 0 from cmd
     * 3001 par 1. Both continue with checkSDAndStartRec(2), whose success restarts the counter at
     * 0:00.
     */
    private void toVideoModeAndStartRec() {
        int nowDvrType = PreferenceUtil.getInt("NowDvrType",1);
        if(nowDvrType == 0){
            recState = 1;
            checkSDAndStartRec(2);
        }else{
            final StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=3001&par=1", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //解析json
                    JSONObject json = XmlToJson.convertXml2Json(response);
                    try {
                        JSONObject jsonObject = json.getJSONObject("Function");
                        int status = jsonObject.getInt("Status");
                        if (status == 0){//模式切换成功
                            recState = 1;
                            checkSDAndStartRec(2);
                        }else{
                            if (kProgressHUD != null){
                                kProgressHUD.dismiss();
                            }
                            Toast.makeText(RecVideoPlayer.this,R.string.startRecFail,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (kProgressHUD != null){
                        kProgressHUD.dismiss();
                    }
                    Toast.makeText(RecVideoPlayer.this,R.string.startRecFail,Toast.LENGTH_SHORT).show();
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VLCApplication.queue.add(stringRequest);
        }
    }

    /**
     * 切换前后摄像头
     * @param view
     */
    public void switchCamera(View view) {
        showProgress(getString(R.string.switch_camera));
        if(PreferenceUtil.getInt("NowDvrType",1) == 0){
            // Type 0 alternates cameraIndex between 0 and 1 and sends it as str; starting from 1,
            // the first tap sends 0 and the next 1.
            cameraIndex++;
            if(cameraIndex > 1)
                cameraIndex = 0;
            HashMap hashMap = new HashMap();
            JSONObject jsonObject = new JSONObject(hashMap);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=3028&str=" + cameraIndex, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    try {
                        final int status = response.getInt("Value");
                        // The reply is acted on 2000 ms later on a Timer thread; runOnUiThread
                        // moves the toast, startPlay and the dismissal back to the main thread.
                        // Playback restarts whatever the status; only the toast needs Value 0.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (status == 0){
                                            switch (cameraIndex){
                                                case 0:
                                                    Toast.makeText(RecVideoPlayer.this,R.string.frontCamera1,Toast.LENGTH_SHORT).show();
                                                    break;
                                                case 1:
                                                    Toast.makeText(RecVideoPlayer.this,R.string.frontCamera2,Toast.LENGTH_SHORT).show();
                                                    break;
                                                case 2:
                                                    Toast.makeText(RecVideoPlayer.this,R.string.frontCamera3,Toast.LENGTH_SHORT).show();
                                                    break;
                                                default:
                                                    Toast.makeText(RecVideoPlayer.this,R.string.frontCamera4,Toast.LENGTH_SHORT).show();
                                                    break;
                                            }
                                        }
                                        //放在主线程中执行
                                        mVideoView.startPlay();
                                        if (kProgressHUD != null){
                                            kProgressHUD.dismiss();
                                        }
                                    }
                                });
                            }
                        },2000);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error shows switchVideoModeFail and does not restart playback.
                    Toast.makeText(RecVideoPlayer.this, R.string.switchVideoModeFail, Toast.LENGTH_SHORT).show();
                    if (kProgressHUD != null){
                        kProgressHUD.dismiss();
                    }
                }
            });
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add the request to the RequestQueue.
            VLCApplication.queue.add(jsonRequest);
        }else{
            // Other types send the same par 1 on every tap, and the reply's Status chooses the
            // toast; status 0, 1, 2 and any other value each have their own message. Playback
            // restarts at once, without a delay.
            final StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.1.254/?custom=1&cmd=3028&par=1", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //解析json
                    JSONObject json = XmlToJson.convertXml2Json(response);
                    try {
                        JSONObject jsonObject = json.getJSONObject("Function");
                        int status = jsonObject.getInt("Status");
                        switch (status){
                            case 0:
                                Toast.makeText(RecVideoPlayer.this,R.string.frontCamera1,Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                Toast.makeText(RecVideoPlayer.this,R.string.frontCamera2,Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(RecVideoPlayer.this,R.string.frontCamera3,Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(RecVideoPlayer.this,R.string.frontCamera4,Toast.LENGTH_SHORT).show();
                                break;
                        }
                        //放在主线程中执行
                        mVideoView.startPlay();
                        if (kProgressHUD != null){
                            kProgressHUD.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(RecVideoPlayer.this, R.string.switchVideoModeFail, Toast.LENGTH_SHORT).show();
                    if (kProgressHUD != null){
                        kProgressHUD.dismiss();
                    }
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VLCApplication.queue.add(stringRequest);
        }

    }

    /**
     * 全屏
     * @param view
     */
    public void setFullScreen(View view) {
        // Flips the requested orientation: landscape to portrait, portrait to landscape; an
        // undefined orientation changes nothing. A fixed requested orientation stays in force, so
        // rotating the device no longer turns the screen after the first tap.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the app language: "english" and "german" set the locale; any other value,
        // including the default "cn", leaves the configuration as it is.
        String language = PreferenceUtil.getString("language","cn");
        if (language.equals("english")){//英文
            config.locale = Locale.ENGLISH;
            resources.updateConfiguration(config,dm);
        } else if (language.equals("german")){//德文
            config.locale = Locale.GERMAN;
            resources.updateConfiguration(config,dm);
        }
        // Landscape makes the video fill the parent and hides the header, footer, tag view and the
        // enter-fullscreen button.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){//切换为全屏
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT);
            mVideoView.setLayoutParams(layoutParams);
            fullScreen.setVisibility(View.GONE);
            exit_fullScreen.setVisibility(View.VISIBLE);
            tagView.setVisibility(View.GONE);
            head.setVisibility(View.GONE);
            foot.setVisibility(View.GONE);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//切换为小屏
            // Portrait uses a 16:9 box between head and tag_view. Example: a screen 1080 px wide
            // gives 1080 * 9 / 16 = 607 px in integer arithmetic.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    resources.getDisplayMetrics().widthPixels * 9 / 16);
            layoutParams.topToBottom = R.id.head;
            layoutParams.bottomToTop = R.id.tag_view;
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            mVideoView.setLayoutParams(layoutParams);
            fullScreen.setVisibility(View.VISIBLE);
            exit_fullScreen.setVisibility(View.GONE);
            tagView.setVisibility(View.VISIBLE);
            head.setVisibility(View.VISIBLE);
            foot.setVisibility(View.VISIBLE);
        }

        // super runs after the layout has been rebuilt.
        super.onConfigurationChanged(newConfig);
    }
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    public void playSound(int index) {

        // Volume follows the current media volume. For example, 6 of 15 plays at 0.4 on both
        // channels. index must be a key of spMap (1..3); any other value makes spMap.get return
        // null, and unboxing it then throws NullPointerException.
        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 获取最大音量
        float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        float volumnRatio = volumnCurrent / audioMaxVolumn;
        sp.play(spMap.get(index), volumnRatio, volumnRatio, 1, 0, 1.0f);

    }

    /**
     * 录像开始/结束
     * @param view
     */
    public void recBtnTap(View view) {
        // Both buttons stay disabled until the request chain ends. checkSDAndStartRec, startRec,
        // checkSDAndStopRec, stopRec and switchVideoMode enable them again.
        video_start.setEnabled(false);//禁止按钮按下，防止bug出现
        video_stop.setEnabled(false);
        // With recState 1 the tap toggles recording: sound 3 and a stop through
        // checkSDAndStopRec(2), or sound 2 and a start through checkSDAndStartRec(2). The sound
        // plays before the request, even if the request then fails. With recState 0 it sets the
        // mode first, and switchVideoMode then starts recording.
        if(recState == 1){//判断是否处于录制状态
            if (recBtnState){
                playSound(3);
                showProgress(getString(R.string.recNowClose));
                checkSDAndStopRec(2);
            }else{
                playSound(2);
                showProgress(getString(R.string.recNowOpen));
                checkSDAndStartRec(2);
            }
        }else{//切换到录像模式
            switchVideoMode();
        }
    }
    /**
     * Shows its own HUD and, once the mode is set (type 0 directly, others after Status 0 from cmd
     * 3001 par 1), cancels any pending automatic switch and starts recording with
     * checkSDAndStartRec(2). Coming from message 4 the buttons are already enabled; coming from
     * recBtnTap they stay disabled until that chain ends.
     */
    private void switchVideoMode() {
        showProgress(getString(R.string.switchVideoMode));
        if(PreferenceUtil.getInt("NowDvrType",1) == 0){
            recState = 1;
            if (modeTimer != null){
                modeTimer.cancel();
            }
            checkSDAndStartRec(2);
        }else{
            final StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=3001&par=1", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //解析json
                    JSONObject json = XmlToJson.convertXml2Json(response);
                    try {
                        JSONObject jsonObject = json.getJSONObject("Function");
                        int status = jsonObject.getInt("Status");
                        if (status == 0){//模式切换成功
                            recState = 1;
                            if (modeTimer != null){
                                modeTimer.cancel();
                            }
                            checkSDAndStartRec(2);
                        }else{
                            video_start.setEnabled(true);
                            video_stop.setEnabled(true);
                            if (kProgressHUD != null){
                                kProgressHUD.dismiss();
                            }
                            Toast.makeText(RecVideoPlayer.this,R.string.switchModeFail,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    video_start.setEnabled(true);
                    video_stop.setEnabled(true);
                    if (kProgressHUD != null){
                        kProgressHUD.dismiss();
                    }
                    Toast.makeText(RecVideoPlayer.this,R.string.switchModeFail,Toast.LENGTH_SHORT).show();
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VLCApplication.queue.add(stringRequest);
        }
    }

    /**
     * 判断是否拥有SD卡，无则提示用户，有则关闭录像
     */
    private void checkSDAndStopRec(final int action) {
        // Mirrors checkSDAndStartRec for stopping. With a card, action 10 goes straight to
        // stopRecTap1 without a stop request and other actions go to stopRec (2 from recBtnTap, 3
        // from enterSetting, 4 from enterFilesManager). Without a card or on error the buttons
        // come back and a toast explains why, and recording stays as it was.
        if(PreferenceUtil.getInt("NowDvrType",1) == 0){
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.10.1:8082/api/getdeviceinfo/?custom=1&cmd=2004", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int diskStatus = json.getInt("disk_status");
                        if (diskStatus == 0){//有SD卡
                            if(action == 10)
                                stopRecTap1();
                            else
                                stopRec(action);
                            isHaveSD = true;
                        }else if(diskStatus == 3){
                            video_start.setEnabled(true);
                            video_stop.setEnabled(true);
                            if (kProgressHUD != null){
                                kProgressHUD.dismiss();
                            }
                            isHaveSD = false;
                            Toast.makeText(RecVideoPlayer.this, R.string.sd_tip, Toast.LENGTH_SHORT).show();
                        } else {//无SD卡，录像按钮点击无反应
                            video_start.setEnabled(true);
                            video_stop.setEnabled(true);
                            if (kProgressHUD != null){
                                kProgressHUD.dismiss();
                            }
                            isHaveSD = false;
                            Toast.makeText(RecVideoPlayer.this, R.string.noSDCard, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    video_start.setEnabled(true);
                    video_stop.setEnabled(true);
                    if (kProgressHUD != null){
                        kProgressHUD.dismiss();
                    }
                    Toast.makeText(RecVideoPlayer.this, R.string.noSDCard, Toast.LENGTH_SHORT).show();
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add the request to the RequestQueue.
            VLCApplication.queue.add(stringRequest);
        }else{
            // Other types read Function.Value: 1 is a card, 2 gives sd_tip and anything else
            // noSDCard.
            final StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=3024", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //解析json
                    JSONObject json = XmlToJson.convertXml2Json(response);
                    try {
                        JSONObject jsonObject = json.getJSONObject("Function");
                        int sdState = jsonObject.getInt("Value");
                        if (sdState == 1){//有SD卡
                            if(action == 10)
                                stopRecTap1();
                            else
                                stopRec(action);
                            isHaveSD = true;
                        }else if(sdState == 2) {
                            video_start.setEnabled(true);
                            video_stop.setEnabled(true);
                            if (kProgressHUD != null){
                                kProgressHUD.dismiss();
                            }
                            isHaveSD = false;
                            Toast.makeText(RecVideoPlayer.this, R.string.sd_tip, Toast.LENGTH_SHORT).show();
                        } else {//无SD卡，录像按钮点击无反应
                            video_start.setEnabled(true);
                            video_stop.setEnabled(true);
                            if (kProgressHUD != null){
                                kProgressHUD.dismiss();
                            }
                            isHaveSD = false;
                            Toast.makeText(RecVideoPlayer.this, R.string.noSDCard, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    video_start.setEnabled(true);
                    video_stop.setEnabled(true);
                    if (kProgressHUD != null){
                        kProgressHUD.dismiss();
                    }
                    Toast.makeText(RecVideoPlayer.this, R.string.noSDCard, Toast.LENGTH_SHORT).show();
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add the request to the RequestQueue.
            VLCApplication.queue.add(stringRequest);

        }
    }

    /**
     * 调用dvr接口，关闭录像
     */
    private void stopRec(final int action) {
        // The counter stops before the request is sent, so the labels freeze at once whether or
        // not the device accepts the stop.
        if (recTimer !=null){
            recTimer.cancel();
        }
        if(PreferenceUtil.getInt("NowDvrType",1) == 0){
            HashMap hashMap = new HashMap();
            JSONObject jsonObject = new JSONObject(hashMap);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=1100&par=0", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getInt("Value") == 0){
                            // automatic_rec goes back to 0, the counterpart of startRec storing 1,
                            // and lockRec is hidden as recording ends.
                            PreferenceUtil.commitInt("automatic_rec",0);
                            lockRec.setVisibility(View.GONE);
                            // 1 leads to stopRecTap1 (recState 0, possible automatic return), 2 to
                            // the UI stop with the buttons enabled again, 3 to the settings screen
                            // and 4 to RemoteActivity. For 3 and 4 the HUD shown by enterSetting
                            // or enterFilesManager is dismissed before leaving.
                            switch (action){
                                case 1://关闭
                                    stopRecTap1();
                                    break;
                                case 2:
                                    if (kProgressHUD != null){
                                        kProgressHUD.dismiss();
                                    }
                                    video_start.setEnabled(true);
                                    video_stop.setEnabled(true);
                                    stopRecTap2();
                                    break;
                                case 3://跳转到设置界面
                                    kProgressHUD.dismiss();
                                    stopRecTap3();
                                    break;
                                case 4://跳转到文件管理界面
                                    kProgressHUD.dismiss();
                                    stopRecTap4();
                                    break;
                            }
                        }else{
                            video_start.setEnabled(true);
                            video_stop.setEnabled(true);
                            if (kProgressHUD != null){
                                kProgressHUD.dismiss();
                            }
                            Toast.makeText(RecVideoPlayer.this, R.string.stopRecFail, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    video_start.setEnabled(true);
                    video_stop.setEnabled(true);
                    if (kProgressHUD != null){
                        kProgressHUD.dismiss();
                    }
                    Toast.makeText(RecVideoPlayer.this, R.string.stopRecFail, Toast.LENGTH_SHORT).show();
                }
            });
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VLCApplication.queue.add(jsonRequest);
        }else{
            final StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=2001&par=0", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //解析json
                    JSONObject json = XmlToJson.convertXml2Json(response);
                    try {
                        JSONObject jsonObject = json.getJSONObject("Function");
                        int status = jsonObject.getInt("Status");
                        if (status == 0){//关闭成功
                            PreferenceUtil.commitInt("automatic_rec",0);
                            lockRec.setVisibility(View.GONE);
                            switch (action){
                                case 1://关闭
                                    stopRecTap1();
                                    break;
                                case 2:
                                    if (kProgressHUD != null){
                                        kProgressHUD.dismiss();
                                    }
                                    video_start.setEnabled(true);
                                    video_stop.setEnabled(true);
                                    stopRecTap2();
                                    break;
                                case 3://跳转到设置界面
                                    kProgressHUD.dismiss();
                                    stopRecTap3();
                                    break;
                                case 4://跳转到文件管理界面
                                    kProgressHUD.dismiss();
                                    stopRecTap4();
                                    break;
                            }
                        }else{
                            video_start.setEnabled(true);
                            video_stop.setEnabled(true);
                            if (kProgressHUD != null){
                                kProgressHUD.dismiss();
                            }
                            Toast.makeText(RecVideoPlayer.this, R.string.stopRecFail, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    video_start.setEnabled(true);
                    video_stop.setEnabled(true);
                    if (kProgressHUD != null){
                        kProgressHUD.dismiss();
                    }
                    Toast.makeText(RecVideoPlayer.this, R.string.stopRecFail, Toast.LENGTH_SHORT).show();
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VLCApplication.queue.add(stringRequest);
        }
    }

    /**
     * Resets the recording UI, then opens RemoteActivity: type 0 first sends cmd 3033 par 1 and
     * leaves only on Value 0, other types leave at once. oneCome and the HUD dismissal at the end
     * run right after the request is queued, before its reply.
     */
    private void stopRecTap4() {
        rec_time.setVisibility(View.GONE);
        if (recTimer != null){
            recTimer.cancel();
        }
        video_stop.setVisibility(View.VISIBLE);
        video_start.setVisibility(View.GONE);
        recBtnState = false;//非录制状态
        if(PreferenceUtil.getInt("NowDvrType",1) == 0){
            HashMap hashMap = new HashMap();
            JSONObject jsonObject = new JSONObject(hashMap);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=3033&par=1", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getInt("Value") == 0){
                            Intent intent = new Intent(RecVideoPlayer.this, RemoteActivity.class);
                            startActivity(intent);
                            finish();
                        }else{
                            kProgressHUD.dismiss();
                            Toast.makeText(RecVideoPlayer.this, R.string.switchModeFail, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    kProgressHUD.dismiss();
                    Toast.makeText(RecVideoPlayer.this, R.string.switchModeFail, Toast.LENGTH_SHORT).show();
                }
            });
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VLCApplication.queue.add(jsonRequest);
        }else{
            Intent intent = new Intent(this,RemoteActivity.class);
            startActivity(intent);
            finish();
        }
        oneCome = 1;//可以切换界面成功
        if (kProgressHUD != null)
            kProgressHUD.dismiss();
    }

    /**
     * Same steps as stopRecTap4, but the screen opened is RecSetting.
     */
    private void stopRecTap3() {
        rec_time.setVisibility(View.GONE);
        if (recTimer != null){
            recTimer.cancel();
        }
        video_stop.setVisibility(View.VISIBLE);
        video_start.setVisibility(View.GONE);
        recBtnState = false;//非录制状态
        if(PreferenceUtil.getInt("NowDvrType",1) == 0){
            HashMap hashMap = new HashMap();
            JSONObject jsonObject = new JSONObject(hashMap);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=3033&par=1", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getInt("Value") == 0){
                            Intent intent = new Intent(RecVideoPlayer.this, RecSetting.class);
                            startActivity(intent);
                            finish();
                        }else{
                            kProgressHUD.dismiss();
                            Toast.makeText(RecVideoPlayer.this, R.string.switchModeFail, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    kProgressHUD.dismiss();
                    Toast.makeText(RecVideoPlayer.this, R.string.switchModeFail, Toast.LENGTH_SHORT).show();
                }
            });
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VLCApplication.queue.add(jsonRequest);
        }else{
            Intent intent = new Intent(this,RecSetting.class);
            startActivity(intent);
            finish();
        }
        oneCome = 1;//可以切换界面成功
        if (kProgressHUD != null)
            kProgressHUD.dismiss();
    }

    /**
     * Resets the recording UI and sets recState 0, so later back, home, settings, files and record
     * taps take their mode-switch branches.
     */
    private void stopRecTap1() {
        rec_time.setVisibility(View.GONE);
        if (recTimer != null){
            recTimer.cancel();
        }
        video_start.setVisibility(View.GONE);
        video_stop.setVisibility(View.VISIBLE);
        recBtnState = false;//非录制状态
        if (kProgressHUD != null)
            kProgressHUD.dismiss();
        recState = 0;//可以切换界面成功

        // In video mode with the automatic preference "on" (its default) it schedules a return to
        // recording mode ten seconds later.
        if (recOrPhoto.equals("video")) {//判断是拍照模式还是录像模式,且倒计时回视频模式是否开启
            if(PreferenceUtil.getString("automatic","on").equals("on")){
                automaticReturnVideoMode();
            }

        }
    }

    /**
     * 10 * 1000 = 10000 ms, one shot; message 4 then runs switchVideoMode on the main thread.
     */
    private void automaticReturnVideoMode() {
        modeTimer = new Timer();
        modeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(4);
            }
        },10*1000);
    }

    /**
     * UI-only stop guarded by recBtnState, so a second call, or a card removal while idle, changes
     * nothing. Used after a confirmed stop with action 2 and for push message 7.
     */
    private void stopRecTap2() {
        if(recBtnState){
            rec_time.setVisibility(View.GONE);
            if (recTimer != null){
                recTimer.cancel();
            }
            video_stop.setVisibility(View.VISIBLE);
            video_start.setVisibility(View.GONE);
            recBtnState = false;//非录制状态
        }
    }
    /**
     * Starts at 1; only the type 0 branch of switchCamera changes it, alternating between 0 and 1.
     */
    int cameraIndex = 1;// 当前前摄像头视图编号
    /**
     * 拍照按钮方法
     * @param view
     */
    public void photoBtnTap(View view) {
        // Photos are allowed only while recording is shown; otherwise the start_rec_tip toast
        // appears.
        if (!recBtnState){
            Toast.makeText(this,R.string.start_rec_tip,Toast.LENGTH_SHORT).show();
        }else{
            // Sound 1 plays and the icon swaps to start_take_photo until takePhoto's reply swaps
            // it back.
            playSound(1);
            take_photo.setVisibility(View.GONE);
            start_take_photo.setVisibility(View.VISIBLE);
            takePhoto();
        }

    }

    /**
     * Cancels a pending automatic mode switch so it cannot fire during the photo. Success is
     * reported 1000 ms after the reply through a Timer and runOnUiThread; a failure status or a
     * network error restores the icon and dismisses the HUD at once.
     */
    private void takePhoto() {
        if (modeTimer != null){
            modeTimer.cancel();
        }
        showProgress(getString(R.string.takePhotoNow));
        if(PreferenceUtil.getInt("NowDvrType",1) == 0){
            HashMap hashMap = new HashMap();
            JSONObject jsonObject = new JSONObject(hashMap);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=1101&par=0", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getInt("Value") == 0){
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            take_photo.setVisibility(View.VISIBLE);
                                            start_take_photo.setVisibility(View.GONE);
                                            if (kProgressHUD != null)
                                                kProgressHUD.dismiss();
                                            Toast.makeText(RecVideoPlayer.this,R.string.takePhotoSuccess,Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            },1000);
                        }else{
                            take_photo.setVisibility(View.VISIBLE);
                            start_take_photo.setVisibility(View.GONE);
                            if (kProgressHUD != null)
                                kProgressHUD.dismiss();
                            Toast.makeText(RecVideoPlayer.this,R.string.takePhotoFail,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    take_photo.setVisibility(View.VISIBLE);
                    start_take_photo.setVisibility(View.GONE);
                    if (kProgressHUD != null)
                        kProgressHUD.dismiss();
                    Toast.makeText(RecVideoPlayer.this,R.string.takePhotoFail,Toast.LENGTH_SHORT).show();
                }
            });
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VLCApplication.queue.add(jsonRequest);
        }else{
            final StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.1.254/?custom=1&cmd=2017", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //解析json
                    JSONObject json = XmlToJson.convertXml2Json(response);
                    try {
                        JSONObject jsonObject = json.getJSONObject("Function");
                        int status = jsonObject.getInt("Status");
                        if (status == 0){//拍照成功
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            take_photo.setVisibility(View.VISIBLE);
                                            start_take_photo.setVisibility(View.GONE);
                                            if (kProgressHUD != null)
                                                kProgressHUD.dismiss();
                                            Toast.makeText(RecVideoPlayer.this,R.string.takePhotoSuccess,Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            },1000);
                        }else{
                            take_photo.setVisibility(View.VISIBLE);
                            start_take_photo.setVisibility(View.GONE);
                            if (kProgressHUD != null)
                                kProgressHUD.dismiss();
                            Toast.makeText(RecVideoPlayer.this,R.string.takePhotoFail,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    take_photo.setVisibility(View.VISIBLE);
                    start_take_photo.setVisibility(View.GONE);
                    if (kProgressHUD != null)
                        kProgressHUD.dismiss();
                    Toast.makeText(RecVideoPlayer.this,R.string.takePhotoFail,Toast.LENGTH_SHORT).show();
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VLCApplication.queue.add(stringRequest);

        }
    }

    /**
     * Builds and shows a dialog with the given message and the two labels from init, stored in the
     * dialog field so the caller can attach button listeners after this returns; in both callers
     * the first listener proceeds and the second only closes the dialog. Touches outside do not
     * close it.
     */
    private void showTipDialog(String message){
        dialog = new NormalDialog(RecVideoPlayer.this);
        dialog.title(this.getString(R.string.tip));
        dialog.isTitleShow(true)//
                .titleTextColor(this.getResources().getColor(R.color.color_theme))
                .cornerRadius(5)
                .content(message)
                .contentGravity(Gravity.CENTER)
                .btnTextSize(15.5f, 15.5f)
                .widthScale(0.85f)
                .btnText(mStringBts)
                .titleLineColor(this.getResources().getColor(R.color.color_theme))
                .show();
        // Set after show, on the same dialog instance the caller will attach listeners to.
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onTimeout() {
    }

    /**
     * 进入细设置界面
     * @param view
     */
    public void enterSetting(View view) {
        // 判断当前是否为录制状态
        if (recState == 1) {
            // While recording, confirming the dialog stops recording first through
            // checkSDAndStopRec(3), which ends in stopRecTap3; cancelling only closes the dialog.
            if (recBtnState) {
                showTipDialog(getString(R.string.settingTip));
                dialog.setOnBtnClickL(new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        showProgress(getString(R.string.openSettingNow));
                        checkSDAndStopRec(3);
                    }
                }, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                });
            } else {
                // Not recording: type 0 sends cmd 3033 par 1 and opens RecSetting on Value 0;
                // other types open it at once. No HUD is shown on this path, so the failure
                // dismissals act on whichever HUD was shown last.
                if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
                    HashMap hashMap = new HashMap();
                    JSONObject jsonObject = new JSONObject(hashMap);
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=3033&par=1", jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getInt("Value") == 0){
                                    Intent intent = new Intent(RecVideoPlayer.this,RecSetting.class);
                                    startActivity(intent);
                                    finish();
                                }else{
                                    kProgressHUD.dismiss();
                                    Toast.makeText(RecVideoPlayer.this, R.string.switchModeFail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            kProgressHUD.dismiss();
                            Toast.makeText(RecVideoPlayer.this, R.string.switchModeFail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    VLCApplication.queue.add(jsonRequest);
                } else {
                    Intent intent = new Intent(this, RecSetting.class);
                    startActivity(intent);
                    finish();
                }
                // Set right after the request is queued, before its reply arrives.
                oneCome = 1;//可以切换界面成功
            }
        }else{
            // recState 0: type 0 sets recState 1 locally, and other types need Status 0 from cmd
            // 3001 par 1; both then go through stopRecTap3. This request sets no retry policy, so
            // Volley's default applies.
            showProgress(getString(R.string.openSettingNow));
            if (modeTimer != null){
                modeTimer.cancel();
            }
            if(PreferenceUtil.getInt("NowDvrType",1) == 0){
                recState = 1;
                stopRecTap3();
            }else{
                final StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=3001&par=1", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //解析json
                        JSONObject json = XmlToJson.convertXml2Json(response);
                        try {
                            JSONObject jsonObject = json.getJSONObject("Function");
                            int status = jsonObject.getInt("Status");
                            if (status == 0){//模式切换成功
                                recState = 1;
                                stopRecTap3();
                            }else{
                                if (kProgressHUD != null){
                                    kProgressHUD.dismiss();
                                }
                                Toast.makeText(RecVideoPlayer.this,R.string.switchModeFail,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (kProgressHUD != null){
                            kProgressHUD.dismiss();
                        }
                        Toast.makeText(RecVideoPlayer.this,R.string.switchModeFail,Toast.LENGTH_SHORT).show();
                    }
                });
                VLCApplication.queue.add(stringRequest);
            }
        }
    }
    /**
     * 调用dvr接口，进入回看视频模式
     */
    public void enterFilesManager(View view) {

        // Type 0 without a card stays on this screen with a fixed-text toast; other types skip
        // this check.
        if(PreferenceUtil.getInt("NowDvrType",1) == 0 && !isHaveSD){
            Toast.makeText(this,"请先插入SD卡",Toast.LENGTH_SHORT).show();
        }else{

            // Same branches as enterSetting, leading to RemoteActivity instead: action 4 and
            // stopRecTap4 take the place of action 3 and stopRecTap3.
            if (recState == 1) {
                if (recBtnState) {
                    showTipDialog(getString(R.string.filesManager));
                    dialog.setOnBtnClickL(new OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            dialog.dismiss();
                            showProgress(getString(R.string.filesManagerNow));
                            checkSDAndStopRec(4);
                        }
                    }, new OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            dialog.dismiss();
                        }
                    });
                } else {
                    if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
                        HashMap hashMap = new HashMap();
                        JSONObject jsonObject = new JSONObject(hashMap);
                        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=3033&par=1", jsonObject, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if (response.getInt("Value") == 0) {
                                        Intent intent = new Intent(RecVideoPlayer.this, RemoteActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        kProgressHUD.dismiss();
                                        Toast.makeText(RecVideoPlayer.this, R.string.switchModeFail, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                kProgressHUD.dismiss();
                                Toast.makeText(RecVideoPlayer.this, R.string.switchModeFail, Toast.LENGTH_SHORT).show();
                            }
                        });
                        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        VLCApplication.queue.add(jsonRequest);
                    } else {
                        Intent intent = new Intent(this, RemoteActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    oneCome = 1;//可以切换界面成功
                }
            } else {
                showProgress(getString(R.string.filesManagerNow));
                if (modeTimer != null) {
                    modeTimer.cancel();
                }
                if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
                    recState = 1;
                    stopRecTap4();
                } else {
                    final StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.1.254:80/?custom=1&cmd=3001&par=1", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            //解析json
                            JSONObject json = XmlToJson.convertXml2Json(response);
                            try {
                                JSONObject jsonObject = json.getJSONObject("Function");
                                int status = jsonObject.getInt("Status");
                                if (status == 0) {//模式切换成功
                                    recState = 1;
                                    stopRecTap4();
                                } else {
                                    if (kProgressHUD != null) {
                                        kProgressHUD.dismiss();
                                    }
                                    Toast.makeText(RecVideoPlayer.this, R.string.switchModeFail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (kProgressHUD != null) {
                                kProgressHUD.dismiss();
                            }
                            Toast.makeText(RecVideoPlayer.this, R.string.switchModeFail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    VLCApplication.queue.add(stringRequest);
                }
            }
        }
    }

    @Override
    public void onError(int what, int extra, String detail) {
        // Any player error schedules a new startPlay 500 ms later on the main thread. Each error
        // creates its own Timer, so a source that keeps failing is retried about twice a second.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mVideoView.startPlay();
                    }
                });
            }
        },500);
    }

    @Override
    public void onPlaying() {
    }

    @Override
    public void onPlayComplete() {
    }

    @Override
    public void onPreparing() {
    }
}
