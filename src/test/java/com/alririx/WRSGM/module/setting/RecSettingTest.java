/*
 * Tests RecSetting for camera types 0 and 1, using SettingTestCase's helpers to open the screen,
 * read views and preferences, tap labels, answer dialogs and wait for toasts. Camera state is set
 * before a screen opens, either through the camera object or through setOnCamera(). The tests
 * check that the screen reads that state into its views and preferences. They also check that a
 * switch changes the camera and the stored value, and that a failure or malformed reply leaves
 * both as they were. Confirmed format and factory reset, firmware upload and upgrade, and the ways
 * back to RecVideoPlayer are covered as well. Loops over both types share one camera, so each pass
 * restores what it changed.
 */
package com.alririx.WRSGM.module.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.alririx.WRSGM.R;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.alririx.WRSGM.module.recording.ui.RecVideoPlayer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;

import standin.CameraStandIn;

public class RecSettingTest extends SettingTestCase {

    /** Another client setting the camera (type 1's commands; the stand-in is one camera). */
    private static void setOnCamera(String cmdAndPar) throws IOException {
        // Sends the command to type 1's address and closes the reply without reading it; the type
        // 0 test below uses it as well.
        new URL("http://192.168.1.254/?custom=1&cmd=" + cmdAndPar).openStream().close();
    }

    @Test
    public void showsTheCamerasSettingsOnEveryResume() throws IOException {
        // Both changes are made before the screen opens, so every value below is read from the
        // camera at start.
        camera.setAudio(false);
        setOnCamera("2003&par=0");
        ActivityController<RecSetting> c = settings(1);
        RecSetting s = c.get();

        assertEquals("1920*1080p", text(s, R.id.picture_show));
        assertEquals("1080", pref("picture"));
        assertEquals(s.getString(R.string.close), text(s, R.id.subsection_show));
        assertEquals("0", pref("subsection"));
        assertEquals(s.getString(R.string.zhonglinmin), text(s, R.id.gravity_induction_show));
        assertEquals("mid", pref("gravity"));
        assertFalse(on(s, R.id.audio_btn));
        assertEquals("off", pref("audio"));
        assertFalse(on(s, R.id.hdr_btn));
        assertEquals("off", pref("hdrStatus"));
        assertTrue(on(s, R.id.voice_btn));
        assertEquals("on", pref("voice_btn"));
        // The Dvr_Picture row shows for type 1, while voice_Broadcast stays hidden here and for
        // type 0.
        assertTrue(shown(s, R.id.Dvr_Picture));
        assertFalse(shown(s, R.id.voice_Broadcast));

        camera.setAudio(true);
        // Pausing and resuming makes the screen read the camera again, which the wait sees through
        // the stored preference.
        c.pause().resume();
        waitFor("the read on resume", () -> "on".equals(pref("audio")));
        assertTrue(on(s, R.id.audio_btn));
    }

    @Test
    public void type0ReadsItsOwnCodesAndHidesResolution() throws IOException {
        // All five values go through type 1's address; the assertions below give how type 0's
        // screen reads the same camera state.
        setOnCamera("2002&par=2");
        setOnCamera("2003&par=1");
        setOnCamera("2011&par=3");
        setOnCamera("2004&par=1");
        setOnCamera("8016&par=0");
        RecSetting s = settings(0).get();

        assertEquals("720", pref("picture"));
        assertEquals(s.getString(R.string.oneMinutes), text(s, R.id.subsection_show));
        assertEquals("1", pref("subsection"));
        assertEquals(s.getString(R.string.gaolinmin), text(s, R.id.gravity_induction_show));
        assertEquals("gao", pref("gravity"));
        assertTrue(on(s, R.id.hdr_btn));
        assertEquals("on", pref("hdrStatus"));
        assertFalse(on(s, R.id.voice_btn));
        assertEquals("off", pref("voice_btn"));
        assertTrue(on(s, R.id.audio_btn));
        // Type 0 hides the resolution row and shows the wifi_psw_tip text.
        assertFalse(shown(s, R.id.Dvr_Picture));
        assertFalse(shown(s, R.id.voice_Broadcast));
        assertEquals(s.getString(R.string.wifi_psw_tip), text(s, R.id.wifi_tip));
    }

