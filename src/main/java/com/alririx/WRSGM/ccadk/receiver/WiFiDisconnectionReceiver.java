/*
 * Listens for three system broadcasts and calls CCKit's connectionAbort when the phone's link to
 * the device network seems lost. That happens when Wi-Fi is switched off, when Wi-Fi connects to a
 * network whose quoted SSID differs from the one saved under "ssid" in the "myPref" preferences,
 * or when mobile data becomes the active connected network. onReceive gets the SSID from
 * DeviceUtil and falls back to getSSIDByNetWorkId on API 28. Two static helpers read the SSID
 * through different platform calls depending on API level.
 */
package com.alririx.WRSGM.ccadk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import com.alririx.WRSGM.CCkit.cckit.CCKit;
import com.alririx.WRSGM.common.utils.DeviceUtil;

import java.util.List;

public class WiFiDisconnectionReceiver extends BroadcastReceiver {

    /**
     * Tag shared by every log line of this receiver.
     */
    private final String TAG = "WiFiReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // A missing extra reads as 0, which is WIFI_STATE_DISABLING, not DISABLED, so it never
            // triggers an abort.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            Log.e(TAG, "WIFI_STATE_CHANGED_ACTION wifiState:" + wifiState);
            // Only the fully disabled state aborts; disabling, enabling and enabled are logged and
            // ignored.
            if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                CCKit.getInstance().connectionAbort();
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                // Only CONNECTED counts; connecting, disconnecting and other states fall through
                // without an abort.
                boolean isConnected = state == NetworkInfo.State.CONNECTED;
                Log.e(TAG, "NETWORK_STATE_CHANGED_ACTION isConnected:" + isConnected);
                if (isConnected) {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    SharedPreferences sharedPreferences = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
                    // The saved value is compared in its quoted form, and null is returned when
                    // nothing has been saved.
                    String devWifi = sharedPreferences.getString("ssid", null);
                    String ssid = DeviceUtil.INSTANCE.getWIFISSID(context);
                    // On API 28 only, a reported SSID that is the tail of the placeholder string
                    // is replaced by the SSID of the configured network matching the current
                    // network id.
                    if ("<unknown ssid>".endsWith(ssid) && Build.VERSION.SDK_INT == 28) {
                        ssid = getSSIDByNetWorkId(context);
                    }
                    Log.e(TAG, "NETWORK_STATE_CHANGED_ACTION ssid:" + (wifiInfo != null ? wifiInfo.getSSID() : null) + ", devWifi:" + devWifi);

                    if (wifiInfo != null) {
                        // The SSID is wrapped in quotes before the comparison, so for a network
                        // CAM the saved value must be "\"CAM\"". A null saved value never equals
                        // this, so connecting to any network then aborts.
                        if(!("\"" + ssid + "\"").equals(devWifi)) {
                            CCKit.getInstance().connectionAbort();
                        }
                    }
                }
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Reads the active network at the moment the broadcast is handled, not the network
            // that is named in the intent.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                if (info.isConnected()) {
                    // A Wi-Fi connection is only logged, because the SSID check above handles it,
                    // while connected mobile data aborts the device connection.
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        Log.e(TAG, "CONNECTIVITY_ACTION 当前WiFi连接可用 ");
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        CCKit.getInstance().connectionAbort();
                        Log.e(TAG, "CONNECTIVITY_ACTION 当前移动网络连接可用");
                    }
                } else {
                    Log.e(TAG, "CONNECTIVITY_ACTION 当前没有网络连接");
                }
                // Logs the full state of the active network after either branch.
                Log.e(TAG, "action:" + intent.getAction() + ", Type:" + info.getTypeName() + ", State:" + info.getState() + ", DetailedState:" + info.getDetailedState().name() + ", TypeName:" + info.getTypeName() + ", SubtypeName:" + info.getSubtypeName() + ", ExtraInfo:" + info.getExtraInfo());
            } else {
                Log.e(TAG, "当前没有网络连接，请确保你已经打开网络");
            }
        }
    }

    /**
     * On API 26 and below or API 28, the SSID comes from the current connection info. On API 27 it
     * comes from the active network's extra info, and on every other level the method returns ""
     * because ssid stays null.
     */
    public static String getWIFISSID(Context context) {
        String ssid = null;
        // API 26 and below, or API 28: read the SSID from the WifiManager
        if (Build.VERSION.SDK_INT <= 26 || Build.VERSION.SDK_INT == 28) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo currentCon = wifiManager.getConnectionInfo();
            // Quotes are stripped, so the result is the bare SSID without the quoted form used in
            // the saved preference.
            ssid = currentCon.getSSID().replace("\"", "");
        } else if (Build.VERSION.SDK_INT == 27) {
            // API 27: read the SSID from the active network's extra info
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.getExtraInfo() != null) {
                String extraInfo = networkInfo.getExtraInfo();
                ssid = extraInfo.replace("\"", "");
            }
        }
        // Null becomes "", so callers always get a string.
        return ssid == null ? "" : ssid;
    }

    /**
     * Finds the configured network whose id matches the current connection and returns its SSID
     * without quotes. It returns "" when the manager is missing or when no configured network
     * matches.
     */
    public static String getSSIDByNetWorkId(Context context) {
        String ssid = "";
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return ssid;
        }

        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        // This id ties the live connection to an entry in the list of saved configurations.
        int networkId = connectionInfo.getNetworkId();

        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();

        // The first configuration with the same id wins, and the loop stops there.
        for (WifiConfiguration wifiConfiguration : configuredNetworks) {

            if (wifiConfiguration.networkId == networkId) {
                ssid = wifiConfiguration.SSID;
                break;
            }

        }

        // Saved configurations keep the SSID in quotes, so they are removed to match the bare
        // form.
        if (ssid.contains("\"")) {
            ssid = ssid.replace("\"", "");
        }

        return ssid;
    }

}
