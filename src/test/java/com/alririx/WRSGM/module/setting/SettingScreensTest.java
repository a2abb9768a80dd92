/*
 * Drives each screen that RecSetting opens against the camera in `camera`, checking three things
 * after each tap: the camera's state, the stored preference and which check mark is visible. Most
 * tests run for both camera types (0 and 1). Each pass opens the screen through RecSetting, so the
 * camera's settings are read before the screen starts. The extra cases after the loops start the
 * screen directly and reuse the camera and preferences the last pass (type 1) left behind. Failure
 * cases either stop the camera or make it send a malformed reply. They then expect a failure
 * toast, a closed wait dialog and the earlier preference unchanged.
 */
package com.alririx.WRSGM.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.alririx.WRSGM.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CameraStandIn;

/** The screens RecSetting opens: each sets the camera and marks the choice. */
public class SettingScreensTest extends SettingTestCase {

    @Test
    public void pictureSettingSetsTheResolution() {
        // Only type 1 is opened here. Its camera takes par 0, 1 and 2 as 1296p, 1080p and 720p.
        PictureSetting p = open(settings(1).get(), R.string.video_resolution, PictureSetting.class);
        // The 1080 mark is the one expected after RecSetting has read the camera.
        assertTrue(shown(p, R.id.gou_1080));

        tap(p.getWindow().getDecorView(), "720P");
        waitForToast(p, R.string.settingSuccess);
        assertEquals(720, camera.getResolution());
        // The preference keeps the line count without the "P": "720", not "720P".
        assertEquals("720", pref("picture"));
        assertTrue(shown(p, R.id.gou_720));
        assertFalse(shown(p, R.id.gou_1080));

        tap(p.getWindow().getDecorView(), "1296P");
        // Waiting for the success toast would pass at once, because the 720P success is still the
        // latest toast. So this polls the camera and the preference instead.
        waitFor("1296p", () -> camera.getResolution() == 1296 && "1296".equals(pref("picture")));
        assertTrue(shown(p, R.id.gou_1296));

        // With the camera stopped, the set fails. Both the preference and the mark must stay at
        // 1296.
        CameraStandIn.stop();
        tap(p.getWindow().getDecorView(), "1080P");
        waitForToast(p, R.string.settingFail);
        assertEquals("1296", pref("picture"));
        assertTrue(shown(p, R.id.gou_1296));
        assertFalse(shown(p, R.id.gou_1080));
        tap(p, R.string.back);
        assertTrue(p.isFinishing());
    }

    /** A reply without the Value (type 0) or the Status (type 1) the screen reads. */
    private void answerMalformed(int type) {
        // Type 0's screens read a Value and type 1's read a Status. Each text here lacks the one
        // its protocol carries: "{}" has no Value and an empty Function has no Status.
        useCamera(type);
        camera.answerCommandsWith(type == 0 ? "{}" : "<Function></Function>");
    }