    private static void toggle(Activity s, int button, int toast) {
        s.findViewById(button).performClick();
        waitForToast(s, toast);
        // The latest dialog must be closed after the toast, so a wait dialog left open after the
        // reply fails the test.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void switchesFollowTheCamera() {
        // Each pair of toggles returns its switch to where it began, so the type 1 pass starts
        // from the state the type 0 pass found.
        for (int type = 0; type <= 1; type++) {
            RecSetting s = settings(type).get();

            toggle(s, R.id.audio_btn, R.string.vioceCloseSuccess);
            assertFalse(camera.isAudioOn());
            assertEquals("off", pref("audio"));
            assertFalse(on(s, R.id.audio_btn));
            toggle(s, R.id.audio_btn, R.string.vioceOpenSuccess);
            assertTrue(camera.isAudioOn());
            assertEquals("on", pref("audio"));
            assertTrue(on(s, R.id.audio_btn));

            toggle(s, R.id.hdr_btn, R.string.hdrOpenSuccess);
            assertTrue(camera.isHdrOn());
            assertEquals("on", pref("hdrStatus"));
            assertTrue(on(s, R.id.hdr_btn));
            toggle(s, R.id.hdr_btn, R.string.hdrCloseSuccess);
            assertFalse(camera.isHdrOn());
            assertEquals("off", pref("hdrStatus"));

            toggle(s, R.id.voice_btn, R.string.speechCloseSuccess);
            assertFalse(camera.isVoiceOn());
            assertEquals("off", pref("voice_btn"));
            assertFalse(on(s, R.id.voice_btn));
            toggle(s, R.id.voice_btn, R.string.speechOpenSuccess);
            assertTrue(camera.isVoiceOn());
            assertEquals("on", pref("voice_btn"));
        }
    }

    @Test
    public void aSwitchStaysWhenTheCameraIsGone() {
        for (int type = 0; type <= 1; type++) {
            RecSetting s = settings(type).get();
            // The camera stops after the screen opens, so every toggle below fails, and the switch
            // and its preference keep their values.
            CameraStandIn.stop();

            toggle(s, R.id.audio_btn, R.string.vioceCloseFail);
            assertEquals("on", pref("audio"));
            assertTrue(on(s, R.id.audio_btn));
            toggle(s, R.id.hdr_btn, R.string.hdrOpenFail);
            assertEquals("off", pref("hdrStatus"));
            assertFalse(on(s, R.id.hdr_btn));
            // A new camera is started and stored in camera, so the next pass talks to a running
            // one.
            camera = CameraStandIn.start();
        }
    }

