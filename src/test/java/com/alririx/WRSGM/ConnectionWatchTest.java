/*
 * Checks how the app watches its link to the camera and what the lost-connection alerts do. Tests
 * drive it through VLCApplication's connectTimer task, Wi-Fi and connectivity broadcasts, the
 * close-system-dialogs broadcast, and direct calls to AppStatusTracker and CCKit. Each case checks
 * which alert text shows, how many alerts have been shown, and which activities finish or open
 * when the single button is pressed. send delivers a broadcast and then drains the main looper, so
 * the receivers have run before the next assertion.
 */
package com.alririx.WRSGM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.alririx.WRSGM.CCkit.callback.AppStatusTracker;
import com.alririx.WRSGM.CCkit.cckit.CCKit;
import com.alririx.WRSGM.ccadk.dvr.AddDeviceActivity;
import com.alririx.WRSGM.ccadk.dvr.DVRActivity;
import com.alririx.WRSGM.module.recording.ui.RecVideoPlayer;
import com.alririx.WRSGM.module.setting.ModifyPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.TimerTask;

public class ConnectionWatchTest extends HomeTestCase {

    /**
     * Text of the alert's content view, which every alert checked here uses.
     */
    private static String message(Dialog d) {
        return ((TextView) d.findViewById(R.id.txt_content)).getText().toString();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leavingTheCameraWifiAlertsOnceAndItsButtonGoesHome() throws Exception {
        joinWifi("CAR-DVR-5678");
        DVRActivity home = Robolectric.buildActivity(DVRActivity.class).setup().get();
        // The connectTimer task is run by hand instead of by the timer, so the number of checks is
        // exact.
        TimerTask tick = pendingTask("connectTimer");
        tick.run();
        // On the camera's Wi-Fi a check raises nothing.
        assertNull(ShadowDialog.getLatestDialog());

        joinWifi("Home");
        tick.run();
        // Two checks after leaving the camera's network still give one shown dialog, so a second
        // check while the alert is up does not add another.
        tick.run();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(home.getString(R.string.lost_connection), message(alert));

        alert.findViewById(R.id.btn_single).performClick();
        assertFalse(alert.isShowing());
        // The button starts home from the application, so next(null) finds it, with
        // FLAG_ACTIVITY_NEW_TASK set.
        Intent back = next(null);
        assertEquals(DVRActivity.class.getName(), screenOf(back));
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void wifiBroadcastsAbortTheLinkOnceAndTheAlertGoesBackHome() {
        useCamera(0);
        DVRActivity home = Robolectric.buildActivity(DVRActivity.class).setup().get();
        Activity screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();

        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // Wi-Fi being enabled is not a loss, so no alert shows.
        assertNull(ShadowDialog.getLatestDialog());
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // mobile data now carries the phone
        // Disabled Wi-Fi followed by a connectivity change raises one alert, carrying the second
        // lost-connection text.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.lost_connection2), message(alert));

        alert.findViewById(R.id.btn_single).performClick();
        // The button finishes the page opened above home, and home itself stays.
        assertTrue(screen.isFinishing());
        assertFalse(home.isFinishing());

        // Answered, the alert comes again at the next loss.
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theReachedCameraIsKeptSoRejoiningItsWifiIsQuietAndLeavingItAlerts() {
        useCamera(1);
        joinWifi("CAR-DVR-5678");
        Robolectric.buildActivity(DVRActivity.class).setup();
        AddDeviceActivity probe = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        // AddDeviceActivity finishes on its own once the camera answers, which is the point where
        // the camera it reached is kept.
        waitFor("the camera's answer", probe::isFinishing);
        // A connected Wi-Fi network-state broadcast is sent twice, first while on the camera's
        // Wi-Fi and then after moving to another network; only the second raises the alert.
        Intent joined = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        send(joined);
        assertNull(ShadowDialog.getLatestDialog());

        // next(probe) is the intent AddDeviceActivity started, used to open the live view on top
        // so the alert is checked during a camera screen; it is destroyed at the end.
        ActivityController<RecVideoPlayer> live = Robolectric.buildActivity(RecVideoPlayer.class, next(probe)).setup();
        joinWifi("Home");
        send(joined);
        assertEquals(probe.getString(R.string.lost_connection), message(ShadowDialog.getLatestDialog()));
        live.destroy();
    }

    @Test
    public void homeKeyOnACameraScreenLeavesTheCameraAndGoesHome() {
        joinWifi("CAR-DVR-5678");
        // The ssid saved in myPref is quoted, in the same form as the SSID of the network saved on
        // the phone below.
        myPref().edit().putString("ssid", "\"CAR-DVR-5678\"").commit();
        int camNet = saveNetwork("\"CAR-DVR-5678\"");
        DVRActivity home = Robolectric.buildActivity(DVRActivity.class).setup().get();
        Activity screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();

        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        // The recentapps reason leaves the page open; only the homekey reason closes it.
        assertFalse(screen.isFinishing());

        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertTrue(screen.isFinishing());
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.lost_connection), message(ShadowDialog.getLatestDialog()));
        // The camera is told (cmd 3036); when it has answered, the phone drops its network.
        waitFor("the camera network to be dropped", () -> !shadowOf(wifi()).isNetworkEnabled(camNet));
    }

    @Test
    public void anAlertTheCameraAnswerClosedComesAgainAtTheNextLoss() {
        joinWifi("CAR-DVR-5678");
        myPref().edit().putString("ssid", "\"CAR-DVR-5678\"").commit();
        int camNet = saveNetwork("\"CAR-DVR-5678\"");
        Robolectric.buildActivity(DVRActivity.class).setup();
        Robolectric.buildActivity(ModifyPasswordActivity.class).setup();
        AppStatusTracker.getInstance().handleBackground(); // the home key
        CCKit.getInstance().connectionAbort(); // the link drops before the camera answers (cmd 3036)
        // The alert raised by handleBackground is taken before the wait, so the later assertion
        // checks that same dialog.
        Dialog alert = ShadowDialog.getLatestDialog();
        waitFor("the camera network to be dropped", () -> !shadowOf(wifi()).isNetworkEnabled(camNet));
        // Once the network has been dropped, the alert is closed without its button being pressed.
        assertFalse(alert.isShowing());

        CCKit.getInstance().connectionAbort();
        // A new abort afterwards shows an alert again, so the earlier automatic close does not
        // keep alerts from showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theRestartAlertClosesThePagesAboveHome() {
        DVRActivity home = Robolectric.buildActivity(DVRActivity.class).setup().get();
        Activity screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        // restartDevice shows an alert with the restart text; its button finishes the pages above
        // home, as the lost-connection alert does.
        AppStatusTracker.getInstance().restartDevice();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.restart_device), message(alert));

        alert.findViewById(R.id.btn_single).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(home.isFinishing());
    }
}
