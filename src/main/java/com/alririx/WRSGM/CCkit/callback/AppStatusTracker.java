/*
 * Keeps a static, creation-ordered list of every activity created after init, counts started
 * activities to tell foreground from background, and remembers the last resumed activity.
 * handleBackground, restartDevice and connectionAbort treat the list as a stack: they finish
 * activities from the end until one whose local class name contains "DVRActivity" is on top.
 * quitApp instead finishes every tracked activity. The dialog field is shared by handleBackground
 * and connectionAbort, and connectionAbort builds a new dialog only while that field is null.
 * getInstance returns null until init has been called with the Application.
 */
package com.alririx.WRSGM.CCkit.callback;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import com.alririx.WRSGM.CCkit.cckit.CCKit;
import com.alririx.WRSGM.CCkit.custom.CustomAlertDialog;
import com.alririx.WRSGM.CCkit.util.CCLog;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.yanzhenjie.nohttp.Priority;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

public class AppStatusTracker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AppStatusTracker";

    /**
     * Null until init runs; each init call replaces it with a newly registered tracker.
     */
    private static AppStatusTracker _instance;

    /**
     * The last element is treated as the top of the stack. Entries stay here until
     * onActivityDestroyed or one of the unwinding loops removes them.
     */
    private static final ArrayList<Activity> activities = new ArrayList<>();

    /**
     * Goes up in onActivityStarted and down in onActivityStopped, so zero means no activity is
     * currently started.
     */
    private int activeCount;//running activity count   Activity启动数量，包括处于前台的Activity
    /**
     * Holds two kinds of value. When the count goes from 0 to 1 it is a start time, and when it
     * drops back to 0 it becomes the elapsed span. For example, a start at 1000 ms and a stop at
     * 6000 ms leave 5000.
     */
    private long timestamp;

    /**
     * Set to true on any resume, and reset to false only when the started count reaches zero.
     */
    private boolean isForeground = false;

    /**
     * The last resumed activity. Nothing here clears it on destroy. The dialog methods use it both
     * as their context and to reach the UI thread.
     */
    private Activity currentActivity = null;

    private CustomAlertDialog dialog = null;

    /**
     * Registering in the constructor means activities created before init never enter the list.
     */
    private AppStatusTracker(Application app) {
        app.registerActivityLifecycleCallbacks(this);
    }

    public static void init(Application app) {
        _instance = new AppStatusTracker(app);
    }

    public static AppStatusTracker getInstance() {
        return _instance;
    }

    /**
     * Requires at least one tracked activity, otherwise get throws IndexOutOfBoundsException.
     */
    public Activity getStackTopActivity() {
        return activities.get(activities.size() - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {//创建
        // Appending keeps the newest activity at the end, which the other methods read as the top.
        activities.add(activity);//将当前页面进行入栈
        CCLog.i(TAG, "onActivityCreated activity:" + activity + ", size:" + activities.size());
    }

    /**
     * 调用onStart的个数，包括在后台的个数
     */
    @Override
    public void onActivityStarted(Activity activity) {//显示，创建或停止转后台运行
        CCLog.i(TAG, "onActivityStarted activity:" + activity);
        // Only the first start after everything has stopped records the time, so moving between
        // screens does not reset it.
        if (activeCount == 0) {
            timestamp = System.currentTimeMillis();
        }
        activeCount++;
    }

    //处于前台，activity处于活动状态
    @Override
    public void onActivityResumed(Activity activity) {
        CCLog.i(TAG, "onActivityResumed activity:" + activity);
        isForeground = true;
        currentActivity = activity;
        // The "resultCode" extra defaults to 0 and is only logged.
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            int resultCode = extras.getInt("resultCode", 0);
            CCLog.i(TAG, "##############onActivityResumed resultCode:" + resultCode);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        CCLog.i(TAG, "onActivityPaused activity:" + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        CCLog.i(TAG, "onActivityStopped activity:" + activity);
        activeCount--;
        if (activeCount == 0) {//调用onStop时activeCount会减1，后台运行该值为0
            CCLog.i(TAG, "Running in background");
            isForeground = false;
            // Turns the stored start time into the length of the foreground span that just ended.
            timestamp = System.currentTimeMillis() - timestamp;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        CCLog.i(TAG, "onActivitySaveInstanceState activity:" + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        CCLog.i(TAG, "onActivityDestroyed activity:" + activity);
        // Has no effect if an unwinding loop already removed this activity.
        activities.remove(activity);
    }

    /**
     * Does anything only when Wi-Fi is enabled and is the active network, the connected SSID
     * equals the stored "ssid", and the top activity is one of the listed screens. It then queues
     * a command request through CCKit and unwinds the stack once that request finishes. If CCKit
     * already reports no connection, it unwinds at once as well.
     */
    public void handleBackground() {
        CCLog.i(TAG, "handleBackground");
        // With no tracked activity there is no context to use, so the method does nothing.
        if (activities.size() > 0) {
            final Activity act = activities.get(activities.size() - 1);
            WifiManager wifiManager = (WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                ConnectivityManager connectivity = (ConnectivityManager) act.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        SharedPreferences preferences = act.getSharedPreferences("myPref", Context.MODE_PRIVATE);
                        // The stored value must equal getSSID exactly, including any quotes the
                        // platform adds. A missing preference reads as "", which a real connection
                        // will not match.
                        String ssid = preferences.getString("ssid", "");
                        String connectSsid = wifiInfo.getSSID();
                        if (connectSsid != null && connectSsid.equals(ssid)) {
                            CCLog.d(TAG, "1Current:" + act.getLocalClassName());
                            // SSIDs containing either substring return here, so no request is sent
                            // and nothing is unwound.
                            if (ssid.contains("SGM") || ssid.contains("DEC")) {
                                return;
                            }
                            // The match is by substring of the local class name, so any name
                            // containing one of these fragments also qualifies.
                            if (act.getLocalClassName().contains("EditDeviceActivity")
                                    || act.getLocalClassName().contains("ModifyPasswordActivity")
                                    || act.getLocalClassName().contains("VideoSettingActivity")
                                    || act.getLocalClassName().contains("DeviceInfoActivity")
                                    || act.getLocalClassName().contains("UpgradeActivity")
                                    || act.getLocalClassName().contains("RemoteActivity")
                                    || act.getLocalClassName().contains("Playback4Activity")
                                    || act.getLocalClassName().contains("ImageDetailActivity")) {
                                // Cancels every pending CCKit request first, then builds a GET
                                // request with highest priority.
                                CCKit.getInstance().cancelAll();
                                Request<String> request = CCKit.getInstance()
                                        .createRequest("http://192.168.1.254/?", RequestMethod.GET);
                                // Waits up to 20 s to connect and 10 s to read.
                                request.setConnectTimeout(20000).setReadTimeout(10000);
                                request.setPriority(Priority.HIGHEST);
                                request.add("custom", "1");
                                request.add("cmd", 3036);
                                // 3036 is used both as the request's what and as its cmd
                                // parameter. The teardown lives in onFinish rather than in
                                // onSucceed or onFailed, so it runs whatever the response is.
                                CCKit.getInstance().addRequest(3036, request,
                                    new OnResponseListener<String>() {

                                        @Override
                                        public void onStart(int what) {
                                        }

                                        @Override
                                        public void onFinish(int what) {
                                            CCLog.d(TAG, "onFinish:3036");
                                            // The Wi-Fi is disabled using the captured top
                                            // activity as context, before that activity is
                                            // finished.
                                            disableDeviceWifi(act);
                                            CCLog.d(TAG, "1Remove:" + act.getLocalClassName());
                                            // Removing the activity from the list before calling
                                            // finish keeps the loop below from seeing it again.
                                            // The later onActivityDestroyed removal then has no
                                            // effect.
                                            activities.remove(act);
                                            act.finish();
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                                dialog = null;
                                            }
                                            // Finishes activities from the top until a DVRActivity
                                            // is reached. If there is none, every tracked activity
                                            // is finished.
                                            while (activities.size() > 0) {
                                                Activity cur = activities.get(activities.size() - 1);
                                                CCLog.d(TAG, "2Current:" + cur.getLocalClassName());
                                                if (cur.getLocalClassName().contains("DVRActivity")) {
                                                    break;
                                                } else {
                                                    CCLog.d(TAG, "2Remove:" + cur.getLocalClassName());
                                                    activities.remove(cur);
                                                    cur.finish();
                                                }
                                            }
                                            CCLog.d(TAG, "CCKit.getInstance().setConnect(false);");
                                            CCKit.getInstance().setConnect(false);
                                        }

                                        @Override
                                        public void onSucceed(int what, Response<String> response) {

                                        }

                                        @Override
                                        public void onFailed(int what, Response<String> response) {

                                        }
                                    });

                                // Runs right after the request is queued, before onFinish, and
                                // uses whatever connection flag CCKit currently holds.
                                if (!CCKit.getInstance().isConnect()) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }

                                    while (activities.size() > 0) {
                                        Activity cur = activities.get(activities.size() - 1);
                                        CCLog.d(TAG, "has disconnected currentActivity:"
                                                + cur.getLocalClassName());
                                        if (cur.getLocalClassName().contains("DVRActivity")) {
                                            // Called while the DVRActivity is on top, so
                                            // connectionAbort's UpgradeActivity check does not
                                            // stop it from showing the lost-connection dialog.
                                            connectionAbort();
                                            break;
                                        } else {
                                            activities.remove(cur);
                                            cur.finish();
                                        }
                                    }
                                    dialog = null;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the first configured network whose SSID matches the stored one, disables it and
     * returns. Above API level 23 it also disconnects. For example, a stored value of "X" with
     * quotes matches a configured SSID of X by the second test. If the configuration list is null,
     * nothing happens.
     */
    private void disableDeviceWifi(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        String ssid = preferences.getString("ssid", "");
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations != null) {
            for (WifiConfiguration configuration : configurations) {
                if (ssid.equals(configuration.SSID) || ssid.equals("\"" + configuration.SSID + "\"")) {
                    CCLog.i(TAG, "disableNetwork");
                    wifiManager.disableNetwork(configuration.networkId);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        wifiManager.disconnect();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Does nothing if no activity has resumed yet. The dialog is a local variable, so it does not
     * touch the shared dialog field.
     */
    public void quitApp() {
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomAlertDialog dialog = new CustomAlertDialog(currentActivity,
                            currentActivity.getString(R.string.illegal_device));
                    // The dialog cannot be cancelled, so its single button is the only way out.
                    dialog.setCancelable(false);
                    dialog.setOnDialogSingleButtonClickListener(new CustomAlertDialog.OnDialogSingleButtonClickLister() {
                        @Override
                        public void single_Click(DialogInterface dialog) {
                            while (activities.size() > 0) {
                                // Finishes from index 0 upward, oldest first, until the list is
                                // empty.
                                Activity activity = activities.get(0);
                                activities.remove(activity);
                                activity.finish();
                            }
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Works like quitApp but with the restart message, and it only unwinds down to the topmost
     * DVRActivity.
     */
    public void restartDevice() {
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomAlertDialog dialog = new CustomAlertDialog(currentActivity,
                            currentActivity.getString(R.string.restart_device));
                    dialog.setCancelable(false);
                    dialog.setOnDialogSingleButtonClickListener(new CustomAlertDialog.OnDialogSingleButtonClickLister() {
                        @Override
                        public void single_Click(DialogInterface dialog) {
                            while (activities.size() > 0) {
                                Activity activity = activities.get(activities.size() - 1);
                                if (activity.getLocalClassName().contains("DVRActivity")) {
                                    break;
                                } else {
                                    activities.remove(activity);
                                    activity.finish();
                                }
                            }
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Reads the top of the list without checking for empty, so it needs at least one tracked
     * activity. It returns silently when an UpgradeActivity is on top.
     */
    public void connectionAbort() {
        Activity cur = activities.get(activities.size() - 1);
        CCLog.d("currentActivity:" + cur.getLocalClassName());
        if (cur.getLocalClassName().contains("UpgradeActivity")) return;
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // While a dialog is still held, further calls only log, so the lost-connection
                    // dialogs do not stack up.
                    if (dialog == null) {
                        // A stored value of 0 selects lost_connection2. Any other value, or a
                        // missing key that defaults to 1, selects lost_connection.
                        int nowDvrType = PreferenceUtil.getInt("NowDvrType", 1);
                        if (nowDvrType == 0) {
                            dialog = new CustomAlertDialog(currentActivity,
                                    currentActivity.getString(R.string.lost_connection2));
                        } else {
                            dialog = new CustomAlertDialog(currentActivity,
                                    currentActivity.getString(R.string.lost_connection));
                        }
                        dialog.setCancelable(false);
                        dialog.setOnDialogSingleButtonClickListener(new CustomAlertDialog.OnDialogSingleButtonClickLister() {
                            @Override
                            public void single_Click(DialogInterface dialog) {

                                while (activities.size() > 0) {
                                    Activity cur = activities.get(activities.size() - 1);
                                    CCLog.d("currentActivity:=====" + cur.getLocalClassName());
                                    if (cur.getLocalClassName().contains("DVRActivity")) {
                                        break;
                                    } else {
                                        activities.remove(cur);
                                        cur.finish();
                                    }
                                }
                                // The qualified name is needed because the parameter named dialog
                                // shadows the field. Clearing the field lets a later
                                // connectionAbort show a new dialog.
                                AppStatusTracker.this.dialog = null;
                            }
                        });
                        dialog.show();
                    } else {
                        CCLog.e("connectionAbort repeat");
                    }
                }
            });
        }
    }


    /**
     * True from any resume until the started count falls back to zero.
     */
    public boolean isForeground() {
        return isForeground;
    }
}