    /** Taps each option and sees the wait end with the failure. */
    private static void tapEachFails(Activity a, String... labels) {
        // The toast is reset for each label. Otherwise the previous label's failure toast would
        // end the wait before this tap is answered.
        for (String label : labels) {
            ShadowToast.reset();
            tap(a.getWindow().getDecorView(), label);
            waitForToast(a, R.string.settingFail);
            // The tap must have opened a dialog, since getLatestDialog() is dereferenced. That
            // dialog has to be closed once the failure arrives.
            assertFalse(label, ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void pictureSettingFailsOnAMalformedReply() {
        answerMalformed(1);
        // Started without RecSetting, so nothing in this test writes "picture". That is why it
        // must still be null at the end.
        PictureSetting p = start(PictureSetting.class, null).get();
        tapEachFails(p, "720P", "1296P", "1080P");
        assertNull(pref("picture"));
    }

    @Test
    public void videoSegmentationSetsTheLoopLength() {
        for (int type = 0; type <= 1; type++) {
            VideoSegmentation v = open(settings(type).get(), R.string.video_segmentation, VideoSegmentation.class);
            // Stored codes are 0 off, 1 one minute, 2 three minutes and 3 five minutes. The codes
            // are the same on type 0, although that camera indexes 1, 3 and 5 minutes as 0, 1 and
            // 2.
            assertEquals("2", pref("subsection"));
            // type 0's segments are 1, 3 and 5 minutes: it has no off
            assertEquals(type == 1, withLabel(v.getWindow().getDecorView(), v.getString(R.string.close)).isShown());
            // Each mark is named one step above the option it follows. At three minutes gou_five
            // shows, at five gou_ten, at one gou_three.
            assertTrue(shown(v, R.id.gou_five));

            tap(v, R.string.fiveMinutes);
            waitForToast(v, R.string.settingSuccess);
            assertEquals(5, camera.getSegmentMinutes());
            assertEquals("3", pref("subsection"));
            assertTrue(shown(v, R.id.gou_ten));
            assertFalse(shown(v, R.id.gou_five));

            tap(v, R.string.oneMinutes);
            waitFor("1 minute", () -> camera.getSegmentMinutes() == 1 && "1".equals(pref("subsection")));
            assertTrue(shown(v, R.id.gou_three));
            tap(v, R.string.threeMinutes);
            waitFor("3 minutes", () -> camera.getSegmentMinutes() == 3 && "2".equals(pref("subsection")));
            tap(v, R.string.back);
            assertTrue(v.isFinishing());
        }
        // After the loop the camera is type 1, the only one with an off option. The screen is
        // started directly on it.
        VideoSegmentation v = start(VideoSegmentation.class, null).get();
        tap(v, R.string.close);
        waitFor("off", () -> camera.getSegmentMinutes() == 0 && "0".equals(pref("subsection")));
        assertTrue(shown(v, R.id.gou_close));

        CameraStandIn.stop();
        tap(v, R.string.fiveMinutes);
        waitForToast(v, R.string.settingFail);
        // The failed five-minute set leaves the off code "0" stored.
        assertEquals("0", pref("subsection"));
        assertFalse(shown(v, R.id.gou_ten));
    }

    @Test
    public void gravityInductionSetsTheGSensor() {
        for (int type = 0; type <= 1; type++) {
            GravityInduction g = open(settings(type).get(), R.string.gravityInduction, GravityInduction.class);
            // Stored codes are "close" 0, "low" 1, "mid" 2 and "gao" 3, matching the camera's
            // G-sensor level.
            assertTrue(shown(g, R.id.gou_mid_gravity));

            tap(g, R.string.setting_gsensor_high);
            waitForToast(g, R.string.settingSuccess);
            assertEquals(3, camera.getGSensor());
            assertEquals("gao", pref("gravity"));
            assertTrue(shown(g, R.id.gou_gao_gravity));
            assertFalse(shown(g, R.id.gou_mid_gravity));

            tap(g, R.string.setting_gsensor_off);
            waitFor("off", () -> camera.getGSensor() == 0 && "close".equals(pref("gravity")));
            tap(g, R.string.setting_gsensor_low);
            waitFor("low", () -> camera.getGSensor() == 1 && "low".equals(pref("gravity")));
            tap(g, R.string.setting_gsensor_medium);
            waitFor("mid", () -> camera.getGSensor() == 2 && "mid".equals(pref("gravity")));
            assertTrue(shown(g, R.id.gou_mid_gravity));
            tap(g, R.string.back);
            assertTrue(g.isFinishing());
        }
        // Type 1 is still current from the loop, and "mid" is stored from its last step. The
        // stopped camera must leave that value in place.
        GravityInduction g = start(GravityInduction.class, null).get();
        CameraStandIn.stop();
        tap(g, R.string.setting_gsensor_high);
        waitForToast(g, R.string.settingFail);
        assertEquals("mid", pref("gravity"));
        assertFalse(shown(g, R.id.gou_gao_gravity));
    }

    @Test
    public void gravityInductionFailsOnAMalformedReply() {
        for (int type = 0; type <= 1; type++) {
            answerMalformed(type);
            GravityInduction g = start(GravityInduction.class, null).get();
            // The options are passed as label text because tapEachFails finds the views by their
            // text.
            tapEachFails(g, g.getString(R.string.setting_gsensor_off), g.getString(R.string.setting_gsensor_low),
                    g.getString(R.string.setting_gsensor_medium), g.getString(R.string.setting_gsensor_high));
            // Nothing in either pass may write "gravity", because no set succeeds.
            assertNull(pref("gravity"));
        }
    }

    /**
     * Fills both fields and presses the button. Screens that accept the entry open a confirm
     * dialog, which answer() then taps.
     */
    private static void enter(ModifyPasswordActivity m, String password, String confirm) {
        ((EditText) m.findViewById(R.id.newPsw_edt)).setText(password);
        ((EditText) m.findViewById(R.id.confirmPwd_edt)).setText(confirm);
        m.findViewById(R.id.sure_btn).performClick();
    }

    @Test
    public void passwordMustBe8To15LettersAndDigitsTypedTwice() {
        ModifyPasswordActivity m = open(settings(1).get(), R.string.change_wifi_password, ModifyPasswordActivity.class);
        String[][] refused = {
                {"abc1234", "abc1234", m.getString(R.string.new_password_insufficient_length)},
                {"abcd1234", "abcd1235", m.getString(R.string.password_and_confirm_password_not_same)},
                {"Abcd1234", "abcd1234", m.getString(R.string.password_and_confirm_password_not_same)},
                {"abcdefgh", "abcdefgh", m.getString(R.string.create_password_815_characters)},
                {"12345678", "12345678", m.getString(R.string.create_password_815_characters)},
                {"abcd-1234", "abcd-1234", m.getString(R.string.create_password_815_characters)},
        };
        for (String[] r : refused) {
            enter(m, r[0], r[1]);
            assertEquals(r[0] + "/" + r[1], r[2], ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
        // The camera's password is unchanged after every refusal.
        assertEquals("12345678", camera.getPassword());
    }

    @Test
    public void passwordIsSetOnTheCameraAfterTheConfirm() {
        for (int type = 0; type <= 1; type++) {
            ModifyPasswordActivity m = open(settings(type).get(), R.string.change_wifi_password, ModifyPasswordActivity.class);
            // "Wifi2024pw0" has 11 characters of letters and digits, within the 8 to 15 allowed.
            String password = "Wifi2024pw" + type;
            enter(m, password, password);
            answer(R.string.queding);
            waitForToast(m, R.string.psw_set_success);
            assertEquals(password, camera.getPassword());
            assertEquals(password, pref("password"));
            assertTrue(m.isFinishing());
        }
        ModifyPasswordActivity m = start(ModifyPasswordActivity.class, null).get();
        CameraStandIn.stop();
        enter(m, "abcd1234", "abcd1234");
        answer(R.string.queding);
        waitForToast(m, R.string.shezhishibai);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A failed set closes the dialog but keeps the screen open for another try.
        assertFalse(m.isFinishing());
    }

    @Test
    public void passwordFailsOnAMalformedReply() {
        for (int type = 0; type <= 1; type++) {
            // Without a reset, the first pass's failure toast would satisfy the second pass's wait
            // at once.
            ShadowToast.reset();
            answerMalformed(type);
            ModifyPasswordActivity m = start(ModifyPasswordActivity.class, null).get();
            enter(m, "abcd1234", "abcd1234");
            answer(R.string.queding);
            waitForToast(m, R.string.shezhishibai);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(m.isFinishing());
            assertNull(pref("password"));
        }
    }

    @Test
    public void deviceInfoShowsVersionsAndSpace() {
        // 10 << 20 is 10 MiB. Taken from 32 GB it leaves about 31.99 GB, the two-decimal figure
        // below.
        camera.addClip("20240101120000.MP4", new byte[10 << 20]);
        for (int type = 0; type <= 1; type++) {
            DeviceInfoActivity d = open(settings(type).get(), R.string.device_information, DeviceInfoActivity.class);
            // The values arrive from the camera after the screen starts. The test waits for each
            // one before checking exact text.
            waitFor("the free space", () -> text(d, R.id.tv_free_space).endsWith("GB"));
            waitFor("the total space", () -> text(d, R.id.tv_total_space).endsWith("GB"));
            waitFor("the version", () -> text(d, R.id.tv_ver).equals("V1.0.0"));
            assertEquals("Ver 1.0.4", text(d, R.id.tv_appver));
            assertEquals("32 GB", text(d, R.id.tv_total_space));
            assertEquals("31.99 GB", text(d, R.id.tv_free_space));
            tap(d, R.string.back);
            assertTrue(d.isFinishing());
        }
        CameraStandIn.stop();
        // The camera is stopped before the screen starts, so its first request fails with the
        // connection toast.
        DeviceInfoActivity d = start(DeviceInfoActivity.class, null).get();
        waitForToast(d, R.string.lianjieshibai);
    }

    @Test
    public void captureModeCloses() {
        CaptureMode c = open(settings(1).get(), R.string.captureMode, CaptureMode.class);
        tap(c, R.string.back);
        assertTrue(c.isFinishing());
    }
}
