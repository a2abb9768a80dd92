/*
 * Watches connectivity broadcasts and starts a license check when mobile data becomes the
 * available active network, or when Wi-Fi connects to an SSID other than the stored one. The check
 * runs on a new thread. It sends the stored serial number and MAC address as Basic authorization
 * to a license server and parses the JSON reply. The verdict is saved as "legal" and "preLegal" in
 * myPref, and a failed verdict with "add" set asks CCKit to quit the app. The checked flag blocks
 * further checks once a reply has been read, until hasChecked resets it.
 */
package com.alririx.WRSGM.CCkit.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.util.Log;

import com.alririx.WRSGM.CCkit.cckit.CCKit;
import com.alririx.WRSGM.CCkit.util.CCLog;
import com.alririx.WRSGM.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    /**
     * Held weakly so the receiver does not keep the context alive. The background thread reads it
     * when it starts.
     */
    private WeakReference<Context> reference;

    private String TAG= "ConnectChangeReceiver";

    /**
     * Gates both broadcast branches. It is set only after a server response body has been read.
     */
    private boolean checked = false;

    public ConnectionChangeReceiver(Context mContext) {
        this.reference = new WeakReference<>(mContext);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!checked && ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){//监听网络信号连接变化
            ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // Mobile data must be the active network and be available. A Wi-Fi connection is
            // handled by the other branch.
            if (info != null && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                Log.i(TAG, "4G checkSNWithServer");
                checkSNWithServer();
            }
        } else if(!checked && WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)){//监听wifi的打开与关闭，以及连接变化
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
            NetworkInfo.State state = networkInfo.getState();
            Log.i(TAG, "onReceive state:" + state + ", ssid:" + (wifiInfo != null ? wifiInfo.getSSID() : null));
            if(state == NetworkInfo.State.CONNECTED){
                SharedPreferences shared = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
                // The default here is null rather than "", so when no SSID is stored, any
                // connected non-null SSID triggers a check.
                String ssid = shared.getString("ssid", null);
                if(wifiInfo != null && wifiInfo.getSSID() != null && !wifiInfo.getSSID().equals(ssid)) {
                    Log.i(TAG, "WiFi checkSNWithServer");
                    checkSNWithServer();
                }
            }
        }
    }

    /**
     * Each call starts its own thread, so several broadcasts arriving before any reply has been
     * read can start several checks.
     */
    public void checkSNWithServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = reference.get();
                SharedPreferences sharedPreferences = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
                String serialNo = sharedPreferences.getString("sn", "");
                String macAddress = sharedPreferences.getString("macAddr", "");
                boolean add = sharedPreferences.getBoolean("add", false);
                String userID = serialNo + ":" + macAddress;
                // The credential is "sn:macAddr" in Base64 with no line wrapping. For example, sn
                // A1 and mac B2 send the encoding of "A1:B2".
                String authz = new String(Base64.encode(userID.getBytes(), Base64.NO_WRAP));
                String suffix = context.getString(R.string.app_suffix);
                // Stays null if the package lookup fails, and string concatenation then appends
                // the text "null".
                String version = null;
                try {
                    version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String parameters = "https://license.example/lav/" + suffix + version;
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                StringBuilder builder = new StringBuilder();
                try {
                    URL url = new URL(parameters);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("Authorization", "Basic " + authz);
                    // HttpURLConnection throws on an error status here. That skips setting
                    // checked, so a later broadcast can try again.
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) builder.append(line);//将获取到的字符累加到StringBuilder
                    reader.close();
                    connection.disconnect();
                    // Set before parsing, so any reply that was read stops further checks, even
                    // one that fails to parse.
                    checked = true;
                    boolean verified = parseResult(builder.toString());//解析返回的json数据
                    if(!verified) {
                        sharedPreferences.edit().putBoolean("legal", false).putBoolean("preLegal", false).apply();
                        // Quitting happens only when the stored "add" flag is true. Otherwise the
                        // app only records the failed verdict.
                        if(add) {
                            CCKit.getInstance().quitApp();
                        }
                    } else {
                        sharedPreferences.edit().putBoolean("legal", true).putBoolean("preLegal", true).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Covers the exception path. On success these calls repeat the close and
                        // disconnect already done above.
                        if (reader != null) reader.close();
                        if (connection != null) connection.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Returns false when permissionStatus is false, when validationStatus is 0 or 2, or when the
     * deadline is earlier than now. For example, status 1 with permission and a future deadline
     * returns true. A missing field or an unparseable deadline lands in a catch and returns true.
     */
    private boolean parseResult(String result){//验证设备合法性
        try {
            JSONObject object = new JSONObject(result);
            String licenseType = object.getString("licenseType");
            int validationStatus = object.getInt("validationStatus");
            String deadline = object.getString("deadline");
            boolean permission = object.getBoolean("permissionStatus");
            CCLog.i("parseResult licenseType:" + licenseType + ", validationStatus:" + validationStatus
                    + ", deadline:" + deadline + ", permission:" + permission);
            if(!permission){//无权限视为非法
                return false;
            }
            if(validationStatus == 0 || validationStatus == 2){
                return false;
            }
            // The deadline is read as yyyy/MM/dd HH:mm:ss in the device's default locale and time
            // zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            Date now = new Date();
            Date parse = simpleDateFormat.parse(deadline);
            // A deadline exactly equal to now compares as 0 and still counts as valid.
            if(parse.compareTo(now) < 0){//过期的视为非法
                return false;
            }
            licenseType.equalsIgnoreCase("in_dash");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;//解析失败时视为合法
    }

    /**
     * Passing false reopens the gate so the next matching broadcast can start another check.
     */
    public void hasChecked(boolean checked) {
        this.checked = checked;
    }
}
