/*
 * Runs the recorder settings screen: it reads the settings the device reports over HTTP, shows
 * them on switches and labels, mirrors them into PreferenceUtil, and sends toggle, factory-reset
 * and SD-format commands back. Most device calls branch on the NowDvrType preference. A value of 0
 * selects a JSON API that takes changes by POST; any other value selects an endpoint whose XML
 * replies XmlToJson turns into a Function object. Requests share the Volley queue in
 * VLCApplication, and each device command shows a KProgressHUD that its callbacks dismiss with a
 * toast. The isFirstCome flag makes a state refresh either silent or the report of a factory
 * reset.
 */
package com.alririx.WRSGM.module.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.base.BaseActivity;
import com.alririx.WRSGM.common.utils.BitmapUtils;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.alririx.WRSGM.common.utils.XmlToJson;
import com.alririx.WRSGM.module.recording.ui.RecVideoPlayer;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.okhttplib.HttpInfo;
import com.okhttplib.OkHttpUtil;
import com.okhttplib.bean.UploadFileInfo;
import com.okhttplib.callback.ProgressCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

/**
 * The switch images, the choice rows and the firmware row are wired to onClick in findView. The
 * stored preference strings, not the switch images, hold each on/off state. Every device toggle
 * therefore reads PreferenceUtil to pick its next command, and repaints the image from the reply.
 */
public class RecSetting extends BaseActivity implements View.OnClickListener{
    private TextView pictureShow;//显示录像分辨率的字样
    private Configuration config;//配置信息
    private Resources resources;//存储应用的资源
    private DisplayMetrics dm;//存储显示的信息类
    /**
     * Confirmation dialog that showTipDialog builds anew on each call. restoreFactorySettings and
     * formatSD attach their button listeners to whichever instance this field holds, so they must
     * call showTipDialog first.
     */
    private NormalDialog dialog;
    /**
     * Button captions for the dialog, confirm first and cancel second, filled in init.
     * showTipDialog relies on them, so it must not run before init.
     */
    private String[] mStringBts;
    /**
     * Progress overlay created by showProgress. Each call replaces the previous instance, and
     * request callbacks dismiss whatever instance the field holds when they fire.
     */
    private KProgressHUD kProgressHUD;

    private RelativeLayout dvr_Picture;
    private RelativeLayout voice_Broadcast;
    /**
     * True for an ordinary state refresh. It is false only after closeHandler fires, which follows
     * a successful factory-reset command. getDvrState shows the reset toast and restores local
     * defaults only in the false case, and onResume sets the flag back to true.
     */
    private Boolean isFirstCome = true;

    private ImageView btnVoice;//语言提醒开关
    private ImageView btnAudio = null;//录音设置开关
    private TextView wifi_tip;
    private ImageView hdr_btn = null;
    private ImageView auto_btn = null;
    private TextView subsectionShow;
    private TextView gravityInductionShow;

    /**
     * Checkmarks for the four video choices 5, 10, 15 and 20 and the four photo choices 10, 20, 30
     * and 40. After setVideoChecked or setPhotoChecked accepts a value, exactly one image in its
     * group is visible.
     */
    private ImageView ivV5, ivV10, ivV15, ivV20;
    private ImageView ivP10, ivP20, ivP30, ivP40;

    private PackageInfo packageInfo;

    @Override
    protected int setViewId() {
        return R.layout.daza_setting;
    }

    /**
     * Binds the views from the layout named by setViewId. It makes this activity the click
     * listener for the four switch images, the eight choice rows and the firmware row.
     */
    @Override
    protected void findView() {
        // 获取显示设置状态的textview
        pictureShow = findViewById(R.id.picture_show);
        wifi_tip = findViewById(R.id.wifi_tip);
        subsectionShow = findViewById(R.id.subsection_show);
        gravityInductionShow = findViewById(R.id.gravity_induction_show);

        //开关按钮
        btnAudio = findViewById(R.id.audio_btn);//录音设置
        btnVoice = findViewById(R.id.voice_btn);//语言提醒
        hdr_btn = findViewById(R.id.hdr_btn);//HDR
        auto_btn = findViewById(R.id.auto_btn);//防自动锁屏

        dvr_Picture = findViewById(R.id.Dvr_Picture);
        voice_Broadcast = findViewById(R.id.voice_Broadcast);

        btnAudio.setOnClickListener(this);
        hdr_btn.setOnClickListener(this);
        auto_btn.setOnClickListener(this);
        btnVoice.setOnClickListener(this);


        // The choice rows receive the taps, not the checkmark images. onClick maps each row id to
        // its number, and setVideoChecked or setPhotoChecked then updates the matching image.
        LinearLayout layoutP10 = findViewById(R.id.layout_p10);
        LinearLayout layoutP20 = findViewById(R.id.layout_p20);
        LinearLayout layoutP30 = findViewById(R.id.layout_p30);
        LinearLayout layoutP40 = findViewById(R.id.layout_p40);
        LinearLayout layoutV5 = findViewById(R.id.layout_v5);
        LinearLayout layoutV10 = findViewById(R.id.layout_v10);
        LinearLayout layoutV15 = findViewById(R.id.layout_v15);
        LinearLayout layoutV20 = findViewById(R.id.layout_v20);

        // The firmware row opens UpgradeActivity through onClick. A later string event containing
        // upgrade_suc is handled by onUpgradeMessage.
        findViewById(R.id.layout_ota).setOnClickListener(this);

        layoutP10.setOnClickListener(this);
        layoutP20.setOnClickListener(this);
        layoutP30.setOnClickListener(this);
        layoutP40.setOnClickListener(this);
        layoutV5.setOnClickListener(this);
        layoutV10.setOnClickListener(this);
        layoutV15.setOnClickListener(this);
        layoutV20.setOnClickListener(this);

        ivV5 = findViewById(R.id.iv_v5);
        ivV10 = findViewById(R.id.iv_v10);
        ivV15 = findViewById(R.id.iv_v15);
        ivV20 = findViewById(R.id.iv_v20);
        ivP10 = findViewById(R.id.iv_p10);
        ivP20 = findViewById(R.id.iv_p20);
        ivP30 = findViewById(R.id.iv_p30);
        ivP40 = findViewById(R.id.iv_p40);
    }

