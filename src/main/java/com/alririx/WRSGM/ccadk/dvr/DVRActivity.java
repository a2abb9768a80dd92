/*
 * The app's home screen shows four tabs: two camera entries, an album and a "me" page. onCreate
 * initialises CCKit, registers receivers for home-key/screen-off and Wi-Fi/connectivity changes,
 * asks the server whether a different app version exists, and requests a permission set chosen by
 * SDK level. Taps open AddDeviceActivity, LocalActivity or MeActivity for a result, and the shared
 * `left` flag blocks a second launch until onActivityResult clears it. When the add-device screen
 * returns, the code either runs checkSN or disables the saved device Wi-Fi. onDestroy unregisters
 * every receiver that is still held.
 */
package com.alririx.WRSGM.ccadk.dvr;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alririx.WRSGM.CCkit.callback.ConnectionChangeReceiver;
import com.alririx.WRSGM.CCkit.cckit.CCKit;
import com.alririx.WRSGM.CCkit.util.CCLog;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.Upgrade2;
import com.alririx.WRSGM.ccadk.helper.HomeWatcherReceiver;
import com.alririx.WRSGM.ccadk.receiver.WiFiDisconnectionReceiver;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

import pub.devrel.easypermissions.EasyPermissions;

public class DVRActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Log tag used by the CCLog and Log calls in this class.
     */
    private String TAG = "MainActivity";
    /**
     * Request codes for startActivityForResult. ADD and LOCAL are also compared against the
     * resultCode that comes back from MeActivity.
     */
    public static final int REQUEST_CODE_ADD = 1;
    public static final int REQUEST_CODE_LOCAL = 2;
    public static final int REQUEST_CODE_ME = 3;
    public static final int REQUEST_CODE_PERMISSION_STORAGE = 10;
    public static final int REQUEST_CODE_PERMISSION = 11;

    /**
     * Each receiver field is null while unregistered. onDestroy unregisters only the non-null
     * ones, then sets them back to null.
     */
    private HomeWatcherReceiver mHomeKeyReceiver = null;
    private WiFiDisconnectionReceiver mReceiver = null;
    private ConnectionChangeReceiver mConnectionReceiver = null;

    /**
     * The "myPref" file, which holds the "legal", "add", "preLegal" and "ssid" keys used below.
     */
    private SharedPreferences preferences;

    /**
     * Filled in onCreate from the package manager. The update response compares its versionName
     * with the server's version.
     */
    private PackageInfo packageInfo;
    /**
     * The most recent tip dialog. Each showTipDialog call replaces it, and button handlers dismiss
     * whichever dialog is current.
     */
    private NormalDialog dialog;
    /**
     * Two button labels, confirm first and cancel second. The first listener passed to
     * setOnBtnClickL handles the first label.
     */
    private String[] mStringBts;

    // 是否要进入跳转其他界面
    private boolean left = false;
    /**
     * The permissions required before the camera or album screens may open. The set is chosen once
     * in onCreate by SDK level.
     */
    String[] permsAllApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_activity_dvr);
        CCKit.init(this, "IPCAM", "PHOTO", "MOVIE");

        CCLog.i("MainActivity onCreate");

        ImageButton backBtn = findViewById(R.id.left_btn);
        // Hidden because back on this screen calls onBackPressed, which exits the process.
        backBtn.setVisibility(View.INVISIBLE);

        TextView tvDash = findViewById(R.id.txt_dash_cam);
        tvDash.setOnClickListener(this);
        TextView tvDvr = findViewById(R.id.txt_dvr_cam);
        tvDvr.setOnClickListener(this);
        TextView tvAlb = findViewById(R.id.txt_album);
        tvAlb.setOnClickListener(this);
        TextView tvMe = findViewById(R.id.txt_me);
        tvMe.setOnClickListener(this);

        CCKit.getInstance().queueCheck();

        mHomeKeyReceiver = new HomeWatcherReceiver();
        // 动态注册广播接收者
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // From API 26 the three-argument registerReceiver is used with RECEIVER_NOT_EXPORTED, so
        // apps other than this one and the system cannot deliver to it. Older versions use the
        // two-argument overload.
        if (Build.VERSION.SDK_INT >= 26) {
            ReceiverRegistrar.registerReceiver(this, mHomeKeyReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mHomeKeyReceiver, intentFilter);
        }

        mReceiver = new WiFiDisconnectionReceiver();
        // 动态注册广播接收者
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 26) {
            ReceiverRegistrar.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mReceiver, filter);
        }


        preferences = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        // A missing "legal" key counts as true, so this runs only when false was stored. commit
        // writes synchronously before checkSN runs.
        if (!preferences.getBoolean("legal", true)) {
            preferences.edit().putBoolean("add", false).putBoolean("preLegal", true).commit();
            checkSN();
        }

        CCKit.getInstance().setConnect(false);

        // 获取当前APP的版本号
        PackageManager mPackageManager = this.getPackageManager();
        try {
            // If the lookup throws, packageInfo stays null.
            packageInfo = mPackageManager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 确定、取消
        mStringBts = new String[2];
        mStringBts[0] = getString(R.string.queding);
        mStringBts[1] = getString(R.string.quxiao);

        //更新
        isUpgrade();
        // 判断机型， 是否是安卓系统高于 安卓12
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33 and up, fine location is requested plus the three per-type media read
            // permissions. From API 29 to 32 only fine location is requested. Below 29, the legacy
            // external storage read and write permissions are added.
            permsAllApp = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
            };

        } else if (Build.VERSION.SDK_INT >= 31) {
            permsAllApp = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        } else if (Build.VERSION.SDK_INT >= 29) {
            permsAllApp = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        } else {
            permsAllApp = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }
        // Requested with code 111 only if any permission is missing. The result arrives in
        // onRequestPermissionsResult.
        if (!EasyPermissions.hasPermissions(this, permsAllApp)) {
            EasyPermissions.requestPermissions(this, getString(R.string.dialog_before_run_message), 111, permsAllApp);
        }
    }


    // 服务器上的版本与当前版本不同时提示更新
    private void isUpgrade() {
        // A GET with no retries. On a "200" code it scans the "data" array for the entry whose
        // "name" equals the fixed app name and compares that entry's "app_version" with the
        // installed versionName by plain string equality. Any difference, newer or older, opens
        // Upgrade2 once and returns. For example, a server "1.2.0" against an installed "1.1.9"
        // opens it, and "1.2.0" against "1.2.0" does nothing.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://www.updates.example/api/index/updateAndroid",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws JSONException when a key is absent. The catch below
                            // swallows it, so a malformed reply shows nothing.
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("message");
                            if (code.equals("200")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                String name;
                                String version;
                                JSONObject itemObject;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    itemObject = (JSONObject) jsonArray.get(i);
                                    name = itemObject.getString("name");
                                    if (name.equals("智联行车DVR")) {
                                        //版本现在新的版本了。  才可以更新，
                                        version = itemObject.getString("app_version");
                                        if (!version.equals(packageInfo.versionName)) {
                                            Intent intent = new Intent(DVRActivity.this, Upgrade2.class);
                                            startActivity(intent);
                                            return;
                                        }
                                    }
                                }
                            } else {
                                // Any code other than "200" shows the server's "message" as a
                                // toast.
                                Toast.makeText(DVRActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        //设置超时时间10s，不重试
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        // The request goes on the shared Volley queue held by VLCApplication. Volley delivers the
        // listeners on the main thread, so startActivity and Toast can be called there directly.
        VLCApplication.queue.add(stringRequest);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        // Both camera tabs open AddDeviceActivity. They differ only in the "NowDvrType" value
        // stored first: 0 for dash cam and 1 for DVR.
        int id = v.getId();
        if (id == R.id.txt_dash_cam) {
            toAddDevice();
        } else if (id == R.id.txt_album) {
            toLocal();
        } else if (id == R.id.txt_me) {
            toMe();
        } else if (id == R.id.txt_dvr_cam) {
            toDvrDevice();
        }
    }

    private void toDvrDevice() {
        // Stored before the permission check, so the type changes even if the user then declines.
        PreferenceUtil.commitInt("NowDvrType", 1);
        if (EasyPermissions.hasPermissions(this, permsAllApp)) {
            if (!left) {
                left = true;
                Intent openCameraIntent = new Intent(this, AddDeviceActivity.class);
                openCameraIntent.putExtra("recOrPhoto", "video");
                startActivityForResult(openCameraIntent, REQUEST_CODE_ADD);
            }
        } else {
            // showTipDialog must run first because it creates `dialog`. Confirm dismisses the
            // dialog and requests the permissions again with REQUEST_CODE_PERMISSION. Cancel only
            // dismisses it.
            showTipDialog(getString(R.string.dialog_before_run_message));
            dialog.setOnBtnClickL(
                    new OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            dialog.dismiss();
                            EasyPermissions.requestPermissions(DVRActivity.this, getString(R.string.dialog_before_run_message), REQUEST_CODE_PERMISSION, permsAllApp);
                        }
                    },
                    new OnBtnClickL() {

                        @Override
                        public void onBtnClick() {
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CCLog.e(TAG, "onActivityResult requestCode:" + requestCode);
        // Cleared for every returning request, so the next tap can navigate again.
        left = false;
        if (requestCode == REQUEST_CODE_ME) {
            // MeActivity reports its choice through resultCode by reusing the request-code
            // constants. A result of 1 is only logged, and 2 opens the album.
            if (resultCode == REQUEST_CODE_ADD) {
                CCLog.e("add device");
            } else if (resultCode == REQUEST_CODE_LOCAL) {
                toLocal();
            }
        } else if (requestCode == REQUEST_CODE_ADD) {
            // The getWifiSsid() result picks the branch: 0 runs checkSN, and any other value
            // disables the saved device network.
            if (VLCApplication.getWifiSsid() == 0) {
                checkSN();
            } else {
                disableDeviceWifi();
            }
        } else if (requestCode == REQUEST_CODE_PERMISSION) {
            // Runs only when a result arrives with request code 11. It opens AddDeviceActivity
            // without checking permissions again.
            left = true;
            Intent openCameraIntent = new Intent(this, AddDeviceActivity.class);
            openCameraIntent.putExtra("recOrPhoto", "video");
            startActivityForResult(openCameraIntent, REQUEST_CODE_ADD);
        }
    }

    /**
     *  * 请求权限的回调，交给 EasyPermissions 处理
     *  * @param requestCode  请求代码
     *  * @param permissions 请求的权限
     *  * @param grantResults 请求的结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CCLog.i(TAG, "onRequestPermissionsResult");
        // Passes the results to EasyPermissions, which dispatches them to callbacks on the object
        // given as the last argument.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onBackPressed() {
        // Ends the whole process instead of finishing the activity.
        System.exit(0);// 执行退出
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered and its field cleared, so a repeat call skips it.
        if (mHomeKeyReceiver != null) {
            this.unregisterReceiver(mHomeKeyReceiver);
            mHomeKeyReceiver = null;
        }

        if (mReceiver != null) {
            this.unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        if (mConnectionReceiver != null) {
            this.unregisterReceiver(mConnectionReceiver);
            mConnectionReceiver = null;
        }
    }

    /**
     * The connection receiver is created and registered only on the first call, and later calls
     * reuse it. Its hasChecked state is reset every time. If the active network is mobile data,
     * the receiver checks the SN with the server. Any other state, such as Wi-Fi, no network or an
     * unavailable network, leads to disableDeviceWifi.
     */
    private void checkSN() {
        CCLog.i(TAG, "checkSN");
        if (mConnectionReceiver == null) {
            mConnectionReceiver = new ConnectionChangeReceiver(this);
            // 动态注册广播接收者
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            if (Build.VERSION.SDK_INT >= 26) {
                ReceiverRegistrar.registerReceiver(this, mConnectionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            } else {
                this.registerReceiver(mConnectionReceiver, filter);
            }
        }
        mConnectionReceiver.hasChecked(false);
        // getActiveNetworkInfo returns null when no network is active. The null check lets that
        // case fall through to disableDeviceWifi.
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            Log.i(TAG, "1. networkInfo.isAvailable");
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // 移动数据网络
                Log.i(TAG, "2. 4G checkSNWithServer");
                mConnectionReceiver.checkSNWithServer();
                return;
            }
        }
        Log.i(TAG, "3. disableDeviceWifi");
        disableDeviceWifi();
    }

    // 断开已保存的设备 WiFi（带引号或不带引号的 SSID 都匹配）
    private void disableDeviceWifi() {
        // The stored SSID is matched either exactly or after wrapping the configured SSID in
        // double quotes. For example, a stored "\"DVR\"" matches a configuration whose SSID is
        // DVR. Only the first match is disabled. A null list of configured networks is skipped.
        String devWifi = preferences.getString("ssid", "");
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> networks = wm.getConfiguredNetworks();
        if (networks != null) {
            for (WifiConfiguration conf : networks) {
                CCLog.i("MainActivity disableNetwork    conf=" + conf.SSID + "====devWifi=" + devWifi);
                if (devWifi.equals(conf.SSID) ||
                        devWifi.equals("\"" + conf.SSID + "\"")) {
                    CCLog.i("MainActivity disableNetwork");
                    wm.disableNetwork(conf.networkId);
                    // The explicit disconnect is issued only on API levels above 23.
                    if (Build.VERSION.SDK_INT > 23) {
                        wm.disconnect();
                    }
                    break;
                }
            }
        }
    }

    private void toAddDevice() {
        // The same flow as toDvrDevice, except that "NowDvrType" is set to 0.
        PreferenceUtil.commitInt("NowDvrType", 0);
        if (EasyPermissions.hasPermissions(this, permsAllApp)) {
            if (!left) {
                left = true;
                Intent openCameraIntent = new Intent(this, AddDeviceActivity.class);
                openCameraIntent.putExtra("recOrPhoto", "video");
                startActivityForResult(openCameraIntent, REQUEST_CODE_ADD);
            }
        } else {
            showTipDialog(getString(R.string.dialog_before_run_message));
            dialog.setOnBtnClickL(
                    new OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            dialog.dismiss();
                            EasyPermissions.requestPermissions(DVRActivity.this, getString(R.string.dialog_before_run_message), REQUEST_CODE_PERMISSION, permsAllApp);
                        }
                    },
                    new OnBtnClickL() {

                        @Override
                        public void onBtnClick() {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Builds and shows a dialog with two buttons, taking 85% of the screen width. It is kept in
     * `dialog` so callers can attach button listeners after it is shown.
     */
    private void showTipDialog(String mess) {
        dialog = new NormalDialog(DVRActivity.this);
        dialog.title(getString(R.string.tip));//
        dialog.isTitleShow(true)//
                .cornerRadius(5)//
                .content(mess)//
                .contentGravity(Gravity.CENTER)
                .btnTextSize(15.5f, 15.5f)//
                .widthScale(0.85f)//
                .btnText(mStringBts)
                .show();
        // Touching outside does not close it, so the user has to pick one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Opens the album only when the permissions are granted and no other screen launch is pending.
     * Otherwise it offers the same permission dialog as the camera tabs.
     */
    private void toLocal() {
        if (EasyPermissions.hasPermissions(this, permsAllApp)) {
            if (!left) {
                left = true;
                Intent localIntent = new Intent(this, LocalActivity.class);
                startActivityForResult(localIntent, REQUEST_CODE_LOCAL);
            }
        } else {
            showTipDialog(getString(R.string.dialog_before_run_message));
            dialog.setOnBtnClickL(
                    new OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            dialog.dismiss();
                            EasyPermissions.requestPermissions(DVRActivity.this, getString(R.string.dialog_before_run_message), REQUEST_CODE_PERMISSION, permsAllApp);
                        }
                    },
                    new OnBtnClickL() {

                        @Override
                        public void onBtnClick() {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * No permission check is made. Only the `left` flag guards against a double launch.
     */
    private void toMe() {
        if (!left) {
            left = true;
            Intent meIntent = new Intent(this, MeActivity.class);
            startActivityForResult(meIntent, REQUEST_CODE_ME);
        }
    }
}
