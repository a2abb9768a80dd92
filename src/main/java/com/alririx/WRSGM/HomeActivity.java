/*
 * Main screen of a driving-recorder companion app. Each action becomes a chain of HTTP GET
 * requests on the shared Volley queue in VLCApplication. Every XML reply is converted to JSON and
 * judged by Function.Status, or by Function.Value for the SD check. A blocking progress HUD opens
 * before a chain starts, and every success, failure or parse-error branch dismisses it and shows a
 * toast. onResume runs two flows through isOneCome: on first entry, or after the Wi-Fi picker, it
 * syncs the device date and then the time; otherwise it offers to restart recording when the
 * stored automatic_rec is 0.
 */
package com.alririx.WRSGM;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alririx.WRSGM.base.BaseActivity;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.alririx.WRSGM.common.utils.XmlToJson;
import com.alririx.WRSGM.module.files_manager.FilesManager;
import com.alririx.WRSGM.module.recording.ui.RecVideoPlayer;
import com.alririx.WRSGM.module.setting.RecSetting;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

public class HomeActivity extends BaseActivity {

    /**
     * Two views for one sound state. Each branch of onResume and each successful homeVoice reply
     * shows one of them and hides the other.
     */
    private Button audio_open;
    private Button audio_close;

    /**
     * Holds the most recently built tip dialog. showTipDialog replaces it, and callers attach
     * their button listeners to this field right after, so the listeners go to the dialog just
     * shown.
     */
    private NormalDialog dialog;
    /**
     * Confirm and cancel labels, in that order, passed to every tip dialog. They are filled in
     * init, so showTipDialog depends on init having run first.
     */
    private String[] mStringBts;
    /**
     * Back-press state: isFirst is cleared on the first press and never set again, and lastTime
     * holds when the last exit hint was shown.
     */
    private boolean isFirst = true;
    private long lastTime;
    /**
     * Set by connectWifi so that the onResume after returning from the Wi-Fi picker can report the
     * connection once; that onResume then clears it.
     */
    private boolean isWifiButton = false;

    /**
     * True until the first onResume starts the time-sync path. connectWifi sets it again, so a
     * fresh connection triggers another sync instead of the recording prompt.
     */
    private boolean isOneCome = true;

    /**
     * HUD of the request chain in flight. showProgress overwrites it, and every response, error or
     * parse branch dismisses whatever HUD this field holds at that moment.
     */
    private KProgressHUD kProgressHUD;

    @Override
    protected int setViewId() {
        return R.layout.home_activity;
    }

    @Override
    protected void findView() {
        audio_open = findViewById(R.id.daza_voice_open);
        audio_close = findViewById(R.id.daza_voice_close);
    }


