/*
 * Tests HomeActivity, based on OlderAppTestCase, against the test camera. Each flow taps an entry
 * or button, waits for the toast that reports success or failure, and checks the camera's state,
 * the audio and automatic_rec preferences, and the screen that opened. openSynced waits for the
 * time-sync toast that follows setup, so later steps begin after that exchange. entry taps a home
 * entry, waits for an activity start, checks that no dialog is left, and returns the intent. The
 * cases cover a camera that answers, one that is not running, and one that answers outside its
 * protocol.
 */
package com.alririx.WRSGM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.alririx.WRSGM.module.files_manager.FilesManager;
import com.alririx.WRSGM.module.recording.ui.RecVideoPlayer;
import com.alririx.WRSGM.module.setting.RecSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalDateTime;

import standin.CameraStandIn;

public class HomeActivityTest extends OlderAppTestCase {

    /** Home, once its time sync is done. */
    private static ActivityController<HomeActivity> openSynced() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        waitForToast(R.string.synchronizationTimeSuccess);
        return home;
    }

    private static Intent entry(HomeActivity home, int textId) {
        tap(home, textId);
        // peek leaves the intent queued, so the get below still returns it.
        waitFor("screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertFalse(anyDialogShowing());
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void wifiTipOpensPickerAndTheReturnOnCameraWifiSyncsTime() {
        onWifi("Home");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Off the camera's network, setup shows the noDvrWifi tip, and confirming it opens the
        // system Wi-Fi picker.
        answer(R.string.noDvrWifi, R.string.queding);
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(home.get()).getNextStartedActivity().getAction());

        onWifi("ACV_DVR_0001");
        // Pause and then resume stand for coming back from the picker; on the camera's Wi-Fi the
        // resume reports wifiSuccess and sets the camera's clock.
        home.pause().resume();
        assertToast(R.string.wifiSuccess);
        waitForToast(R.string.synchronizationTimeSuccess);
        // abs() lets the camera's clock be up to 5 seconds ahead of or behind the phone's.
        assertTrue(Duration.between(camera.getDateTime(), LocalDateTime.now()).abs().getSeconds() < 5);
        assertFalse(anyDialogShowing());
    }

    @Test
    public void audioTurnsOffAndOnOnTheCamera() {
        HomeActivity home = openSynced().get();
        // The two views swap: tapping daza_voice_open turns audio off and shows daza_voice_close,
        // and tapping that turns audio back on.
        View on = home.findViewById(R.id.daza_voice_open), off = home.findViewById(R.id.daza_voice_close);
        on.performClick();
        waitForToast(R.string.vioceCloseSuccess);
        assertFalse(camera.isAudioOn());
        // Each default passed to getString is the opposite of the expected value, so a missing key
        // fails.
        assertEquals("off", PreferenceUtil.getString("audio", "on"));
        assertEquals(View.VISIBLE, off.getVisibility());

        off.performClick();
        waitForToast(R.string.vioceOpenSuccess);
        assertTrue(camera.isAudioOn());
        assertEquals("on", PreferenceUtil.getString("audio", "off"));
        assertEquals(View.VISIBLE, on.getVisibility());
        assertEquals(View.GONE, off.getVisibility());
    }

    @Test
    public void filesEntryStopsRecordingAndTheReturnOffersToRestartIt() {
        ActivityController<HomeActivity> home = openSynced();
        camera.insertCard();
        assertEquals(FilesManager.class.getName(), entry(home.get(), R.string.files).getComponent().getClassName());
        // Opening the files manager stops recording on the camera and saves automatic_rec as 0,
        // checked with a default of 1.
        assertFalse(camera.isRecording());
        assertEquals(0, PreferenceUtil.getInt("automatic_rec", 1));

        home.pause().resume();
        // On return home asks isRecTip; confirming it starts recording in video mode and sets
        // automatic_rec back to 1.
        answer(R.string.isRecTip, R.string.queding);
        waitForToast(R.string.startRecSuccess);
        assertTrue(camera.isVideoMode() && camera.isRecording());
        assertEquals(1, PreferenceUtil.getInt("automatic_rec", 0));
        assertFalse(anyDialogShowing());
        // With automatic_rec at 1, a second return asks nothing.
        home.pause().resume();
        assertFalse(anyDialogShowing());
    }

    @Test
    public void entriesCheckTheCardThenOpenTheirScreens() {
        HomeActivity home = openSynced().get();
        camera.insertCard();
        // The live entry opens RecVideoPlayer with recOrPhoto set to video and the camera
        // recording; the photo entry passes photo and leaves the camera out of video mode and not
        // recording.
        Intent live = entry(home, R.string.daza_rec);
        assertEquals(RecVideoPlayer.class.getName(), live.getComponent().getClassName());
        assertEquals("video", live.getStringExtra("recOrPhoto"));
        assertTrue(camera.isRecording());

        Intent photo = entry(home, R.string.daza_photo);
        assertEquals("photo", photo.getStringExtra("recOrPhoto"));
        assertFalse(camera.isRecording() || camera.isVideoMode());
        assertEquals(RecSetting.class.getName(), entry(home, R.string.daza_setting).getComponent().getClassName());

        camera.removeCard();
        // With the card gone, the entry stops at the noSDCard toast and opens nothing.
        tap(home, R.string.daza_rec);
        waitForToast(R.string.noSDCard);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(anyDialogShowing());
    }

    @Test
    public void withoutTheCameraEachStepSaysItFailed() {
        // With the camera stopped, every request fails: the sync, the audio switch and the card
        // check each show their failure toast, and the audio preference stays on.
        CameraStandIn.stop();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitForToast(R.string.synchronizationTimeFail);
        home.findViewById(R.id.daza_voice_open).performClick();
        waitForToast(R.string.vioceCloseFail);
        assertEquals("on", PreferenceUtil.getString("audio", "on"));
        tap(home, R.string.files);
        waitForToast(R.string.noSDCard);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(anyDialogShowing());
    }

    @Test
    public void repliesOutsideTheProtocolEndEachStepWithItsFailure() {
        // Each command gets a reply with no Value, and each step then ends with its failure toast
        // and no dialog.
        camera.answerCommandsWith("<Function></Function>");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        waitForToast(R.string.synchronizationTimeFail);
        assertFalse(anyDialogShowing());
        home.findViewById(R.id.daza_voice_open).performClick();
        waitForToast(R.string.vioceCloseFail);
        assertFalse(anyDialogShowing());
        // With audio saved as off, the same button tries to turn audio on, which covers the
        // open-failure toast as well.
        PreferenceUtil.commitString("audio", "off");
        home.findViewById(R.id.daza_voice_open).performClick();
        waitForToast(R.string.vioceOpenFail);
        assertFalse(anyDialogShowing());
        tap(home, R.string.files);
        waitForToast(R.string.noSDCard);
        assertFalse(anyDialogShowing());

        camera.answerCommandsWith("<Function><Value>1</Value></Function>"); // a card, but no Status
        tap(home, R.string.files);
        // With a card reported but no Status, the files entry fails with inPageFail instead of
        // noSDCard.
        waitForToast(R.string.inPageFail);
        assertFalse(anyDialogShowing());
        // automatic_rec at 0 makes the return ask isRecTip again, and confirming now ends at
        // startRecFail.
        PreferenceUtil.commitInt("automatic_rec", 0);
        controller.pause().resume();
        answer(R.string.isRecTip, R.string.queding);
        waitForToast(R.string.startRecFail);
        assertFalse(anyDialogShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void doubleBackEndsTheApp() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first back press only shows the press-again toast; the second ends the app, and
        // exitStatus returns status 1.
        home.onBackPressed();
        assertToast(R.string.zaiantuichu);
        assertEquals(1, exitStatus(home::onBackPressed));
    }
}