    private static void confirmFails(RecSetting s, int label, int toast) {
        // Clears earlier toasts, so a toast from a previous step cannot end the wait.
        ShadowToast.reset();
        tap(s, label);
        answer(R.string.queding);
        waitForToast(s, toast);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aMalformedReplyEndsTheWaitWithTheFailure() throws IOException {
        // Set before the loop, matching the speechOpenFail expected from the voice toggle below.
        setOnCamera("8016&par=0");
        for (int type = 0; type <= 1; type++) {
            RecSetting s = settings(type).get();
            // without the Value (type 0) or the Status (type 1) the screen reads
            camera.answerCommandsWith(type == 0 ? "{}" : "<Function></Function>");
            toggle(s, R.id.audio_btn, R.string.vioceCloseFail);
            toggle(s, R.id.hdr_btn, R.string.hdrOpenFail);
            toggle(s, R.id.voice_btn, R.string.speechOpenFail);
            // After the failures, all three switches keep the states they had.
            assertTrue(on(s, R.id.audio_btn));
            assertFalse(on(s, R.id.hdr_btn));
            assertFalse(on(s, R.id.voice_btn));
            confirmFails(s, R.string.restore_setting, R.string.factoryResetFail);
            confirmFails(s, R.string.format_sd_card, R.string.formatSDCardFail);
            // the card check passes, the format's own reply lacks its result
            camera.answerCommandsWith(type == 0 ? "{\"disk_status\":0}" : "<Function><Value>1</Value></Function>");
            confirmFails(s, R.string.format_sd_card, R.string.formatSDCardFail);
            // Null is passed before the next type's screen opens and reads the camera.
            camera.answerCommandsWith(null);
        }
    }

    @Test
    public void pageSizesAndAutomaticSwitchStayOnThePhone() {
        RecSetting s = settings(1).get();
        // By default a fresh screen ticks the 10-video and 20-photo page sizes.
        assertTrue(shown(s, R.id.iv_v10));
        assertTrue(shown(s, R.id.iv_p20));

        s.findViewById(R.id.layout_v20).performClick();
        s.findViewById(R.id.layout_p40).performClick();
        assertTrue(shown(s, R.id.iv_v20));
        assertFalse(shown(s, R.id.iv_v10));
        assertTrue(shown(s, R.id.iv_p40));
        assertFalse(shown(s, R.id.iv_p20));
        // The sizes are stored as ints; the default of 0 makes a missing key fail.
        assertEquals(20, PreferenceUtil.getInt("video_number", 0));
        assertEquals(40, PreferenceUtil.getInt("photo_number", 0));

        // The automatic switch takes effect at once, without waiting on the camera.
        s.findViewById(R.id.auto_btn).performClick();
        assertEquals("off", pref("automatic"));
        assertFalse(on(s, R.id.auto_btn));

        // kept on a later visit, once the camera's state has been read again
        RecSetting again = settings(1).get();
        assertTrue(shown(again, R.id.iv_v20));
        assertTrue(shown(again, R.id.iv_p40));
        assertFalse(on(again, R.id.auto_btn));
        again.findViewById(R.id.auto_btn).performClick();
        assertEquals("on", pref("automatic"));
        assertTrue(on(again, R.id.auto_btn));
    }

    @Test
    public void formatsTheCardAfterTheCheckAndTheConfirm() {
        camera.addClip("20240101120000.MP4", new byte[10]);
        RecSetting s = settings(1).get();

        tap(s, R.string.format_sd_card);
        answer(R.string.quxiao);
        // Cancelling leaves the clip on the card.
        assertEquals(1, camera.listClips().size());

        tap(s, R.string.format_sd_card);
        answer(R.string.queding);
        waitForToast(s, R.string.formatSDCardSuccess);
        assertTrue(camera.listClips().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Without a card, confirming the format ends in formatSDCardFail.
        camera.removeCard();
        tap(s, R.string.format_sd_card);
        answer(R.string.queding);
        waitForToast(s, R.string.formatSDCardFail);
    }

    @Test
    public void type0ReportsTheFormatAfterItsDelay() {
        camera.addClip("20240101_120000_F.MP4", new byte[10]);
        RecSetting s = settings(0).get();

        tap(s, R.string.format_sd_card);
        answer(R.string.queding);
        waitFor("the card formatted", () -> camera.listClips().isEmpty());
        // idle() runs only tasks that are due now, so a success toast posted with a delay is still
        // absent. assertNull then requires that no toast at all has been shown in this test.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        // The delayed toast appears once its time comes.
        waitForToast(s, R.string.formatSDCardSuccess);

        camera.removeCard();
        tap(s, R.string.format_sd_card);
        answer(R.string.queding);
        waitForToast(s, R.string.formatSDCardFail);
    }

    @Test
    public void factoryResetRestoresAndShowsTheDefaults() throws IOException {
        for (int type = 0; type <= 1; type++) {
            camera.setAudio(false);
            // Together with the sound off, this moves the camera away from the defaults, so the
            // reset has something to restore.
            setOnCamera("2011&par=0");
            RecSetting s = settings(type).get();
            assertEquals("close", pref("gravity"));

            tap(s, R.string.restore_setting);
            answer(R.string.queding);
            waitForToast(s, R.string.factoryResetSuccess);
            assertTrue(camera.isAudioOn());
            // After the reset the camera's G-sensor reads 2, shown as zhonglinmin and stored as
            // "mid".
            assertEquals(2, camera.getGSensor());
            assertTrue(on(s, R.id.audio_btn));
            assertEquals("mid", pref("gravity"));
            assertEquals(s.getString(R.string.zhonglinmin), text(s, R.id.gravity_induction_show));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }

        RecSetting s = settings(1).get();
        // The final reset runs with the camera stopped and must report factoryResetFail.
        CameraStandIn.stop();
        tap(s, R.string.restore_setting);
        answer(R.string.queding);
        waitForToast(s, R.string.factoryResetFail);
    }

    @Test
    public void upLoadSendsTheFileToTheCamera() throws IOException {
        byte[] firmware = "firmware image".getBytes();
        // The file is written at the root of external storage before the screen opens. The
        // camera's uploaded copy must match it byte for byte.
        Files.write(new File(Environment.getExternalStorageDirectory(), "FW96655A.bin").toPath(), firmware);
        RecSetting s = settings(1).get();

        tap(s, R.string.firmware_upgrade);
        waitFor("the upload", () -> camera.getUploadedFirmware() != null);
        assertArrayEquals(firmware, Files.readAllBytes(camera.getUploadedFirmware()));
    }

    private static void assertBackToLiveView(RecSetting s) {
        // The live view reopens in video mode, and the settings screen finishes.
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(RecVideoPlayer.class.getName(), next.getComponent().getClassName());
        assertEquals("video", next.getStringExtra("recOrPhoto"));
        assertTrue(s.isFinishing());
    }

    @Test
    public void upgradeUpdatesTheCameraThenSettingsReturnToTheLiveView() throws IOException {
        RecSetting s = settings(1).get();
        byte[] firmware = "new firmware".getBytes();
        // Files.write does not create the DVRbin folder, so the folder must already exist. The
        // upgrade screen then lists the file by name.
        Files.write(new File(Environment.getExternalStorageDirectory(), "DVRbin/FW_V2.bin").toPath(), firmware);
        UpgradeActivity up = open(s, R.string.txt_ota_update, UpgradeActivity.class);
        assertEquals("FW_V2.bin", text(up, R.id.txt_content));

        // Without a card the upgrade fails, the button stays enabled for a retry, and settings
        // stay open.
        camera.removeCard();
        tap(up, R.string.upgrade);
        waitForToast(up, R.string.upgrade_fail);
        assertTrue(up.findViewById(R.id.btn_sure).isEnabled());
        assertFalse(s.isFinishing());

        camera.insertCard();
        tap(up, R.string.upgrade);
        waitForToast(up, R.string.upgrade_suc);
        assertArrayEquals(firmware, Files.readAllBytes(camera.getUploadedFirmware()));
        // On success the upgrade screen finishes, and settings return to the live view.
        assertTrue(up.isFinishing());
        assertBackToLiveView(s);
    }

    @Test
    public void upgradeWithoutAFileOffersNothing() {
        RecSetting s = settings(1).get();
        UpgradeActivity up = open(s, R.string.txt_ota_update, UpgradeActivity.class);
        assertEquals(up.getString(R.string.none_file), text(up, R.id.txt_content));
        // With no file, the sure button is GONE, so no upgrade can start.
        assertEquals(View.GONE, up.findViewById(R.id.btn_sure).getVisibility());
    }

    @Test
    public void backAndCloseReturnToTheLiveView() {
        RecSetting s = settings(1).get();
        // onBackPressed and the back label both lead back to the live view. The second check uses
        // a new screen because the first is already finishing.
        s.onBackPressed();
        assertBackToLiveView(s);

        s = settings(1).get();
        tap(s, R.string.back);
        assertBackToLiveView(s);
    }
}
