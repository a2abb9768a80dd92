/*
 * Sets up process-wide state when the app starts and watches activity lifecycles to tell when the
 * whole app moves between foreground and background. A counter of started activities drives two
 * timers. While the app is in the foreground, a repeating five-second Wi-Fi SSID check raises a
 * lost-connection dialog once per drop. When the last activity stops, a ten-second delayed task
 * asks the device over HTTP to switch mode and then start recording. Replies are parsed as JSON or
 * as XML depending on the stored "NowDvrType", and results go back into preferences; static fields
 * share the queue, context and media lists.
 */
package org.videolan.libvlc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alririx.WRSGM.CCkit.custom.CustomAlertDialog;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.ccadk.dvr.DVRActivity;
import com.alririx.WRSGM.common.utils.DeviceUtil;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.alririx.WRSGM.common.utils.XmlToJson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VLCApplication extends Application {
    public final static String TAG = "VLC/VLCApplication";
    /**
     * Assigned only at the end of onCreate, so the static accessors return null before that point.
     */
    private static VLCApplication instance;
    private CustomAlertDialog dialog;
    private String systemLang;
    public static boolean noOneFile = true;
    public static ArrayList<Object> lockVideoList;
    public static ArrayList<Object> dvrVideoList;
    public static ArrayList<Object> dvrPhotoList;
    public static String VIDEO_URL;
    /**
     * Written by getWifiSsid whenever the SSID matches a known group; nothing in this class reads
     * it.
     */
    public static int networkId;
    public static String webTitle = "";
    public static String webUrl = "";
    public static RequestQueue queue;
    /**
     * getWifiSsid sets this false while a known SSID is connected, and the timer sets it back to
     * true when it shows the dialog. For example: connected, then Wi-Fi lost, gives one dialog,
     * not one every five seconds.
     */
    public static boolean isShowAlert = true;
    public static WifiManager wifiManager;
    /**
     * modeTimer is cancelled when the app returns to the foreground, and connectTimer when it goes
     * to the background, so normally only one of them is active.
     */
    private Timer modeTimer, connectTimer;
    /**
     * Written by the lifecycle callbacks on the main thread and read from the connectTimer thread.
     */
    private Activity currentActivity;
    /**
     * Number of started minus stopped activities; 0 means no activity is visible.
     */
    public int count = 0;

    public VLCApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //腾讯Bugly崩溃上报SDK
        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", false);

        PreferenceUtil.init(this);
        // Reset to true on every launch; onActivityStarted skips reopening DVRActivity unless
        // other code later sets it to false.
        PreferenceUtil.commitBoolean("isRecVideoPlayer",true);//默认是DVR视频播放界面
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // An embedded child activity shares its parent's window, so the bar colours are
                // applied to the parent.
                if (activity.getParent()!=null){
                    currentActivity=activity.getParent();
                }else {
                    currentActivity=activity;
                }
                currentActivity.getWindow().setStatusBarColor(getResources().getColor(R.color.cc_color_top_bar));   //CC kit 顶栏色
                currentActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); //状态栏字体变黑
                currentActivity.getWindow().setNavigationBarColor(getResources().getColor(R.color.cc_color_bg)); //CC kit 底部色
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The count is still 0 before the increment, so this branch runs only on a
                // background-to-foreground transition.
                if (count == 0) {
                    // Returning within ten seconds cancels the pending automatic-record task
                    // before it fires.
                    if (modeTimer != null)
                        modeTimer.cancel();

                    //增加判断当前active的是否是DVV播放视频界面
                    if (PreferenceUtil.getInt("backstage_rec", 0) == 1
                            && !PreferenceUtil.getBoolean("isRecVideoPlayer",true)){
                        Intent intent = new Intent(getAppContext(), DVRActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    // A fresh Timer is needed each time because a cancelled Timer cannot be
                    // rescheduled.
                    connectTimer = new Timer();
                    connectTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer's own thread, first after 5000 ms and then every
                            // 5000 ms. A result of 0 means the SSID matched none of the known
                            // names.
                            if (getWifiSsid() == 0) {//当前不连接设备的WIFI
                                if (!isShowAlert) {
                                    // The dialog must be built on the UI thread, and it attaches
                                    // to whichever activity was last created, started or resumed.
                                    currentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            isShowAlert = true;
                                            dialog = new CustomAlertDialog(currentActivity, null,
                                                    currentActivity.getString(R.string.lost_connection),
                                                    currentActivity.getString(R.string.ok));
                                            // Confirming the dialog opens DVRActivity; NEW_TASK is
                                            // required because the intent is started from the
                                            // application context.
                                            dialog.setOnDialogSingleButtonClickListener(new CustomAlertDialog.OnDialogSingleButtonClickLister() {
                                                @Override
                                                public void single_Click(DialogInterface dialog) {
                                                    Intent intent = new Intent(getAppContext(), DVRActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intent);
                                                }
                                            });
                                            dialog.show();
                                        }
                                    });
                                }
                            }
                        }
                    }, 5000, 5000);
                    Log.v("vergo", "**********切到前台**********");
                }
                count++;
                // currentActivity tracks the newest visible activity and is used by the timer for UI
                // work.
                if (activity.getParent()!=null){
                    currentActivity=activity.getParent();
                }else {
                    currentActivity=activity;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity.getParent()!=null){
                    currentActivity=activity.getParent();
                }else {
                    currentActivity=activity;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Android starts a new activity before stopping the one it covers: A at 1, B
                // starts at 2, A stops back to 1. So the count reaches 0 only when nothing is
                // visible.
                count--;
                if (count == 0) {
                    if (connectTimer != null)
                        connectTimer.cancel();
                    // Only schedules the work; the device is contacted ten seconds later unless
                    // the app comes back first.
                    automaticStartRec();
                    Log.v("vergo", "**********切到后台**********");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        // Shared static lists, empty on each process start and filled by other code.
        dvrVideoList = new ArrayList<>();
        dvrPhotoList = new ArrayList<>();
        lockVideoList = new ArrayList<>();

        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);// 获取wifiManager
        // Defaults for every ImageLoader request. RGB_565 halves bitmap memory compared with
        // ARGB_8888, at the cost of the alpha channel.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nophotos)        // 加载中显示的图片
                .showImageOnFail(R.drawable.photo_error)            // 加载失败时
                .showImageForEmptyUri(R.drawable.photo_error)   // uri为空或错误时
                .cacheOnDisc(true)                      // 设置下载的图片是否缓存在SD卡中
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)                    // 设置下载的图片是否缓存在内存中
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        //使用Universal-Image-Loader之前，首先要初始化或者在Application初始化，因为在application是整个应用的生命周期，这就Ok了
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).defaultDisplayImageOptions(
                defaultOptions).memoryCacheExtraOptions(480, 800)
                .threadPoolSize(5)
                .build();
        // Must run before any ImageLoader use elsewhere; calls made before init fail.
        ImageLoader.getInstance().init(config);     //ImageLoader单例模式得到的ImageLoader对象初始化完毕

        // Single queue used by both device requests below.
        queue = Volley.newRequestQueue(this);
        //获取当前系统语言
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Only Chinese is kept; any other language, for example "fr", is forced to English
        // resources.
        systemLang = conf.locale.getLanguage();
        if (systemLang.equals("zh"))
            conf.locale = new Locale("zh");
        else
            conf.locale = Locale.ENGLISH;
        res.updateConfiguration(conf, dm);
        // Re-read after the override, so systemLang ends up as either "zh" or "en".
        systemLang = conf.locale.getLanguage();

        instance=this;
    }

    public static Resources getAppResources() {
        return instance == null ? null:instance.getResources();
    }
    /**
     * Sends the record command. Type 0 expects JSON with "Value", while other types return XML
     * that is converted and read at Function.Status. A value of 0 stores automatic_rec = 1.
     * Network errors are ignored, and parse failures are only printed.
     */
    private void startRec() {
        if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=1100&par=1",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (new JSONObject(response).getInt("Value") == 0) {
                                    PreferenceUtil.commitInt("automatic_rec", 1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            queue.add(stringRequest);
        } else {
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "http://192.168.1.254:80/?custom=1&cmd=2001&par=1",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject responseJson = XmlToJson.convertXml2Json(response);
                            try {
                                if (responseJson.getJSONObject("Function").getInt("Status") == 0) {
                                    PreferenceUtil.commitInt("automatic_rec", 1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            queue.add(stringRequest);
        }
    }

    /**
     * Sends the switch-mode request (type 0 cmd=3033&par=0, the others cmd=3001&par=1, as the live
     * view does) and starts recording only when the device reports Value 0 (type 0) or Status 0.
     * Errors are ignored.
     */
    private void automaticSwitchVideoModeAndStartRec() {
        // A missing preference defaults to 1, which selects the XML device branch.
        final boolean type0 = PreferenceUtil.getInt("NowDvrType", 1) == 0;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                type0 ? "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=3033&par=0" : "http://192.168.1.254:80/?custom=1&cmd=3001&par=1",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseJson = type0 ? new JSONObject(response) : XmlToJson.convertXml2Json(response).getJSONObject("Function");
                            if (responseJson.getInt(type0 ? "Value" : "Status") == 0) {
                                startRec();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(stringRequest);
    }


    /**
     * Returns true if any network of any kind reports CONNECTED. It does not check that the
     * device's Wi-Fi is the one connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * One-shot task with a 10000 ms delay, created each time the app goes to the background.
     */
    private void automaticStartRec() {
        modeTimer = new Timer();
        modeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                automaticSwitchVideoModeAndStartRec();
                // Ends the Timer thread once the single run is done. The request is asynchronous,
                // so backstage_rec is set to 1 whether or not the device accepts it.
                if (modeTimer != null)
                    modeTimer.cancel();
                PreferenceUtil.commitInt("backstage_rec", 1);
            }
        }, 10000);
    }

    //WIFI状态 0：未连接设备的WIFI  1、2：已连接设备的WIFI（按SSID分组）
    public static int getWifiSsid() {
        // Matching is case-sensitive substring search, and the first group that matches wins. A
        // match also clears isShowAlert and updates networkId as a side effect.
        String wifiSsid =  DeviceUtil.INSTANCE.getWIFISSID(getAppContext());

        if (wifiSsid.contains("ACV_DVR") || wifiSsid.contains("DAZA DVR") || wifiSsid.contains("Z900_")) {
            isShowAlert = false;
            networkId = DeviceUtil.INSTANCE.getNetworkId(getAppContext());
            return 1;
        } else if (wifiSsid.contains("SQ82S_CarDV") || wifiSsid.contains("CAR-MIRROR") || wifiSsid.contains("HD_DVR") || wifiSsid.contains("CAR-DVR") || wifiSsid.contains("GWM_DVR")) {
            isShowAlert = false;
            networkId = DeviceUtil.INSTANCE.getNetworkId(getAppContext());
            return 2;
        }
        return 0;
    }

    /**
     * Pure check with no side effects: true when the SSID contains any of these five names. Of
     * these, only "GWM_DVR" is also recognised by getWifiSsid.
     */
    public static boolean getWifiName() {
        String wifiSsid = DeviceUtil.INSTANCE.getWIFISSID(getAppContext());

        return wifiSsid.contains("HAVAL_DVR") || wifiSsid.contains("ORA_DVR") || wifiSsid.contains("GHAC_DVR")
                || wifiSsid.contains("WEY_DVR") || wifiSsid.contains("GWM_DVR");
    }

    /**
     * Returns the Application itself, or null before onCreate has finished.
     */
    public static Context getAppContext() {
        return instance;
    }

}
