package com.alririx.WRSGM;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;


import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.videolan.libvlc.VLCApplication;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/** Base of the home, Me and connection tests: the phone's network and permissions, the app's timers. */
public abstract class HomeTestCase extends AppTestCase {
    protected Application app;

    @Before
    public void application() {
        app = RuntimeEnvironment.getApplication();
    }

    /** What home asks for on SDK 35. */
    protected static final String[] PERMS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};

    protected void grantPermissions() {
        shadowOf(app).grantPermissions(PERMS);
    }

    protected SharedPreferences myPref() {
        return app.getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    protected WifiManager wifi() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    /** A connected network of the type (ConnectivityManager.TYPE_*) becomes the active one. */
    protected void activeNetwork(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Puts the phone on the Wi-Fi network, which becomes the active network. */
    protected void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi()).setConnectionInfo(info);
        activeNetwork(ConnectivityManager.TYPE_WIFI);
    }

    /** Saves a network on the phone, enabled; returns its id. */
    protected int saveNetwork(String ssid) {
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = ssid;
        int id = wifi().addNetwork(conf);
        wifi().enableNetwork(id, false);
        return id;
    }

    /** The task VLCApplication's timer of that name waits to run, or null. */
    protected TimerTask pendingTask(String timerName) throws Exception {
        Timer timer = (Timer) field(VLCApplication.class, timerName).get(app);
        if (timer == null) return null;
        // java.util keeps Timer's queue closed to reflection; Unsafe reads it.
        Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        sun.misc.Unsafe u = (sun.misc.Unsafe) f.get(null);
        Object queue = u.getObject(timer, u.objectFieldOffset(Timer.class.getDeclaredField("queue")));
        if (u.getInt(queue, u.objectFieldOffset(queue.getClass().getDeclaredField("size"))) == 0) return null;
        return ((TimerTask[]) u.getObject(queue, u.objectFieldOffset(queue.getClass().getDeclaredField("queue"))))[1];
    }

    /** The next screen the activity (null: the app) opened, past permission requests. */
    protected Intent next(Activity activity) {
        Intent i;
        do {
            i = activity != null ? shadowOf(activity).getNextStartedActivity() : shadowOf(app).getNextStartedActivity();
        } while (i != null && PERMISSIONS.equals(i.getAction()));
        return i;
    }

    protected static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    protected static String screenOf(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
