/*
 * Checks the add-device screen's probe of the camera for both camera types. While the probe runs,
 * the button shows the verifying text and is disabled; a reply makes the screen open
 * RecVideoPlayer in video mode and finish, and it also records whether the device name is SQ82S.
 * With no camera, the button is enabled again with a prompt and opens the system Wi-Fi picker, and
 * a pause and resume starts the probe again.
 */
package com.alririx.WRSGM.ccadk.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.alririx.WRSGM.AppTestCase;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.alririx.WRSGM.module.recording.ui.RecVideoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.CameraStandIn;

public class AddDeviceActivityTest extends AppTestCase {

    /** Shows "verifying" while it probes, then opens the live view in video mode and closes. */
    private static void connects(int type) {
        useCamera(type);
        AddDeviceActivity screen = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        TextView connect = screen.findViewById(R.id.connect);
        // Type 0 gets the liveview_title2 heading, and any other type gets liveview_title.
        assertEquals(screen.getString(type == 0 ? R.string.liveview_title2 : R.string.liveview_title),
                ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        // assertApart checks the back button against the title.
        assertApart(screen.findViewById(R.id.left_btn), screen.findViewById(R.id.toolbar_title));
        assertEquals(screen.getString(R.string.device_verifying), connect.getText().toString());
        assertFalse(connect.isEnabled());
        // Finishing marks the end of a successful probe, so the started intent is read only after
        // it.
        waitFor("the camera's answer", screen::isFinishing);
        Intent live = shadowOf(screen).getNextStartedActivity();
        assertEquals(RecVideoPlayer.class.getName(), live.getComponent().getClassName());
        assertEquals("video", live.getStringExtra("recOrPhoto"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void connectsToTheDashCamAndNotesWhetherItIsAnSQ82S() {
        camera.setDeviceName("SQ82S");
        connects(0);
        // The default given is the opposite of the expected value, so a missing key fails as well,
        // here and below.
        assertTrue(PreferenceUtil.getBoolean("SQ82S", false));
        camera.setDeviceName("DVR");
        connects(0);
        assertFalse(PreferenceUtil.getBoolean("SQ82S", true));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void connectsToTheDvr() {
        connects(1);
    }

    @Test
    public void withoutACameraTheButtonOpensTheWifiPickerAndAResumeProbesAgain() {
        // With the camera stopped, each probe fails.
        CameraStandIn.stop();
        ActivityController<AddDeviceActivity> controller = null;
        TextView connect = null;
        // Both types are probed; the controller and button of the last one, type 1, are the ones
        // used below.
        for (int type : new int[] {0, 1}) {
            useCamera(type);
            controller = Robolectric.buildActivity(AddDeviceActivity.class).setup();
            TextView button = connect = controller.get().findViewById(R.id.connect);
            waitFor("the failed probe", button::isEnabled);
            assertEquals(controller.get().getString(R.string.guide_text_determine), button.getText().toString());
        }
        AddDeviceActivity screen = controller.get();
        // checkedPerformClick fails unless the button is visible and enabled, so it also checks
        // that the failed probe enabled it again.
        shadowOf(connect).checkedPerformClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, picker.getAction());
        assertTrue(picker.getBooleanExtra("wifi_enable_next_on_connect", false));

        CameraStandIn.start();
        // Pausing and resuming starts a fresh probe, which disables the button again at once.
        controller.pause().resume();
        assertFalse(connect.isEnabled());
        waitFor("the camera's answer", screen::isFinishing);
        assertEquals(RecVideoPlayer.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