    /**
     * Prepares the screen from cached values before the device answers: row visibility by device
     * type, dialog captions, EventBus registration, the four switches from their stored strings,
     * and the two checkmark groups. getDvrState, started in onResume, then overwrites the labels
     * and switches with what the device reports.
     */
    @Override
    protected void init() {
        //判断DVR类型，隐藏对应的设置
        if (PreferenceUtil.getInt("NowDvrType", 1) == 0)
        {
            // A missing NowDvrType reads as 1. The type-0 layout, with both rows hidden and the
            // Wi-Fi password tip shown, therefore applies only when 0 was stored explicitly.
            dvr_Picture.setVisibility(View.GONE);
            voice_Broadcast.setVisibility(View.GONE);
            wifi_tip.setText(getString(R.string.wifi_psw_tip));
        }
        else
        {
            // The voice broadcast row stays hidden for both device types; only the resolution row
            // differs between them.
            dvr_Picture.setVisibility(View.VISIBLE);
            voice_Broadcast.setVisibility(View.GONE);
        }

        // Order matters for the dialog: showTipDialog passes this array to the dialog's buttons,
        // so index 0 is the confirm caption and index 1 the cancel caption.
        mStringBts = new String[]{getString(R.string.queding), getString(R.string.quxiao)};
        // This registration is paired with the unregister in onDestroy. Without it,
        // onUpgradeMessage would receive no events.
        EventBus.getDefault().register(this);

        resources = getResources();//获得应用的资源信息
        config = resources.getConfiguration();//获取该应用的配置信息
        dm = resources.getDisplayMetrics();

        // Each switch defaults to on when its preference was never written, so a fresh install
        // shows all four switches on until the device reports otherwise. Only the exact string
        // "on" counts as on; any other stored value shows off.
        if(PreferenceUtil.getString("voice_btn", "on").equals("on")){
            setSwitch(btnVoice, true);
        } else {
            setSwitch(btnVoice, false);
        }

        if(PreferenceUtil.getString("audio", "on").equals("on")){
            setSwitch(btnAudio, true);
        } else {
            setSwitch(btnAudio, false);
        }

        if(PreferenceUtil.getString("automatic", "on").equals("on")){
            setSwitch(auto_btn, true);
        } else {
            setSwitch(auto_btn, false);
        }

        if(PreferenceUtil.getString("hdrStatus", "on").equals("on")){
            setSwitch(hdr_btn, true);
        } else {
            setSwitch(hdr_btn, false);
        }

        // The defaults 10 and 20 match the values a factory reset restores in getDvrState. A
        // stored number outside the accepted sets is ignored by these methods, which leaves every
        // checkmark in its layout state.
        setVideoChecked(PreferenceUtil.getInt("video_number", 10));
        setPhotoChecked(PreferenceUtil.getInt("photo_number", 20));

        // Creates the DVRbin folder under the path BitmapUtils.getSDPath returns. mkdirs also
        // creates any missing parent folders, and its boolean result is not checked.
        File binFolder = new File(BitmapUtils.getSDPath() + "/DVRbin");
        if (!binFolder.exists()) {
            binFolder.mkdirs();
        }

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void loadData() {

    }

    //截取WiFi名称字符串，去掉前后的引号
    public String getSSID(){
        // Returns the connected network name without its surrounding quotes. It returns an empty
        // string when WifiManager or the connection info is null. For example, a reported
        // seven-character value made of a quote, the five letters of a name and a closing quote
        // comes back as just the five letters.
        String ssid="";

        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager!=null){
            //得到连接管理器对象
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo!=null) {
                ssid = wifiInfo.getSSID();
                // The length check leaves a bare pair of quotes as reported. It also keeps a
                // one-character quote from reaching substring(1, 0), which would throw.
                if (ssid.length()>2&&ssid.charAt(0)=='"'&&ssid.charAt(ssid.length()-1)=='"')
                {
                    ssid = ssid.substring(1,ssid.length()-1);
                }
            }
        }
        return ssid;
    }

    /**
     * Builds and shows a two-button confirmation dialog with the given message and stores it in
     * the dialog field, so callers attach the listeners after this returns. Tapping outside does
     * not close it, so the user must press one of the two buttons.
     */
    private void showTipDialog(String msg)
    {
        dialog = new NormalDialog(RecSetting.this);
        dialog.title(getString(R.string.tip));
        dialog.isTitleShow(true)//
                .cornerRadius(5)//
                .content(msg)//
                .contentGravity(Gravity.CENTER)//
                .btnTextSize(15.5f, 15.5f)//
                .widthScale(0.85f)
                .btnText(mStringBts)
                .titleTextColor(getResources().getColor(R.color.color_theme))
                .titleLineColor(getResources().getColor(R.color.color_theme))
                .show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows a non-cancellable spinning overlay with the given label and keeps it in kProgressHUD.
     * The back key cannot close it, so every path of the request that follows must dismiss it.
     */
    private void showProgress(String msg)
    {
        kProgressHUD = KProgressHUD.create(this);
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        kProgressHUD.setLabel(msg);
        kProgressHUD.setCancellable(false);
        kProgressHUD.setAnimationSpeed(2);
        kProgressHUD.setDimAmount(0.5f);
        kProgressHUD.show();
    }

    /**
     * Runs each time the screen comes to the front, for example after a settings screen started
     * from here closes. The labels and switches are therefore read back from the device every
     * time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PreferenceUtil.commitBoolean("isRecSetting", false);
        // Resetting the flag here keeps this refresh silent even if an earlier reset was reported.
        // Only the refresh started by closeHandler runs with the flag false.
        isFirstCome = true;
        getDvrState();
    }
    /**
     * 关闭
     * @param view
     */
    public void colseSetting(View view) {
        //跳转到录像界面
        Intent intent = new Intent(RecSetting.this,
                RecVideoPlayer.class);
        // Returns to RecVideoPlayer in video mode and then closes this screen. onBackPressed does
        // the same, so both exits land in the same state.
        intent.putExtra("recOrPhoto", "video");
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        finish();
    }

    /**
     * Replaces the default back behavior with the same explicit return to RecVideoPlayer that
     * colseSetting performs, including the same slide animation.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(RecSetting.this,
                RecVideoPlayer.class);
        intent.putExtra("recOrPhoto", "video");
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        finish();
    }


    /**
     * Asks the device for its current settings and applies each reported value to the matching
     * label or switch and to PreferenceUtil. A status that a switch has no case for leaves the
     * view and preference unchanged. When isFirstCome is false, the same reply also confirms a
     * factory reset: local-only settings return to their defaults and the overlay closes with a
     * success toast. A parse or network failure in that case shows the failure toast instead.
     */
    private void getDvrState(){
        // Every device request in this screen except HDR uses this same test. Because a missing
        // preference reads as 1, an unset type selects the XML endpoint.
        if (PreferenceUtil.getInt("NowDvrType", 1) == 0){
            StringRequest stringRequest = new StringRequest(Request.Method.GET,"http://192.168.10.1:8082/api/getdeviceinfo/?custom=1&cmd=2002",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The type-0 reply holds an info array of objects, each with its
                                // own cmd and status. An entry with an unknown cmd falls through
                                // the switch and is skipped.
                                JSONArray infoJsonArray = jsonObject.getJSONArray("info");
                                for (int i = 0; i < infoJsonArray.length(); i++) {
                                    JSONObject jsObject = infoJsonArray.getJSONObject(i);
                                    switch (jsObject.getInt("cmd")) {
                                        // Type 0 reports status 1 for 720p and anything else for
                                        // 1080p. Both cases store the picture strings the other
                                        // device type also uses, so here picture ends as "720" or
                                        // "1080".
                                        case 900://分辨率（1：1280*720 其他：1920*1080）
                                            if(jsObject.getInt("status") == 1){
                                                pictureShow.setText("1280*720p");
                                                PreferenceUtil.commitString("picture", "720");
                                            } else {
                                                pictureShow.setText("1920*1080p");
                                                PreferenceUtil.commitString("picture", "1080");
                                            }
                                            break;
                                        // The stored subsection code is shared with the other
                                        // device type, whose status is shifted by one. For
                                        // example, type-0 status 1 stores "2", which is exactly
                                        // what the other type stores for its status 2, and both
                                        // show the three-minute label. A status outside 0 to 2
                                        // changes nothing.
                                        case 902: //分段录像时间 (0:1分钟 1:3分钟 2:5分钟)
                                            switch (jsObject.getInt("status")) {
                                                case 0:
                                                    subsectionShow.setText(R.string.oneMinutes);
                                                    PreferenceUtil.commitString("subsection", "1");
                                                    break;
                                                case 1:
                                                    subsectionShow.setText(R.string.threeMinutes);
                                                    PreferenceUtil.commitString("subsection", "2");
                                                    break;
                                                case 2:
                                                    subsectionShow.setText(R.string.fiveMinutes);
                                                    PreferenceUtil.commitString("subsection", "3");
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        // Statuses 0 to 3 store close, low, mid or gao and set the
                                        // matching label, the same strings the other device type's
                                        // gravity case writes. A status above 3 changes nothing.
                                        case 904: //重力感应灵敏度(0:关闭 1:低灵敏 2:中灵敏 3:高灵敏)
                                            switch (jsObject.getInt("status")) {
                                                case 0:
                                                    gravityInductionShow.setText(R.string.close);
                                                    PreferenceUtil.commitString("gravity", "close");
                                                    break;
                                                case 1:
                                                    gravityInductionShow.setText(R.string.dilinmin);
                                                    PreferenceUtil.commitString("gravity", "low");
                                                    break;
                                                case 2:
                                                    gravityInductionShow.setText(R.string.zhonglinmin);
                                                    PreferenceUtil.commitString("gravity", "mid");
                                                    break;
                                                case 3:
                                                    gravityInductionShow.setText(R.string.gaolinmin);
                                                    PreferenceUtil.commitString("gravity", "gao");
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        // Only statuses 0 and 1 are handled. Any other value
                                        // leaves hdrStatus and the switch untouched.
                                        case 2004://HDR 功能状态（0：关闭 1：开启）
                                            switch (jsObject.getInt("status")) {
                                                case 0:
                                                    PreferenceUtil.commitString("hdrStatus", "off");
                                                    setSwitch(hdr_btn, false);
                                                    break;
                                                case 1:
                                                    PreferenceUtil.commitString("hdrStatus", "on");
                                                    setSwitch(hdr_btn, true);
                                                    break;
                                            }
                                            break;
                                        // Unlike the switches above, any status other than 1
                                        // counts as off. An unexpected value therefore turns both
                                        // the audio switch and its preference off.
                                        case 907://录音开关状态
                                            if(jsObject.getInt("status") == 1) {
                                                setSwitch(btnAudio, true);
                                                PreferenceUtil.commitString("audio", "on");
                                            } else {
                                                setSwitch(btnAudio, false);
                                                PreferenceUtil.commitString("audio", "off");
                                            }
                                            break;
                                        case 8016://自动提醒语音开关状态
                                            if(jsObject.getInt("status") == 1){
                                                setSwitch(btnVoice, true);
                                                PreferenceUtil.commitString("voice_btn", "on");
                                            } else {
                                                setSwitch(btnVoice, false);
                                                PreferenceUtil.commitString("voice_btn", "off");
                                            }
                                            break;
                                    }
                                }

                                // Runs only in the refresh that closeHandler starts after a reset
                                // command. It restores the settings that live only on the phone,
                                // which the device reply cannot supply, and closes the overlay
                                // that restoreFactorySettings opened. During the ordinary refresh
                                // from onResume no overlay is open, and this block is skipped.
                                if(!isFirstCome) {
                                //本地设置恢复成默认参数
                                PreferenceUtil.commitString("automatic", "on");
                                setSwitch(auto_btn, true);
                                setVideoChecked(10);
                                setPhotoChecked(20);
                                    kProgressHUD.dismiss();
                                    Toast.makeText(RecSetting.this, R.string.factoryResetSuccess, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A malformed reply reaches this point after any entries before
                                // the failing one have already updated their views and
                                // preferences. The failure toast appears only in the reset case.
                                e.printStackTrace();
                                if(!isFirstCome) {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(RecSetting.this, R.string.factoryResetFail, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                // Network failures are silent in an ordinary refresh, which leaves the cached
                // values that init showed. After a reset, they close the overlay with the failure
                // toast.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if(!isFirstCome) {
                        kProgressHUD.dismiss();
                        Toast.makeText(RecSetting.this, R.string.factoryResetFail, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Volley delivers both listeners on the main thread, which lets them update views
            // directly.
            VLCApplication.queue.add(stringRequest);
        } else {
            // The non-zero type reports all of its settings in one XML reply.
            StringRequest stringRequest = new StringRequest(Request.Method.GET,"http://192.168.1.254:80?custom=1&cmd=3014",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The converted reply must hold a Function object with parallel Cmd
                            // and Status arrays, where Status at index i belongs to Cmd at index
                            // i. A missing key, or a Status array shorter than Cmd, throws
                            // JSONException and ends in the catch below.
                            JSONObject reply = XmlToJson.convertXml2Json(response);
                            try {
                                JSONObject jsonObject = reply.getJSONObject("Function");
                                JSONArray jsonStatus = jsonObject.getJSONArray("Status");
                                JSONArray jsonCmd = jsonObject.getJSONArray("Cmd");
                                for (int i = 0; i < jsonCmd.length(); i++) {
                                    // These codes differ from the type-0 API for the same
                                    // settings. Each case still writes the same preference keys
                                    // and strings, so the stored values use one format for both
                                    // device types.
                                    switch (jsonCmd.getInt(i)) {
                                        // This device type can also report 1296p: status 0 stores
                                        // "1296", and statuses outside 0 to 2 change nothing.
                                        case 2002://录像分辨率（0：1296P 1：1080P 2：720P）
                                            switch (jsonStatus.getInt(i)) {
                                                case 0:
                                                    pictureShow.setText("2304*1296p");
                                                    PreferenceUtil.commitString("picture", "1296");
                                                    break;
                                                case 1:
                                                    pictureShow.setText("1920*1080p");
                                                    PreferenceUtil.commitString("picture", "1080");
                                                    break;
                                                case 2:
                                                    pictureShow.setText("1280*720p");
                                                    PreferenceUtil.commitString("picture", "720");
                                                    break;
                                            }
                                            break;
                                        // Status 0 here means segmenting is off and stores "0", a
                                        // value the type-0 branch never writes. Statuses 1 to 3
                                        // store "1" to "3".
                                        case 2003://分段录像时间
                                            switch (jsonStatus.getInt(i)) {
                                                case 0:
                                                    subsectionShow.setText(R.string.close);
                                                    PreferenceUtil.commitString("subsection", "0");
                                                    break;
                                                case 1:
                                                    subsectionShow.setText(R.string.oneMinutes);
                                                    PreferenceUtil.commitString("subsection", "1");
                                                    break;
                                                case 2:
                                                    subsectionShow.setText(R.string.threeMinutes);
                                                    PreferenceUtil.commitString("subsection", "2");
                                                    break;
                                                case 3:
                                                    subsectionShow.setText(R.string.fiveMinutes);
                                                    PreferenceUtil.commitString("subsection", "3");
                                                    break;
                                            }
                                            break;
                                        case 2004://HDR 功能状态（0:关闭 1:开启）
                                            switch (jsonStatus.getInt(i)) {
                                                case 0:
                                                    PreferenceUtil.commitString("hdrStatus", "off");
                                                    setSwitch(hdr_btn, false);
                                                    break;
                                                case 1:
                                                    PreferenceUtil.commitString("hdrStatus", "on");
                                                    setSwitch(hdr_btn, true);
                                                    break;
                                            }
                                            break;
                                        case 2007://录音功能：0:关闭录音；1:录音
                                            if(jsonStatus.getInt(i) == 1) {
                                                setSwitch(btnAudio, true);
                                                PreferenceUtil.commitString("audio", "on");
                                            } else {
                                                setSwitch(btnAudio, false);
                                                PreferenceUtil.commitString("audio", "off");
                                            }
                                            break;
                                        case 2011://重力感应灵敏度(0:关闭 1:低灵敏 2:中灵敏 3:高灵敏)
                                            switch (jsonStatus.getInt(i)) {
                                                case 0:
                                                    gravityInductionShow.setText(R.string.close);
                                                    PreferenceUtil.commitString("gravity", "close");
                                                    break;
                                                case 1:
                                                    gravityInductionShow.setText(R.string.dilinmin);
                                                    PreferenceUtil.commitString("gravity", "low");
                                                    break;
                                                case 2:
                                                    gravityInductionShow.setText(R.string.zhonglinmin);
                                                    PreferenceUtil.commitString("gravity", "mid");
                                                    break;
                                                case 3:
                                                    gravityInductionShow.setText(R.string.gaolinmin);
                                                    PreferenceUtil.commitString("gravity", "gao");
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        // The voice reminder state uses the same code, 8016, that
                                        // onClick sends to toggle the reminder on this device
                                        // type.
                                        case 8016:
                                            if(jsonStatus.getInt(i) == 1){
                                                setSwitch(btnVoice, true);
                                                PreferenceUtil.commitString("voice_btn", "on");
                                            } else {
                                                setSwitch(btnVoice, false);
                                                PreferenceUtil.commitString("voice_btn", "off");
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                // Same reset handling as the type-0 branch: local-only settings
                                // return to their defaults, the overlay closes, and the success
                                // toast appears.
                                if(!isFirstCome) {
                                //本地设置恢复成默认参数
                                PreferenceUtil.commitString("automatic", "on");
                                setSwitch(auto_btn, true);
                                setVideoChecked(10);
                                setPhotoChecked(20);
                                    kProgressHUD.dismiss();
                                    Toast.makeText(RecSetting.this, R.string.factoryResetSuccess, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if(!isFirstCome) {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(RecSetting.this, R.string.factoryResetFail, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if(!isFirstCome) {
                        kProgressHUD.dismiss();
                        Toast.makeText(RecSetting.this, R.string.factoryResetFail, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            VLCApplication.queue.add(stringRequest);
        }
    }

    /**
     * Created while the activity is built on the main thread, so its messages are handled there.
     * This lets the Timer thread in restoreFactorySettings hand the follow-up refresh to the main
     * thread.
     */
    Handler closeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isFirstCome = false;//已经是恢复出厂设置后的状态了，需要Toast提示成功还是失败
            // Re-reading the device state is how the screen learns the reset outcome.
            // getDvrState's callbacks, not this handler, dismiss the overlay that
            // restoreFactorySettings opened.
            getDvrState();
        }
    };

    /**
     * 恢复出厂设置
     *
     * @param view
     */
    public void restoreFactorySettings(View view) {
        //弹出提示框
        showTipDialog(getString(R.string.factoryReset));
        // The first listener belongs to the confirm button and the second to cancel, matching the
        // caption order in mStringBts. Confirm sends the reset command for the current device
        // type.
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
                // The overlay stays up across the reset command, the one-second wait and the
                // follow-up getDvrState call, which closes it.
                showProgress(getString(R.string.factoryResetNow));

                if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
                    Map<String, String> jsonParams = new HashMap<>();
                    // The POST body is an empty JSON object; the command and its parameter travel
                    // in the query string.
                    JSONObject jsonObject = new JSONObject(jsonParams);
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=1014&par=0", jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // A Value of 0 is the type-0 success code. The refresh
                                        // then starts 1000 ms later through a Timer and
                                        // closeHandler rather than at once. Any other Value ends
                                        // the flow with the failure toast.
                                        if (response.getInt("Value") == 0) {
                                            final Timer closeTimer = new Timer();
                                            closeTimer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    closeHandler.sendEmptyMessage(1);
                                                    // Cancelling from inside its own task ends the
                                                    // Timer's thread after this single run.
                                                    closeTimer.cancel();
                                                }
                                            }, 1000);

                                        } else {
                                            kProgressHUD.dismiss();
                                            Toast.makeText(RecSetting.this, R.string.factoryResetFail, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        kProgressHUD.dismiss();
                                        Toast.makeText(RecSetting.this, R.string.factoryResetFail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            kProgressHUD.dismiss();
                            Toast.makeText(RecSetting.this, R.string.factoryResetFail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    VLCApplication.queue.add(jsonRequest);
                } else {
                    // The non-zero type takes the reset as a GET. Its XML reply is converted, and
                    // a Function.Status of 0 counts as success, which leads to the same delayed
                    // refresh.
                    StringRequest stringRequest = new StringRequest(Request.Method.GET,"http://192.168.1.254:80/?custom=1&cmd=3011",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                                    try {
                                        JSONObject json = jsonObject.getJSONObject("Function");
                                        if (json.getInt("Status") == 0) {
                                            final Timer closeTimer = new Timer();
                                            closeTimer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    closeHandler.sendEmptyMessage(1);
                                                    closeTimer.cancel();
                                                }
                                            }, 1000);
                                        } else {
                                            kProgressHUD.dismiss();
                                            Toast.makeText(RecSetting.this, R.string.factoryResetFail, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        kProgressHUD.dismiss();
                                        Toast.makeText(RecSetting.this, R.string.factoryResetFail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            kProgressHUD.dismiss();
                            Toast.makeText(RecSetting.this, R.string.factoryResetFail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    VLCApplication.queue.add(stringRequest);
                }
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                // Cancel only closes the dialog; no overlay was shown, so nothing else needs
                // undoing.
                dialog.dismiss();//隐藏
            }
        });
    }

    /**
     * 录像分辨率
     * @param view
     */
    public void setPicture(View view) {
        //跳转到录像分辨率界面
        startActivity(new Intent(RecSetting.this, PictureSetting.class));
    }

    /**
     * 修改WiFi密码
     * @param view
     */
    public void setPsw(View view) {
        //跳转到修改wifi密码界面
        startActivity(new Intent(RecSetting.this, ModifyPasswordActivity.class));
    }

    /**
     * 分段录像时间设置
     * @param view
     */
    public void setSubsection(View view) {
        //跳转到分段录像时间界面
        startActivity(new Intent(RecSetting.this, VideoSegmentation.class));
    }

    /**
     * 重力感应
     * @param view
     */
    public void gravitySetting(View view) {
        //跳转到重力感应界面
        startActivity(new Intent(RecSetting.this,GravityInduction.class));

    }

    /**
     * 格式化SD卡
     *
     * @param view
     */
    public void formatSD(View view) {
        //弹出确认提示框
        showTipDialog(getString(R.string.formatSDCard));
        // Confirm starts a two-step format. The first step asks whether the card may be formatted;
        // formatNow then sends the actual command. Both steps share the overlay opened here.
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
                showProgress(getString(R.string.formatSDCardNow));

                if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
                        //这里先查询是否可以格式化
                        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.10.1:8082/api/getdeviceinfo/?custom=1&cmd=2004", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A nonzero disk_status, a missing key or a network error
                                    // stops the flow before any format command is sent.
                                    if (jsonObject.getInt("disk_status") == 0) {//为0时才执行格式化
                                        formatNow();
                                    } else {
                                        kProgressHUD.dismiss();
                                        Toast.makeText(RecSetting.this, R.string.formatSDCardFail, Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    kProgressHUD.dismiss();
                                    Toast.makeText(RecSetting.this, R.string.formatSDCardFail, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                kProgressHUD.dismiss();
                                Toast.makeText(RecSetting.this, R.string.formatSDCardFail, Toast.LENGTH_SHORT).show();
                            }
                        });
                        VLCApplication.queue.add(stringRequest);
                } else {
                    StringRequest stringRequest = new StringRequest(Request.Method.GET,"http://192.168.1.254:80/?custom=1&cmd=3024",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                                    try {
                                        JSONObject json = jsonObject.getJSONObject("Function");
                                        // On the non-zero type, the check reply signals readiness
                                        // with Function.Value 1, the opposite polarity of the
                                        // type-0 disk_status test. Any other value aborts with the
                                        // failure toast.
                                        if(json.getInt("Value") == 1){
                                            formatNow();
                                        } else {
                                            kProgressHUD.dismiss();
                                            Toast.makeText(RecSetting.this, R.string.formatSDCardFail, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        kProgressHUD.dismiss();
                                        Toast.makeText(RecSetting.this, R.string.formatSDCardFail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            kProgressHUD.dismiss();
                            Toast.makeText(RecSetting.this, R.string.formatSDCardFail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    VLCApplication.queue.add(stringRequest);
                }
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();//隐藏
            }
        });
    }

    /**
     * Sends the format command once formatSD has checked the card. It relies on the overlay from
     * formatSD still showing and closes it on every outcome.
     */
    private void formatNow() {
        if (PreferenceUtil.getInt("NowDvrType", 1) == 0){
            Map<String, String> jsonParams = new HashMap<>();
            JSONObject jsonObject = new JSONObject(jsonParams);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=1013&par=0", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // On type 0, a Value of 0 means the command was accepted. The
                                // overlay stays up for another 5000 ms before the success toast.
                                if (response.getInt("Value") == 0) {
                                    new Timer().schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // TimerTask.run executes on the Timer's own thread, so
                                            // dismissing the overlay and showing the toast are
                                            // posted to the UI thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    kProgressHUD.dismiss();
                                                    Toast.makeText(RecSetting.this, R.string.formatSDCardSuccess, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }, 5000);
                                } else {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(RecSetting.this, R.string.formatSDCardFail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                kProgressHUD.dismiss();
                                Toast.makeText(RecSetting.this, R.string.formatSDCardFail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    kProgressHUD.dismiss();
                    Toast.makeText(RecSetting.this, R.string.formatSDCardFail, Toast.LENGTH_SHORT).show();
                }
            });
            VLCApplication.queue.add(jsonRequest);
        } else {
            // The non-zero type formats with parameter 1 and reports the result in its reply, so
            // no delay comes before the toast.
            StringRequest stringRequest = new StringRequest(Request.Method.GET,"http://192.168.1.254:80/?custom=1&cmd=3010&par=1",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                            try {
                                JSONObject json = jsonObject.getJSONObject("Function");
                                if (json.getInt("Status") == 0) {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(RecSetting.this, R.string.formatSDCardSuccess, Toast.LENGTH_SHORT).show();
                                } else {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(RecSetting.this, R.string.formatSDCardFail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                kProgressHUD.dismiss();
                                Toast.makeText(RecSetting.this, R.string.formatSDCardFail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    kProgressHUD.dismiss();
                    Toast.makeText(RecSetting.this, R.string.formatSDCardFail, Toast.LENGTH_SHORT).show();
                }
            });
            VLCApplication.queue.add(stringRequest);
        }
    }

    /**
     * 拍摄模式
     * @param view
     */
    public void setCaptureMode(View view) {
        //跳转到拍摄模式界面
        startActivity(new Intent(RecSetting.this, CaptureMode.class));
    }


    /**
     * 设备信息
     * @param view
     */
    public void deviceInfo(View view) {
        //跳转到设备信息界面
        startActivity(new Intent(RecSetting.this, DeviceInfoActivity.class));
    }

    /**
     * Dispatches taps by view id. The voice, audio and HDR switches read their stored string to
     * choose a direction, show an overlay and send the command. On success they store the new
     * string and repaint the switch. The auto-lock switch changes only its local preference, and
     * the choice rows pass their number to setVideoChecked or setPhotoChecked.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.voice_btn) {
            // Because voice_btn defaults to "on", a preference that was never written makes the
            // first tap send the close command.
            if (PreferenceUtil.getString("voice_btn", "on").equals("off")) {//目前是关闭状态，需要打开
                showProgress(getString(R.string.speechNowOpen));
                if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {

                    Map<String, String> jsonParams = new HashMap<>();
                    JSONObject jsonObject = new JSONObject(jsonParams);
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=913&par=1", jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // For type 0, a Value of 0 in the JSON reply means
                                        // success. Only then are the preference and the switch
                                        // changed to on.
                                        if (response.getInt("Value") == 0) {
                                            kProgressHUD.dismiss();
                                            PreferenceUtil.commitString("voice_btn", "on");
                                            setSwitch(btnVoice, true);
                                            Toast.makeText(RecSetting.this, R.string.speechOpenSuccess, Toast.LENGTH_SHORT).show();
                                        } else {
                                            // On a rejected command, the switch is repainted in
                                            // its previous state and the preference keeps its
                                            // value, so the next tap tries the same direction
                                            // again.
                                            setSwitch(btnVoice, false);
                                            kProgressHUD.dismiss();
                                            Toast.makeText(RecSetting.this, R.string.speechOpenFail, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        // A reply without a numeric Value closes the overlay with
                                        // the failure toast and leaves both the switch image and
                                        // the preference as they were.
                                        e.printStackTrace();
                                        kProgressHUD.dismiss();
                                        Toast.makeText(RecSetting.this, R.string.speechOpenFail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            setSwitch(btnVoice, false);
                            kProgressHUD.dismiss();
                            Toast.makeText(RecSetting.this, R.string.speechOpenFail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    VLCApplication.queue.add(jsonRequest);
                } else {
                    // This device type toggles the reminder with code 8016, using par 1 to switch
                    // it on and par 0 to switch it off.
                    StringRequest stringRequest = new StringRequest(Request.Method.GET,"http://192.168.1.254:80/?custom=1&cmd=8016&par=1",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                                    try {
                                        JSONObject json = jsonObject.getJSONObject("Function");
                                        if (json.getInt("Status") == 0) {
                                            kProgressHUD.dismiss();
                                            PreferenceUtil.commitString("voice_btn", "on");
                                            setSwitch(btnVoice, true);
                                            Toast.makeText(RecSetting.this, R.string.speechOpenSuccess, Toast.LENGTH_SHORT).show();
                                        } else {
                                            setSwitch(btnVoice, false);
                                            kProgressHUD.dismiss();
                                            Toast.makeText(RecSetting.this, R.string.speechOpenFail, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        kProgressHUD.dismiss();
                                        Toast.makeText(RecSetting.this, R.string.speechOpenFail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    setSwitch(btnVoice, false);
                                    kProgressHUD.dismiss();
                                    Toast.makeText(RecSetting.this, R.string.speechOpenFail, Toast.LENGTH_SHORT).show();
                                }
                    });
                    VLCApplication.queue.add(stringRequest);
                }
            } else {//目前是打开状态，需要关闭
                // The close path mirrors the open path with par 0. On failure, the switch is
                // repainted on.
                showProgress(getString(R.string.speechNowClose));
                if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
                    Map<String, String> jsonParams = new HashMap<>();
                    JSONObject jsonObject = new JSONObject(jsonParams);
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=913&par=0", jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        if (response.getInt("Value") == 0) {
                                            kProgressHUD.dismiss();
                                            Toast.makeText(RecSetting.this, R.string.speechCloseSuccess, Toast.LENGTH_SHORT).show();
                                            PreferenceUtil.commitString("voice_btn", "off");
                                            setSwitch(btnVoice, false);
                                        } else {
                                            setSwitch(btnVoice, true);
                                            kProgressHUD.dismiss();
                                            Toast.makeText(RecSetting.this, R.string.speechCloseFail, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        kProgressHUD.dismiss();
                                        Toast.makeText(RecSetting.this, R.string.speechCloseFail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            setSwitch(btnVoice, true);
                            kProgressHUD.dismiss();
                            Toast.makeText(RecSetting.this, R.string.speechCloseFail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    VLCApplication.queue.add(jsonRequest);
                } else {
                    StringRequest stringRequest = new StringRequest(Request.Method.GET,"http://192.168.1.254:80/?custom=1&cmd=8016&par=0",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                                    try {
                                        JSONObject json = jsonObject.getJSONObject("Function");
                                        if (json.getInt("Status") == 0) {
                                            kProgressHUD.dismiss();
                                            Toast.makeText(RecSetting.this, R.string.speechCloseSuccess, Toast.LENGTH_SHORT).show();
                                            PreferenceUtil.commitString("voice_btn", "off");
                                            setSwitch(btnVoice, false);
                                        } else {
                                            setSwitch(btnVoice, true);
                                            kProgressHUD.dismiss();
                                            Toast.makeText(RecSetting.this, R.string.speechCloseFail, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        kProgressHUD.dismiss();
                                        Toast.makeText(RecSetting.this, R.string.speechCloseFail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            setSwitch(btnVoice, true);
                            kProgressHUD.dismiss();
                            Toast.makeText(RecSetting.this, R.string.speechCloseFail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    VLCApplication.queue.add(stringRequest);
                }
            }

        } else if(v.getId() == R.id.audio_btn) {
            // Audio recording follows the same pattern as the voice reminder: code 907 on type 0,
            // 2007 on the other type, par 1 to enable and par 0 to disable. Its preference also
            // defaults to on.
            if (PreferenceUtil.getString("audio", "on").equals("off")) {//目前是关闭状态，需要打开
                showProgress(getString(R.string.vioceNowOpen));
                if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {

                    Map<String, String> jsonParams = new HashMap<>();
                    JSONObject jsonObject = new JSONObject(jsonParams);
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=907&par=1", jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        if (response.getInt("Value") == 0) {
                                            kProgressHUD.dismiss();
                                            PreferenceUtil.commitString("audio", "on");
                                            setSwitch(btnAudio, true);
                                            Toast.makeText(RecSetting.this, R.string.vioceOpenSuccess, Toast.LENGTH_SHORT).show();
                                        } else {
                                            setSwitch(btnAudio, false);
                                            kProgressHUD.dismiss();
                                            Toast.makeText(RecSetting.this, R.string.vioceOpenFail, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        kProgressHUD.dismiss();
                                        Toast.makeText(RecSetting.this, R.string.vioceOpenFail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            setSwitch(btnAudio, false);
                            kProgressHUD.dismiss();
                            Toast.makeText(RecSetting.this, R.string.vioceOpenFail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    VLCApplication.queue.add(jsonRequest);
                } else {
                    StringRequest stringRequest = new StringRequest(Request.Method.GET,"http://192.168.1.254:80/?custom=1&cmd=2007&par=1",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                                    try {
                                        JSONObject json = jsonObject.getJSONObject("Function");
                                        if (json.getInt("Status") == 0) {
                                            kProgressHUD.dismiss();
                                            PreferenceUtil.commitString("audio", "on");
                                            setSwitch(btnAudio, true);
                                            Toast.makeText(RecSetting.this, R.string.vioceOpenSuccess, Toast.LENGTH_SHORT).show();
                                        } else {
                                            setSwitch(btnAudio, false);
                                            kProgressHUD.dismiss();
                                            Toast.makeText(RecSetting.this, R.string.vioceOpenFail, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        kProgressHUD.dismiss();
                                        Toast.makeText(RecSetting.this, R.string.vioceOpenFail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            setSwitch(btnAudio, false);
                            kProgressHUD.dismiss();
                            Toast.makeText(RecSetting.this, R.string.vioceOpenFail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    VLCApplication.queue.add(stringRequest);
                }
            } else {//目前是打开状态，需要关闭
                showProgress(getString(R.string.vioceNowClose));
                if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
                    Map<String, String> jsonParams = new HashMap<>();
                    JSONObject jsonObject = new JSONObject(jsonParams);
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=907&par=0", jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        if (response.getInt("Value") == 0) {
                                            kProgressHUD.dismiss();
                                            Toast.makeText(RecSetting.this, R.string.vioceCloseSuccess, Toast.LENGTH_SHORT).show();
                                            PreferenceUtil.commitString("audio", "off");
                                            setSwitch(btnAudio, false);
                                        } else {
                                            setSwitch(btnAudio, true);
                                            kProgressHUD.dismiss();
                                            Toast.makeText(RecSetting.this, R.string.vioceCloseFail, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        kProgressHUD.dismiss();
                                        Toast.makeText(RecSetting.this, R.string.vioceCloseFail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            setSwitch(btnAudio, true);
                            kProgressHUD.dismiss();
                            Toast.makeText(RecSetting.this, R.string.vioceCloseFail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    VLCApplication.queue.add(jsonRequest);
                } else {
                    StringRequest stringRequest = new StringRequest(Request.Method.GET,"http://192.168.1.254:80/?custom=1&cmd=2007&par=0",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                                    try {
                                        JSONObject json = jsonObject.getJSONObject("Function");
                                        if (json.getInt("Status") == 0) {
                                            kProgressHUD.dismiss();
                                            Toast.makeText(RecSetting.this, R.string.vioceCloseSuccess, Toast.LENGTH_SHORT).show();
                                            PreferenceUtil.commitString("audio", "off");
                                            setSwitch(btnAudio, false);
                                        } else {
                                            setSwitch(btnAudio, true);
                                            kProgressHUD.dismiss();
                                            Toast.makeText(RecSetting.this, R.string.vioceCloseFail, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        kProgressHUD.dismiss();
                                        Toast.makeText(RecSetting.this, R.string.vioceCloseFail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            setSwitch(btnAudio, true);
                            kProgressHUD.dismiss();
                            Toast.makeText(RecSetting.this, R.string.vioceCloseFail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    VLCApplication.queue.add(stringRequest);

                }
            }
        } else if (v.getId() == R.id.hdr_btn) {
            // HDR has no device-type branch. Both directions go to the non-zero type endpoint with
            // code 2004 and read Function.Status from the XML reply.
            if (PreferenceUtil.getString("hdrStatus", "on").equals("off")) {//目前是关闭状态，需要打开
                showProgress(getString(R.string.hdrNowOpen));
                StringRequest stringRequest = new StringRequest(Request.Method.GET,"http://192.168.1.254:80/?custom=1&cmd=2004&par=1",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                                try {
                                    JSONObject json = jsonObject.getJSONObject("Function");
                                    if (json.getInt("Status") == 0) {
                                        kProgressHUD.dismiss();
                                        PreferenceUtil.commitString("hdrStatus", "on");
                                        setSwitch(hdr_btn, true);
                                        Toast.makeText(RecSetting.this, R.string.hdrOpenSuccess, Toast.LENGTH_SHORT).show();
                                    } else {
                                        setSwitch(hdr_btn, false);
                                        kProgressHUD.dismiss();
                                        Toast.makeText(RecSetting.this, R.string.hdrOpenFail, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    kProgressHUD.dismiss();
                                    Toast.makeText(RecSetting.this, R.string.hdrOpenFail, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        setSwitch(hdr_btn, false);
                        kProgressHUD.dismiss();
                        Toast.makeText(RecSetting.this, R.string.hdrOpenFail, Toast.LENGTH_SHORT).show();
                    }
                });
                VLCApplication.queue.add(stringRequest);
            } else {//目前是打开状态，需要关闭
                showProgress(getString(R.string.hdrNowClose));
                StringRequest stringRequest = new StringRequest(Request.Method.GET,"http://192.168.1.254:80/?custom=1&cmd=2004&par=0",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                                try {
                                    JSONObject json = jsonObject.getJSONObject("Function");
                                    if (json.getInt("Status") == 0) {
                                        kProgressHUD.dismiss();
                                        Toast.makeText(RecSetting.this, R.string.hdrCloseSuccess, Toast.LENGTH_SHORT).show();
                                        PreferenceUtil.commitString("hdrStatus", "off");
                                        setSwitch(hdr_btn, false);
                                    } else {
                                        setSwitch(hdr_btn, true);
                                        kProgressHUD.dismiss();
                                        Toast.makeText(RecSetting.this, R.string.hdrCloseFail, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    kProgressHUD.dismiss();
                                    Toast.makeText(RecSetting.this, R.string.hdrCloseFail, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        setSwitch(hdr_btn, true);
                        kProgressHUD.dismiss();
                        Toast.makeText(RecSetting.this, R.string.hdrCloseFail, Toast.LENGTH_SHORT).show();
                    }
                });
                VLCApplication.queue.add(stringRequest);
            }
        } else if (v.getId() == R.id.layout_v5) {
            // Each row passes the number its checkmark stands for. The value is stored at once,
            // and nothing is sent to the device.
            setVideoChecked(5);
        } else if (v.getId() == R.id.layout_v10) {
            setVideoChecked(10);
        } else if (v.getId() == R.id.layout_v15) {
            setVideoChecked(15);
        } else if (v.getId() == R.id.layout_v20) {
            setVideoChecked(20);
        }  else if (v.getId() == R.id.layout_p10) {
            setPhotoChecked(10);
        }  else if (v.getId() == R.id.layout_p20) {
            setPhotoChecked(20);
        }  else if (v.getId() == R.id.layout_p30) {
            setPhotoChecked(30);
        }  else if (v.getId() == R.id.layout_p40) {
            setPhotoChecked(40);
        } else if (v.getId() == R.id.layout_ota) {
            // Opens UpgradeActivity. This screen stays underneath and closes itself when
            // onUpgradeMessage receives a string containing upgrade_suc.
            startActivity(new Intent(RecSetting.this, UpgradeActivity.class));
        } else if(v.getId() == R.id.auto_btn) {
            // The auto-lock setting lives only in PreferenceUtil, so it switches at once without
            // an overlay or a device request. A confirmed factory reset in getDvrState forces it
            // back to on.
            if (PreferenceUtil.getString("automatic", "on").equals("off")) {//目前是关闭状态，需要打开
                setSwitch(auto_btn, true);
                PreferenceUtil.commitString("automatic", "on");
            } else {//目前是打开状态，需要关闭
                setSwitch(auto_btn, false);
                PreferenceUtil.commitString("automatic", "off");
            }
        }
    }

    /**
     * 设置视频片段记录
     * @param number
     */
    private void setVideoChecked(int number) {
        // Only 5, 10, 15 or 20 are accepted; any other number returns without touching the images
        // or the stored video_number. For 15, ivV15 becomes visible, the other three become
        // invisible, and 15 is stored.
        if (number == 5 || number == 10 || number == 15 || number == 20) {
            // INVISIBLE keeps each hidden checkmark's space, so the rows do not shift when the
            // selection moves.
            ivV5.setVisibility(number == 5 ? View.VISIBLE : View.INVISIBLE);
            ivV10.setVisibility(number == 10 ? View.VISIBLE : View.INVISIBLE);
            ivV15.setVisibility(number == 15 ? View.VISIBLE : View.INVISIBLE);
            ivV20.setVisibility(number == 20 ? View.VISIBLE : View.INVISIBLE);

            // The preference is written on every accepted call, including the one from init that
            // only restores the stored value.
            PreferenceUtil.commitInt("video_number" , number);
        }
    }
    /**
     * 设置连拍
     * @param number
     */
    private void setPhotoChecked(int number) {
        // The same rule applies to photos with 10, 20, 30 or 40. For 30, only ivP30 stays visible
        // and photo_number becomes 30; an unlisted number is ignored.
        if (number == 10 || number == 20 || number == 30 || number == 40) {
            ivP10.setVisibility(number == 10 ? View.VISIBLE : View.INVISIBLE);
            ivP20.setVisibility(number == 20 ? View.VISIBLE : View.INVISIBLE);
            ivP30.setVisibility(number == 30 ? View.VISIBLE : View.INVISIBLE);
            ivP40.setVisibility(number == 40 ? View.VISIBLE : View.INVISIBLE);
            PreferenceUtil.commitInt("photo_number", number);
        }
    }

    /**
     * Only swaps the background between the on and off drawables and stores nothing. Callers write
     * the matching preference themselves.
     */
    private void setSwitch(View view, boolean check) {
        if (check) {
            view.setBackgroundResource(R.mipmap.cc_btn_switch_on);
        } else {
            view.setBackgroundResource(R.mipmap.cc_btn_switch_off);
        }
    }

    /**
     * Uploads a fixed file name from the root of external storage. Nothing checks that the file
     * exists before the upload starts.
     */
    public void upLoad(View view) {
        uploadFile(Environment.getExternalStorageDirectory().getPath() + "/FW96655A.bin");
    }

    private void uploadFile(String updateSrc) {
        // TextUtils.isEmpty also catches null, so a null or empty path shows a toast and returns
        // before any request is built.
        if (TextUtils.isEmpty(updateSrc)) {
            Toast.makeText(this, "请选择上传文件！", Toast.LENGTH_LONG).show();
            return;
        }

        // The file is sent to the device under the form field uploadFile. The callbacks only log
        // progress and completion, so this screen shows no upload feedback.
        HttpInfo info = HttpInfo.Builder().setUrl("http://192.168.1.254")
                .addUploadFile(new UploadFileInfo().setInterfaceParamName("uploadFile").setFilePathWithName(updateSrc).setProgressCallback(new ProgressCallback() {
                    @Override
                    public void onProgressMain(int percent, long bytesWritted, long totalBytes, boolean done) {
                        Log.e("test", "上传进度：" + percent);
                    }

                    @Override
                    public void onResponseMain(String bodyStr, HttpInfo info) {
                        Log.e("test", "上传成功");
                    }
                })).build();

        // The upload runs asynchronously, and this method returns before it finishes.
        OkHttpUtil.getDefault(this).doUploadFileAsync(info);
    }

    /**
     * 升级成功后返回录像界面
     * @param key
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUpgradeMessage(String key) {
        // Any string event containing upgrade_suc counts, not only an exact match. With
        // ThreadMode.POSTING, this runs on the thread that posted the event. It returns to
        // RecVideoPlayer the same way colseSetting does.
        if (key.contains("upgrade_suc")) {
            Intent intent = new Intent(RecSetting.this, RecVideoPlayer.class);
            intent.putExtra("recOrPhoto", "video");
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in init, so EventBus stops delivering events to this finished
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
