/*
 * Exercises the licence check that home runs for a device not yet marked legal, using the camera's
 * record of refused tunnels to see when the licence server was contacted. On mobile data the test
 * waits for the check's background thread to end, then checks that the stored refusal is kept
 * quietly, with no dialog and home still open, and that the check repeats on a connectivity
 * broadcast. On Wi-Fi the saved device network is disabled and no check is made until a
 * state-change broadcast reports the phone connected.
 */
package com.alririx.WRSGM;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.alririx.WRSGM.CCkit.callback.ConnectionChangeReceiver;
import com.alririx.WRSGM.ccadk.dvr.DVRActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

public class LicenceTest extends HomeTestCase {

    /**
     * Counts the refused tunnels whose target starts with the licence host, so each attempt to
     * reach the licence server adds one.
     */
    private long licenceAsked() {
        return camera.refusedTunnels().stream().filter(t -> t.startsWith("license.example:")).count();
    }

    @Test
    public void onMobileDataTheRefusedCheckStaysInForce() throws Exception {
        // A device found illegal before; Robolectric's active network is mobile data.
        myPref().edit().putBoolean("legal", false).putString("sn", "SN0001").putString("macAddr", "00:11:22:33:44:55").commit();
        DVRActivity home = Robolectric.buildActivity(DVRActivity.class).setup().get();

        waitFor("the licence server to be asked", () -> licenceAsked() > 0);
        // Joins, for up to 10 seconds each, every live thread whose stack runs through
        // ConnectionChangeReceiver, so the preference checks below see the finished check and do
        // not race it.
        for (Thread t : Thread.getAllStackTraces().keySet()) { // the check's thread ends
            if (Arrays.toString(t.getStackTrace()).contains(ConnectionChangeReceiver.class.getName())) t.join(10_000);
        }
        // Runs what the check posted to the main thread before its results are read.
        shadowOf(getMainLooper()).idle();
        assertFalse(myPref().getBoolean("legal", true));
        assertTrue(myPref().getBoolean("preLegal", false));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(home.isFinishing());

        // Still unchecked, it asks again when the network changes.
        long asked = licenceAsked();
        // The broadcast reaches the receiver again; the count must grow past the value taken just
        // before, not merely be positive.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the licence server to be asked again", () -> licenceAsked() > asked);
    }

    @Test
    public void onWifiItDropsTheDeviceNetworkAndAsksOnAnotherWifi() {
        // The stored ssid carries the same quotes as the saved network below, so home can match
        // the two.
        myPref().edit().putBoolean("legal", false).putString("ssid", "\"CAR-DVR-5678\"").commit();
        int camNet = saveNetwork("\"CAR-DVR-5678\"");
        int homeNet = saveNetwork("\"Home\"");
        joinWifi("Home");
        Robolectric.buildActivity(DVRActivity.class).setup();
        // Home disables the saved network named by the stored ssid, leaves the current one
        // enabled, and does not ask the licence server yet.
        assertFalse(shadowOf(wifi()).isNetworkEnabled(camNet));
        assertTrue(shadowOf(wifi()).isNetworkEnabled(homeNet));
        assertEquals(0, licenceAsked());

        // A CONNECTED Wi-Fi state broadcast carrying the current connection info is what starts
        // the check here.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
                .putExtra(WifiManager.EXTRA_WIFI_INFO, wifi().getConnectionInfo()));
        waitFor("the licence server to be asked", () -> licenceAsked() > 0);
    }
}