    /**
     * Stores automatic_rec as 1 each time init runs, so the recording prompt in onResume stays off
     * until stopRec stores 0. When getWifiSsid returns zero, treated as no device Wi-Fi, a tip
     * offers the Wi-Fi picker: confirm dismisses the tip and calls connectWifi, cancel only
     * dismisses it.
     */
    @Override
    protected void init() {
        //设置自动开启录像
        PreferenceUtil.commitInt("automatic_rec",1);

        mStringBts = new String[2];
        mStringBts[0] = getString(R.string.queding);
        mStringBts[1] = getString(R.string.quxiao);

        if (VLCApplication.getWifiSsid() == 0){
            //WIFI没连接上
            showTipDialog(getString(R.string.noDvrWifi));
            dialog.setOnBtnClickL(new OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    dialog.dismiss();
                    connectWifi();
                }
            }, new OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    dialog.dismiss();
                }
            });
        }
    }

    //获取手机的日期
    private String getPhoneDate(){
        // Formats the current phone time in the default time zone as a four-digit year, month and
        // day joined by hyphens. setDVRDate appends this string as the str parameter.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return  format.format(new Date(System.currentTimeMillis()));
    }

    //设置行车记录仪的日期
    private void setDVRDate(){
        //先把时间日期转化成字符串
        String serverDate = getPhoneDate();
        // First step of the time sync. Only a Status of 0 moves on to setDVRTime, which keeps the
        // HUD open. Any other status, a reply without Function.Status (JSONException) or a network
        // error ends the chain with the sync-failure toast.
        StringRequest request = new StringRequest(Request.Method.GET,
                "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=3005&str="
                        + serverDate, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                try {
                    int status = jsonObject.getJSONObject("Function").getInt("Status");
                    if (status == 0){
                        //修改成功 接下来修改时间

                            setDVRTime();

                    }else {
                        //修改失败
                        kProgressHUD.dismiss();
                        Toast.makeText(HomeActivity.this,R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    kProgressHUD.dismiss();
                    Toast.makeText(HomeActivity.this, R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                kProgressHUD.dismiss();
                Toast.makeText(HomeActivity.this,R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
            }
        });
        // The request is only queued here, so this method returns at once. The listeners above run
        // later, when the device answers or the request fails.
        VLCApplication.queue.add(request);
    }

    //获取手机的时分秒
    private String getPhoneTime(){
        // Uses a 24-hour clock, so a phone time of 3:07:09 in the afternoon becomes 15:07:09.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
         return  format.format(new Date(System.currentTimeMillis()));
    }

    //设置行车记录仪的时间
    private void setDVRTime(){
        //先把时间日期转化成字符串
        String time = getPhoneTime();
        // Second and last step of the sync. Every outcome dismisses the HUD opened in onResume,
        // and only Status 0 gets the success toast.
        StringRequest request = new StringRequest(Request.Method.GET,
                "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=3006&str="
                        + time, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                try {
                    int status = jsonObject.getJSONObject("Function").getInt("Status");
                    if (status == 0){
                        //修改成功
                        kProgressHUD.dismiss();
                        Toast.makeText(HomeActivity.this,R.string.synchronizationTimeSuccess, Toast.LENGTH_SHORT).show();
                    }else {
                        //修改失败
                        kProgressHUD.dismiss();
                        Toast.makeText(HomeActivity.this,R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    kProgressHUD.dismiss();
                    Toast.makeText(HomeActivity.this, R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                kProgressHUD.dismiss();
                Toast.makeText(HomeActivity.this,R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
            }
        });
        VLCApplication.queue.add(request);
    }

    /**
     * Builds and shows a new confirm/cancel dialog titled with the tip string and stores it in
     * dialog. Outside taps are ignored, so a button must be chosen. It sets no listeners, so
     * callers must add them to the field afterwards.
     */
    private void showTipDialog(String msg){
        dialog = new NormalDialog(this);
        dialog.title(getString(R.string.tip));
        dialog.isTitleShow(true)
                .cornerRadius(5)
                .content(msg)
                .contentGravity(Gravity.CENTER)
                .btnTextSize(15.5f, 15.5f)
                .widthScale(0.85f)
                .btnText(mStringBts)
                .titleTextColor(getResources().getColor(R.color.color_theme))
                .titleLineColor(getResources().getColor(R.color.color_theme))
                .show();
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void loadData() {
    }


    public void homeWifi(View view) {
        connectWifi();
    }

    /**
     * Turns Wi-Fi on and opens the system Wi-Fi picker through its action string, with extras for
     * the button bar and for moving on after connecting. Both flags are set before leaving, so the
     * onResume that follows the return shows the connection toast and runs the time sync again.
     */
    private void connectWifi() {
        isOneCome = true;
        isWifiButton = true;
        VLCApplication.wifiManager.setWifiEnabled(true);
        Intent wifiSettingsIntent = new Intent();
        wifiSettingsIntent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
        wifiSettingsIntent.putExtra("extra_prefs_show_button_bar", true);
        wifiSettingsIntent.putExtra("wifi_enable_next_on_connect", true);
        startActivity(wifiSettingsIntent);
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen. The audio buttons are refreshed from the audio
        // preference, and a missing value counts as on.
        super.onResume();

        //如果声音是没被静音
        if (PreferenceUtil.getString("audio", "on").equals("on")){
            audio_open.setVisibility(View.VISIBLE);
            audio_close.setVisibility(View.GONE);
        }else {
            audio_open.setVisibility(View.GONE);
            audio_close.setVisibility(View.VISIBLE);
        }

        // Only right after connectWifi. The success toast appears just when device Wi-Fi is now
        // seen, but the flag is cleared either way.
        if (isWifiButton){
            if (VLCApplication.getWifiSsid() != 0){
                Toast.makeText(HomeActivity.this,R.string.wifiSuccess, Toast.LENGTH_SHORT).show();
            }
            isWifiButton = false;
        }

        //APP主界面被创建
        if (isOneCome){
            // First pass: the date-then-time sync starts only when connected. Without Wi-Fi
            // nothing runs, and because the flag is already cleared, the next resume goes to the
            // recording prompt instead.
            isOneCome = false;
            if (VLCApplication.getWifiSsid() != 0) {
                //连接上行车记录仪的WIFI了
                showProgress(getString(R.string.synchronizationTimeNow));
                setDVRDate();
            }
        }else {
            //不是第一次进入APP主界面

            //没有处于自动录像模式的情况下才弹出开启录像的提示窗
            if (PreferenceUtil.getInt("automatic_rec",0) == 0) {
                // automatic_rec is 0 only after stopRec succeeded, that is after opening settings,
                // files or photos. Confirming starts the mode-then-record chain under a new HUD;
                // cancel leaves the value at 0, so the prompt comes back on the next resume.
                showTipDialog(getString(R.string.isRecTip));
                dialog.setOnBtnClickL(new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        showProgress(getString(R.string.openRecNow));
                        automaticSwitchVideoModeAndStartRec();
                    }
                }, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * First step of restarting recording: sends the mode request with par=0, where
     * switchPhotoModeAndInActivity sends par=1. Status 0 continues to startRec; anything else ends
     * with the start-failure toast.
     */
    private void automaticSwitchVideoModeAndStartRec() {
        StringRequest request = new StringRequest(Request.Method.GET,
                "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=3033&par=0",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                        try {
                            int status = jsonObject.getJSONObject("Function").getInt("Status");
                            if (status == 0){
                                //切换成功
                                startRec();
                            }else {
                                //切换失败
                                kProgressHUD.dismiss();
                                Toast.makeText(HomeActivity.this,R.string.startRecFail, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            kProgressHUD.dismiss();
                            Toast.makeText(HomeActivity.this, R.string.startRecFail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                kProgressHUD.dismiss();
                Toast.makeText(HomeActivity.this,R.string.startRecFail, Toast.LENGTH_SHORT).show();
            }
        });
        VLCApplication.queue.add(request);
    }

    /**
     * On Status 0, stores automatic_rec as 1, which stops the prompt in later onResume calls, then
     * dismisses the HUD with the success toast. Every other outcome only shows the failure toast
     * and leaves automatic_rec at 0.
     */
    private void startRec() {
            StringRequest request = new StringRequest(Request.Method.GET,
                    "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=1100&par=1",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                            try {
                                int status = jsonObject.getJSONObject("Function").getInt("Status");
                                if (status == 0) {
                                    //录像开始成功
                                    //设置成自动录像的模式
                                    PreferenceUtil.commitInt("automatic_rec",1);
                                    kProgressHUD.dismiss();
                                    Toast.makeText(HomeActivity.this,R.string.startRecSuccess, Toast.LENGTH_SHORT).show();
                                } else {
                                    //录像开始失败
                                    kProgressHUD.dismiss();
                                    Toast.makeText(HomeActivity.this,R.string.startRecFail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                kProgressHUD.dismiss();
                                Toast.makeText(HomeActivity.this, R.string.startRecFail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    kProgressHUD.dismiss();
                    Toast.makeText(HomeActivity.this,R.string.startRecFail, Toast.LENGTH_SHORT).show();
                }
            });
            VLCApplication.queue.add(request);
    }


    /**
     * Chooses the request from the stored preference, not from which button is visible. A stored
     * off sends par=1; anything else, including a missing value, sends par=0. The preference and
     * buttons change only after a Status 0 reply, so a failed request leaves both as they were.
     */
    public void homeVoice(View view) {

        if (PreferenceUtil.getString("audio", "on").equals("off")) {
            showProgress(getString(R.string.vioceNowOpen));
            //声音没有打开
            StringRequest request = new StringRequest(Request.Method.GET,
                    "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=907&par=1"
                    , new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                    try {
                        int status = jsonObject.getJSONObject("Function").getInt("Status");
                        if (status == 0) {
                            //打开成功
                            audio_open.setVisibility(View.VISIBLE);
                            audio_close.setVisibility(View.GONE);
                            kProgressHUD.dismiss();
                            //把打开的声音状态写到配置文件中
                            PreferenceUtil.commitString("audio","on");
                            Toast.makeText(HomeActivity.this, R.string.vioceOpenSuccess, Toast.LENGTH_SHORT).show();
                        } else {
                            kProgressHUD.dismiss();
                            Toast.makeText(HomeActivity.this, R.string.vioceOpenFail, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        kProgressHUD.dismiss();
                        Toast.makeText(HomeActivity.this, R.string.vioceOpenFail, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    kProgressHUD.dismiss();
                    Toast.makeText(HomeActivity.this, R.string.vioceOpenFail, Toast.LENGTH_SHORT).show();

                }
            });
            VLCApplication.queue.add(request);
        } else {
            showProgress(getString(R.string.vioceNowClose));
            //声音已经打开，关闭声音
            StringRequest request = new StringRequest(Request.Method.GET,
                    "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=907&par=0"
                    , new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                    try {
                        int status = jsonObject.getJSONObject("Function").getInt("Status");
                        if (status == 0) {
                            //关闭成功
                            audio_open.setVisibility(View.GONE);
                            audio_close.setVisibility(View.VISIBLE);
                            kProgressHUD.dismiss();
                            Toast.makeText(HomeActivity.this, R.string.vioceCloseSuccess, Toast.LENGTH_SHORT).show();
                            //把关闭的声音状态写到配置文件中
                            PreferenceUtil.commitString("audio","off");
                        } else {
                            kProgressHUD.dismiss();
                            Toast.makeText(HomeActivity.this, R.string.vioceCloseFail, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        kProgressHUD.dismiss();
                        Toast.makeText(HomeActivity.this, R.string.vioceCloseFail, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    kProgressHUD.dismiss();
                    Toast.makeText(HomeActivity.this, R.string.vioceCloseFail, Toast.LENGTH_SHORT).show();
                }
            });
            VLCApplication.queue.add(request);
        }
    }

    /**
     * Creates a fresh spinning HUD that the user cannot cancel, with half dimming behind it, and
     * overwrites the field. Each chain's own callbacks must close it.
     */
    private void showProgress(String str){
        kProgressHUD = KProgressHUD.create(this);
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        kProgressHUD.setLabel(str);
        kProgressHUD.setCancellable(false);
        kProgressHUD.setAnimationSpeed(2);
        kProgressHUD.setDimAmount(0.5f);
        kProgressHUD.show();
    }

    /**
     * Action 1 reaches RecSetting only after the SD check and a successful stop of recording.
     */
    public void inSetting(View view) {
        showProgress(getString(R.string.openSettingNow));
        isInsertSD(1);
    }

    //判断行车记录仪是否插入了SD卡,1:设置界面 ,2:文件管理器，3:照片，4:视频（预览）
    private void isInsertSD(final int action) {
        // Reads Function.Value instead of Status, where 1 means a card is present. Action 4 opens
        // RecVideoPlayer with recOrPhoto=video straight away, without stopping recording; actions
        // 1 to 3 go on to stopRec. A Value other than 1, a missing key and a network error all end
        // with the no-SD toast.
        StringRequest request = new StringRequest(Request.Method.GET,
                "http://192.168.10.1:8082/api/getdeviceinfo/?custom=1&cmd=2004"
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                try {
                    int value = jsonObject.getJSONObject("Function").getInt("Value");
                    //1.插入了SD卡 ； 0 没有插入SD卡
                    if (value == 1) {
                        //已经插入SD卡
                        if (action == 4){
                            //去录像预览界面
                            kProgressHUD.dismiss();

                            Intent in = new Intent();
                            in.setClass(getApplicationContext(), RecVideoPlayer.class);
                            in.putExtra("recOrPhoto", "video");
                            startActivity(in);
                        }else {
                            stopRec(action);
                        }
                    } else {
                        //没有插入SD卡
                        kProgressHUD.dismiss();
                        Toast.makeText(HomeActivity.this, R.string.noSDCard, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    kProgressHUD.dismiss();
                    Toast.makeText(HomeActivity.this, R.string.noSDCard, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                kProgressHUD.dismiss();
                Toast.makeText(HomeActivity.this, R.string.noSDCard, Toast.LENGTH_SHORT).show();
            }
        });
        VLCApplication.queue.add(request);
    }

    /**
     * Stops recording and, on Status 0, stores automatic_rec as 0, so the next onResume offers to
     * restart recording. Callers reach it only with actions 1 to 3: 1 opens RecSetting and 2 opens
     * FilesManager, both after dismissing the HUD, while 3 keeps the HUD open for the photo-mode
     * switch.
     */
    private void stopRec(final int action){
        StringRequest stopVideoRequest = new StringRequest(Request.Method.GET,
                "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=1100&par=0",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                        try {
                            int status = jsonObject.getJSONObject("Function").getInt("Status");
                            if (status == 0) {
                                //停止录像成功
                                //设置成手动录像的模式
                                PreferenceUtil.commitInt("automatic_rec",0);

                                switch (action) {
                                    case 2:
                                        kProgressHUD.dismiss();
                                        Intent intent = new Intent(HomeActivity.this, FilesManager.class);
                                        startActivity(intent);
                                        break;
                                    case 3:
                                        //先切换到拍照模式再进入
                                        switchPhotoModeAndInActivity();
                                        break;
                                    case 1:
                                        kProgressHUD.dismiss();
                                        Intent settingIn = new Intent(HomeActivity.this, RecSetting.class);
                                        startActivity(settingIn);
                                        break;
                                }
                            } else {
                                kProgressHUD.dismiss();
                                Toast.makeText(HomeActivity.this, R.string.inPageFail, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            kProgressHUD.dismiss();
                            Toast.makeText(HomeActivity.this, R.string.inPageFail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                kProgressHUD.dismiss();
                Toast.makeText(HomeActivity.this, R.string.inPageFail, Toast.LENGTH_SHORT).show();
            }
        });
        VLCApplication.queue.add(stopVideoRequest);
    }

    /**
     * Last step of the photo path: switches mode with par=1 and, on Status 0, opens RecVideoPlayer
     * with recOrPhoto=photo. The same player class serves the video preview from isInsertSD.
     */
    private void switchPhotoModeAndInActivity() {
        StringRequest request = new StringRequest(Request.Method.GET,
                "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=3033&par=1",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                        try {
                            int status = jsonObject.getJSONObject("Function").getInt("Status");
                            if (status == 0){
                                //切换成照片模式成功
                                kProgressHUD.dismiss();
                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(), RecVideoPlayer.class);
                                intent.putExtra("recOrPhoto", "photo");
                                startActivity(intent);
                            }else {
                                //切换照片模式失败
                                kProgressHUD.dismiss();
                                Toast.makeText(HomeActivity.this, R.string.inPageFail, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            kProgressHUD.dismiss();
                            Toast.makeText(HomeActivity.this, R.string.inPageFail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                kProgressHUD.dismiss();
                Toast.makeText(HomeActivity.this, R.string.inPageFail, Toast.LENGTH_SHORT).show();
            }
        });
        VLCApplication.queue.add(request);
    }


    /**
     * Exiting takes two presses within 2000 ms. The first press ever only shows the hint and
     * records the time. After that, a press 1500 ms after the last hint ends the process, while
     * one 2500 ms after shows the hint again and restarts the window.
     */
    @Override
    public void onBackPressed() {
        if (isFirst) {
            Toast.makeText(this, R.string.zaiantuichu, Toast.LENGTH_SHORT).show();
            lastTime = System.currentTimeMillis();
            isFirst = false;
        } else {
            if (System.currentTimeMillis() - lastTime <= 2000) {
                System.exit(1);
            } else {
                Toast.makeText(this, R.string.zaiantuichu, Toast.LENGTH_SHORT).show();
                lastTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Each entry handler opens the HUD with its own label before calling isInsertSD, and that
     * chain dismisses it. Code 2 leads to FilesManager, 3 to the photo view and 4 to the video
     * preview.
     */
    public void inFileManager(View view) {

        showProgress(getString(R.string.filesManagerNow));
        isInsertSD(2);
    }

    public void inPhoto(View view) {

        showProgress(getString(R.string.openPhotoNow));
        isInsertSD(3);
    }

    public void inVideo(View view) {
        showProgress(getString(R.string.inRecorderNow));
        isInsertSD(4);
    }
}
