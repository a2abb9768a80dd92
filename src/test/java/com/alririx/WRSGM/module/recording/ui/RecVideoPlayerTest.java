/*
 * Drives the RecVideoPlayer activity under Robolectric against the camera object from AppTestCase.
 * Most cases run once for camera type 0 and once for type 1 through a shared private method.
 * open() or live() builds the activity and stores it in controller and screen; every helper reads
 * these two fields, and closeScreen() destroys the controller after each test. Steps act as a user
 * would, through tap() and tapLabel(). Outcomes are checked by waiting with waitFor until the
 * camera, toasts, dialogs or views reach the expected state. Private activity fields are reached
 * by reflection, and command() changes the camera over HTTP before a screen opens.
 */
package com.alririx.WRSGM.module.recording.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alririx.WRSGM.AppTestCase;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.ccadk.dvr.RemoteActivity;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.alririx.WRSGM.module.setting.RecSetting;
import com.android.volley.RequestQueue;
import com.mx.obnolin.live.api.view.MxLiveVideoView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.VLCApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.CameraStandIn;

/** The live view's jobs against the camera stand-in, for the dash cam (type 0) and the DVR (type 1). */
public class RecVideoPlayerTest extends AppTestCase {
    /**
     * Every open() replaces this field without destroying the controller it held. A test that
     * opens the screen twice therefore destroys the first controller itself, and only the last one
     * is left for closeScreen().
     */
    private ActivityController<RecVideoPlayer> controller;
    /**
     * The activity of controller, used for every view lookup, string, reflection read and
     * started-activity check.
     */
    private RecVideoPlayer screen;

    @After
    public void closeScreen() {
        // Null only when a test failed before its first open().
        if (controller != null) controller.destroy();
    }

    // ---- 2. start-up chain ----

    private void startUp(int type) throws IOException {
        // Puts a date and a time far from now on the camera before the screen opens. The later
        // check that the camera's clock lies within five seconds of the phone's can then pass only
        // if the start-up chain set the clock again.
        command(type, "cmd=3005&str=2020-01-01");
        command(type, "cmd=3006&str=03:04:05");
        // Sound starts off on the camera, so the stored "off" and the sound-off control checked
        // below come from what the screen read at start.
        camera.setAudio(false);
        camera.insertCard();
        // The camera has recorded for two seconds before the screen opens, which lets the counter
        // check below expect at least three seconds.
        waitFor("two seconds recorded", () -> camera.getRecordedSeconds() >= 2);
        live(type);
        assertEquals("off", PreferenceUtil.getString("audio", null));
        assertTrue(shown(R.id.close_voice) && !shown(R.id.open_voice));
        assertEquals("2", PreferenceUtil.getString("subsection", null));
        assertEquals("1080", PreferenceUtil.getString("picture", null));
        assertEquals("mid", PreferenceUtil.getString("gravity", null));
        assertTrue(camera.isVideoMode());
        // The difference is taken as an absolute value, so the camera's clock may be ahead of or
        // behind the phone's.
        assertTrue(Math.abs(Duration.between(LocalDateTime.now(), camera.getDateTime()).getSeconds()) < 5);
        assertTrue(camera.isRecording() && shown(R.id.video_start));
        waitFor("the counter", () -> shown(R.id.rec_time));
        assertTrue(counter() >= 3);
        assertApart(screen.findViewById(R.id.tag_view), screen.findViewById(R.id.foot));
        // Each type streams from its own RTSP address, read back from the video view.
        assertEquals(type == 0 ? "rtsp://192.168.10.1:8554/ch01" : "rtsp://192.168.1.254/liveRTSP/av4", video().getDataSource());
        // The latest dialog must be closed once the chain has ended.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(screen.getString(R.string.synchronizationTimeSuccess), ShadowToast.getTextOfLatestToast());
    }

    @Test public void startUpDashCam() throws IOException { startUp(0); }
    @Test public void startUpDvr() throws IOException { startUp(1); }

    /** Without the recorded time the dash cam's live view still starts, and its overlay goes. */
    @Test
    public void withoutTheRecordedTimeTheLiveViewStillStarts() {
        // Every command gets this one reply, whose info list is empty, so no recorded time can be
        // taken from it. The test only asks that playback starts and the dialog closes anyway.
        camera.answerCommandsWith("{\"Value\":0,\"disk_status\":0,\"info\":[]}");
        open(0, "video");
        waitFor("the live view", () -> video().isPlaying());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The DVR gone before it gives the live link: the overlay goes and the failure shows. */
    @Test
    public void withoutTheLiveLinkTheOverlayGoesAndTheFailureShows() throws InterruptedException {
        CountDownLatch recordedTimeRead = new CountDownLatch(1);
        // Runs on the queue's dispatch thread. It counts the latch down once the network dispatch
        // of a cmd=2016 request has finished.
        VLCApplication.queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED && request.getUrl().contains("cmd=2016")) recordedTimeRead.countDown();
        });
        open(1, "video");
        // Runs the start-up chain up to the recorded-time request; the main looper then waits, so
        // the live-link request goes out only after the camera has gone.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Steps the main looper one task at a time and sleeps 10 ms whenever the looper is idle,
        // so background replies can post their results. It stops as soon as the private
        // recBtnState flag turns true; main-thread tasks queued after that point stay queued.
        while (!ReflectionHelpers.<Boolean>getField(screen, "recBtnState")) {
            if (main.isIdle()) Thread.sleep(10);
            else main.runOneTask();
        }
        // await returns false after 20 seconds without the countdown, which fails the test instead
        // of letting it hang.
        assertTrue(recordedTimeRead.await(20, TimeUnit.SECONDS));
        // The camera is stopped only after that reply arrived, so that request succeeded and the
        // next one goes to a camera that is gone.
        CameraStandIn.stop();
        // recTimer still appears: the reply read before the camera stopped is used, even though
        // the following request fails.
        waitFor("the recorded time", () -> ReflectionHelpers.getField(screen, "recTimer") != null);
        waitFor("the failure", () -> screen.getString(R.string.synchronizationTimeFail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(video().isPlaying());
    }

    /**
     * The card is out before the screen opens. Start-up must then report noSDCard, leave the
     * camera idle and show the stop control without the counter.
     */
    private void startUpWithoutCard(int type) {
        camera.removeCard();
        live(type);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.noSDCard)));
        assertFalse(camera.isRecording());
        assertTrue(shown(R.id.video_stop) && !shown(R.id.rec_time));
    }

    @Test public void startUpWithoutCardDashCam() { startUpWithoutCard(0); }
    @Test public void startUpWithoutCardDvr() { startUpWithoutCard(1); }

    // ---- 3. record ----

    private void record(int type) {
        // The screen opens with the camera recording. video_start is the control shown while
        // recording, so tapping it stops the recording.
        live(type);
        tap(R.id.video_start);
        waitFor("recording to stop", () -> !camera.isRecording() && shown(R.id.video_stop));
        assertFalse(shown(R.id.rec_time));
        // Stopping leaves exactly one clip on the card.
        assertEquals(1, camera.listClips().size());
        // wasResourcePlayed asks Robolectric's sound pool shadow, so the sound is checked without
        // any audio output.
        assertTrue(sounds().wasResourcePlayed(R.raw.end_record));

        tap(R.id.video_stop);
        waitFor("recording to start", () -> camera.isRecording() && shown(R.id.video_start));
        assertTrue(sounds().wasResourcePlayed(R.raw.begin_record));
        waitFor("the counter", () -> shown(R.id.rec_time));
        // A fresh recording restarts the counter, so it reads at most two seconds here. At
        // start-up it read at least three, because it took the camera's recorded time.
        assertTrue(counter() <= 2);
    }

    @Test public void recordDashCam() { record(0); }

    /** The counter shows second 59 and turns the minute on the next second, wrapping or not. */
    @Test
    public void theCounterShowsSecond59BeforeTheMinuteTurns() {
        live(0);
        // With the timer cancelled, the counter moves only on the messages handled below.
        ReflectionHelpers.<Timer>getField(screen, "recTimer").cancel();
        Handler counter = ReflectionHelpers.getField(screen, "timerHandler");
        // Both message codes must give the same result. From minute 0 and second 58, one message
        // shows 00:59 and the next shows 01:00.
        for (int what : new int[]{2, 3}) {
            ReflectionHelpers.setField(screen, "minute", 0);
            ReflectionHelpers.setField(screen, "second", 58);
            // handleMessage is called directly, so the views update at once on the test thread and
            // nothing is queued.
            counter.handleMessage(Message.obtain(counter, what));
            assertEquals("00:59", counterText());
            counter.handleMessage(Message.obtain(counter, what));
            assertEquals("01:00", counterText());
        }
    }
    @Test public void recordDvr() { record(1); }

    /** No card: the tap is refused and the controls stay usable; with the card back they work again. */
    private void recordWithoutCard(int type) {
        live(type);
        camera.removeCard();
        // tap() needs the control shown, so the test first waits for the camera's card-out push to
        // switch it.
        waitFor("the card-out push", () -> shown(R.id.video_stop));
        tap(R.id.video_stop);
        waitFor("the refusal", () -> ShadowToast.showedToast(screen.getString(R.string.noSDCard)));
        assertFalse(camera.isRecording());
        assertTrue(shown(R.id.video_stop));

        camera.insertCard();
        // Once the card-in push has shown the start control, the usual stop-then-start cycle must
        // work again.
        waitFor("the card-in push", () -> shown(R.id.video_start));
        tap(R.id.video_start);
        waitFor("recording to stop", () -> !camera.isRecording() && shown(R.id.video_stop));
        tap(R.id.video_stop);
        waitFor("recording to start", () -> camera.isRecording() && shown(R.id.video_start));
    }

    @Test public void recordWithoutCardDashCam() { recordWithoutCard(0); }
    @Test public void recordWithoutCardDvr() { recordWithoutCard(1); }

    // ---- 4. photo ----

    private void photo(int type) {
        live(type);
        // The busy state and the xiangjishengyin sound come at once on the tap. The success toast
        // and the saved photo come later.
        tap(R.id.take_photo);
        assertTrue(shown(R.id.start_take_photo) && sounds().wasResourcePlayed(R.raw.xiangjishengyin));
        waitFor("the photo", () -> screen.getString(R.string.takePhotoSuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, camera.listPhotos().size());
        assertTrue(shown(R.id.take_photo) && !shown(R.id.start_take_photo));

        // With recording stopped, the screen refuses a photo with start_rec_tip, and the photo
        // count stays at one.
        stopRecording();
        tap(R.id.take_photo);
        assertEquals(screen.getString(R.string.start_rec_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(1, camera.listPhotos().size());
    }

    @Test public void photoDashCam() { photo(0); }
    @Test public void photoDvr() { photo(1); }

    // ---- 5. audio ----

    private void audio(int type) {
        live(type);
        // Changing the sound while recording is refused with stopRecTip, and the camera's sound
        // stays on.
        tap(R.id.open_voice);
        assertEquals(screen.getString(R.string.stopRecTip), ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isAudioOn());

        stopRecording();
        // After recording stops, each tap alternates the camera's sound and the stored "audio"
        // value, and the two controls swap.
        tap(R.id.open_voice);
        waitFor("sound off", () -> !camera.isAudioOn() && shown(R.id.close_voice));
        assertFalse(shown(R.id.open_voice));
        assertEquals("off", PreferenceUtil.getString("audio", null));
        tap(R.id.close_voice);
        waitFor("sound on", () -> camera.isAudioOn() && shown(R.id.open_voice));
        assertFalse(shown(R.id.close_voice));
        assertEquals("on", PreferenceUtil.getString("audio", null));
    }

    @Test public void audioDashCam() { audio(0); }
    @Test public void audioDvr() { audio(1); }

    // ---- 6. switch camera ----

    @Test
    public void switchCameraAlternatesTheDashCamsViewAndRestartsTheLiveView() {
        live(0);
        // Captured before the switch, so assertNotSame can show that the restart made a new
        // surface view.
        View surface = video().getMMxGLSurfaceView();
        tap(R.id.switch_camera);
        // The first tap gives index 0 with the frontCamera1 toast; the second gives index 1 with
        // frontCamera2.
        waitFor("the first view", () -> screen.getString(R.string.frontCamera1).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, camera.getCameraIndex());
        assertTrue(video().isPlaying());
        assertNotSame(surface, video().getMMxGLSurfaceView());
        tap(R.id.switch_camera);
        waitFor("the second view", () -> screen.getString(R.string.frontCamera2).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, camera.getCameraIndex());
    }

    @Test
    public void theDvrHasNoCameraSwitch() {
        live(1);
        assertFalse(shown(R.id.switch_camera));
    }

    // ---- 7. full screen ----

    @Test
    public void fullScreenTurnsTheScreenAndLaysTheVideoOut() {
        live(0);
        tap(R.id.fullScreen);
        // Robolectric does not turn the screen by itself. turn() applies the requested orientation
        // and layOut() measures the views for it.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        turn("+land");
        View root = layOut();
        // In full screen the video fills the whole content area, while the header, footer, tags
        // and full-screen control hide.
        assertTrue(video().getWidth() == root.getWidth() && video().getHeight() == root.getHeight());
        assertTrue(shown(R.id.exit_fullScreen));
        assertFalse(shown(R.id.fullScreen) || shown(R.id.head) || shown(R.id.foot) || shown(R.id.tag_view));

        tap(R.id.exit_fullScreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        turn("+port");
        root = layOut();
        // In portrait the video keeps a 16:9 box computed with integer division. For example, a
        // width of 1080 pixels gives 1080 * 9 / 16 = 607, and the laid-out height must match
        // exactly.
        assertTrue(video().getWidth() == root.getWidth() && video().getHeight() == root.getWidth() * 9 / 16);
        assertApart(video(), screen.findViewById(R.id.tag_view));
        assertApart(screen.findViewById(R.id.tag_view), screen.findViewById(R.id.foot));
        assertTrue(shown(R.id.fullScreen) && shown(R.id.head) && shown(R.id.foot) && shown(R.id.tag_view));
        assertFalse(shown(R.id.exit_fullScreen));
    }

    /** Turns the phone; the app keeps the language it chose at start. */
    private void turn(String orientation) {
        // Copied first: after setQualifiers, the application's configuration carries the
        // qualifiers' locale, not the one the activity set for itself.
        Configuration chosen = new Configuration(screen.getResources().getConfiguration());
        // The leading "+" adds to the current qualifiers, so only the orientation changes.
        RuntimeEnvironment.setQualifiers(orientation);
        Configuration turned = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // Puts the copied locales back, so turning the phone does not switch the language.
        turned.setLocales(chosen.getLocales());
        controller.configurationChange(turned);
    }

    /** Lays the screen out at the display's size, as the turned window would. */
    private View layOut() {
        // Measures the content root exactly at the display's pixel size and lays it out at the
        // origin. Widths and heights read afterwards then belong to the turned display.
        View root = screen.findViewById(android.R.id.content);
        DisplayMetrics dm = screen.getResources().getDisplayMetrics();
        root.measure(MeasureSpec.makeMeasureSpec(dm.widthPixels, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(dm.heightPixels, MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return root;
    }

    // ---- 8. back ----

    @Test
    public void backFromTheLiveViewLeavesAtOnce() {
        live(0);
        pressBack();
        assertTrue(screen.isFinishing());
        // Leaving does not stop the camera's recording.
        assertTrue(camera.isRecording());
    }

    @Test
    public void backFromPhotoModeReturnsTheDvrToVideoModeFirst() throws IOException {
        // Sent before the screen opens. After leaving, isVideoMode depends on what the screen sent
        // on its way out.
        command(1, "cmd=3001&par=0");
        open(1, "photo");
        // Taps the back label in the header, not the back key.
        tapLabel(screen.findViewById(R.id.head), screen.getString(R.string.back));
        waitFor("leaving", () -> screen.isFinishing());
        assertTrue(camera.isVideoMode());
    }

    @Test
    public void backFromPhotoModeStaysWhenTheDvrDoesNotAnswer() {
        open(1, "photo");
        // The camera stops after the screen opens, so leaving photo mode gets no reply. The screen
        // stays and shows backToHomeFail.
        CameraStandIn.stop();
        pressBack();
        waitFor("the failure", () -> screen.getString(R.string.backToHomeFail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void backFromPhotoModeLeavesTheDashCamAtOnce() {
        open(0, "photo");
        // Type 0 needs no camera reply to leave photo mode.
        pressBack();
        assertTrue(screen.isFinishing());
    }

    // ---- 9. settings and files ----

    private void settings(int type) {
        live(type);
        tapLabel(screen.findViewById(R.id.head), screen.getString(R.string.daza_setting));
        // Cancelling the dialog changes nothing: the camera still records and the screen stays.
        tapLabel(dialog(), screen.getString(R.string.quxiao));
        assertTrue(camera.isRecording() && !screen.isFinishing());

        tapLabel(screen.findViewById(R.id.head), screen.getString(R.string.daza_setting));
        assertTrue(text(dialog()).contains(screen.getString(R.string.settingTip)));
        tapLabel(dialog(), screen.getString(R.string.queding));
        waitFor("the settings", () -> screen.isFinishing());
        // getNextStartedActivity gives the intent the screen started, checked here by class name.
        assertEquals(RecSetting.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(camera.isRecording());
        // isVideoMode is true afterwards for type 1 and false for type 0.
        assertEquals(type == 1, camera.isVideoMode());
    }

    @Test public void settingsDashCam() { settings(0); }
    @Test public void settingsDvr() { settings(1); }

    @Test
    public void settingsFromPhotoModeReturnTheDvrToVideoModeFirst() throws IOException {
        command(1, "cmd=3001&par=0");
        open(1, "photo");
        tapLabel(screen.findViewById(R.id.head), screen.getString(R.string.daza_setting));
        waitFor("the settings", () -> screen.isFinishing());
        assertEquals(RecSetting.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(camera.isVideoMode());
    }

    private void files(int type) {
        live(type);
        // Recording is stopped before the files label is tapped.
        stopRecording();
        tapLabel(screen.findViewById(R.id.foot), screen.getString(R.string.files));
        waitFor("the files", () -> screen.isFinishing());
        assertEquals(RemoteActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(type == 1, camera.isVideoMode());
    }

    @Test public void filesDashCam() { files(0); }
    @Test public void filesDvr() { files(1); }

    @Test
    public void filesOfTheDashCamNeedACard() {
        camera.removeCard();
        live(0);
        tapLabel(screen.findViewById(R.id.foot), screen.getString(R.string.files));
        // Compared with literal text rather than a resource, so the check holds only when exactly
        // this text is shown.
        assertEquals("请先插入SD卡", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    // ---- 10. status pushes ----

    @Test
    public void theDvrsTcpPushesChangeTheScreen() throws IOException {
        // Binds the port named by the standin.udp.port property for the whole test, so no other
        // socket can bind it and the pushes checked here come over TCP. The property must be set:
        // Integer.getInteger returns null otherwise, and unboxing null throws.
        try (DatagramSocket udpTaken = new DatagramSocket(Integer.getInteger("standin.udp.port"))) {
            live(1);
            cardOutAndIn();
            // The clip name follows type 1's naming, unlike the type 0 name in the UDP test.
            lockAudioAndErrorPushes("20240101120000.MP4");
        }
    }

    @Test
    public void theDashCamsTcpCardPushesChangeTheScreen() throws IOException {
        try (DatagramSocket udpTaken = new DatagramSocket(Integer.getInteger("standin.udp.port"))) {
            live(0);
            cardOutAndIn();
        }
    }

    @Test
    public void udpPushesChangeTheScreen() {
        // The port is left free here, so type 0's pushes can arrive over UDP.
        live(0);
        lockAudioAndErrorPushes("20240101_120000_F.MP4");
    }

    /** The camera locks the clip, turns its sound off and on, and reports a connection error. */
    private void lockAudioAndErrorPushes(String clip) {
        // A 16-byte clip is added first so the camera has something to lock.
        camera.addClip(clip, new byte[16]);
        camera.lockClip(clip);
        waitFor("the lock", () -> shown(R.id.lockRec));
        audioPushes();
        camera.pushConnectionError();
        waitFor("the error dialog", () -> ShadowDialog.getLatestDialog().isShowing()
                && text(dialog()).contains(screen.getString(R.string.abnormal_connection)));
    }

    /** A resume keeps the live view's one push channel and leaving it closes the channel. */
    @Test
    public void afterSettingsAndBackOnePushShowsOneMessage() throws IOException {
        try (DatagramSocket udpTaken = new DatagramSocket(Integer.getInteger("standin.udp.port"))) {
            live(1);
            // Pausing and resuming must not open a second push channel.
            controller.pause().resume();
            tapLabel(screen.findViewById(R.id.head), screen.getString(R.string.daza_setting));
            tapLabel(dialog(), screen.getString(R.string.queding));
            waitFor("the settings", () -> screen.isFinishing());
            // The settings screen's controller is destroyed before the live view opens again.
            controller.pause().stop().destroy();
            live(1);
            waitFor("one push channel", () -> camera.pushChannelCount(1) == 1);
            String error = screen.getString(R.string.abnormal_connection);
            camera.pushConnectionError();
            waitFor("the error dialog", () -> ShadowDialog.getLatestDialog().isShowing() && text(dialog()).contains(error));
            // Counts every dialog shown during the test that holds the error text. A second open
            // channel would have raised a second such dialog.
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> text(d.getWindow().getDecorView()).contains(error)).count());
        }
    }

    @Test
    public void theCameraClosingThePushChannelsEndsTheirReaders() {
        live(0);
        controller.destroy();
        // Both the destroyed type 0 screen and the open type 1 screen have had push readers.
        live(1);
        CameraStandIn.stop();
        // Scans the stack of every live thread for a connectPushSocket frame. The wait ends only
        // when no thread is still inside that method.
        waitFor("the readers to end", () -> Thread.getAllStackTraces().keySet().stream()
                .flatMap(t -> Arrays.stream(t.getStackTrace())).noneMatch(f -> f.getMethodName().equals("connectPushSocket")));
    }

    private void cardOutAndIn() {
        camera.removeCard();
        waitFor("the card-out push", () -> shown(R.id.video_stop) && !shown(R.id.rec_time));
        camera.insertCard();
        waitFor("the card-in push", () -> shown(R.id.video_start));
    }

    private void audioPushes() {
        // Each change on the camera must reach the screen as a push, swapping the controls and the
        // stored "audio" value.
        camera.setAudio(false);
        waitFor("the sound-off push", () -> shown(R.id.close_voice) && !shown(R.id.open_voice));
        assertEquals("off", PreferenceUtil.getString("audio", null));
        camera.setAudio(true);
        waitFor("the sound-on push", () -> shown(R.id.open_voice) && !shown(R.id.close_voice));
        assertEquals("on", PreferenceUtil.getString("audio", null));
    }

    // ---- driving the screen ----

    private void open(int type, String mode) {
        useCamera(type);
        // The recOrPhoto extra chooses the screen's mode: "video" or "photo".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecVideoPlayer.class).putExtra("recOrPhoto", mode);
        // setup() takes the activity through create, start, resume and becoming visible.
        controller = Robolectric.buildActivity(RecVideoPlayer.class, intent).setup();
        screen = controller.get();
    }

    /** Opens the live view and waits for its start-up chain and its push channel. */
    private void live(int type) {
        open(type, "video");
        waitFor("the live view", () -> video().isPlaying());
        // The screen counts as live only when the video plays and the camera has at least one push
        // channel for this type.
        waitFor("the push channel", () -> camera.pushChannelCount(type) > 0);
    }

    private void stopRecording() {
        tap(R.id.video_start);
        waitFor("recording to stop", () -> !camera.isRecording() && shown(R.id.video_stop));
    }

    /** A person's tap: the view must be shown and enabled. */
    private void tap(int id) {
        // The id is looked up only in the activity's views; controls inside dialogs go through
        // tapLabel.
        View v = screen.findViewById(id);
        shadowOf(v).checkedPerformClick();
    }

    /** Taps the one view under root whose text or description is the label. */
    private static void tapLabel(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text or description contains the label,
        // ignoring case; a search for "Set" would also find "Settings". The removeIf below
        // therefore keeps only exact matches.
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // String.valueOf turns a missing description into "null", so such a view can match only on
        // its text.
        found.removeIf(v -> !label.equals(v instanceof TextView ? ((TextView) v).getText().toString() : null)
                && !label.equals(String.valueOf(v.getContentDescription())));
        // The label is the failure message; no match and two matches both fail.
        assertEquals(label, 1, found.size());
        shadowOf(found.get(0)).checkedPerformClick();
    }

    private void pressBack() {
        // Sends only the key-down event.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static View dialog() {
        // The latest dialog shown in the test; its decor view is what tapLabel and text search.
        Dialog d = ShadowDialog.getLatestDialog();
        return d.getWindow().getDecorView();
    }

    /** Every text shown under the view. */
    private static String text(View v) {
        // Walks the tree depth first: each TextView adds its text and a newline, groups add their
        // children in order, and other views add nothing. A group holding "A" and "B" gives A and
        // B, each followed by a newline.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    private MxLiveVideoView video() {
        return screen.findViewById(R.id.video_view);
    }

    private boolean shown(int id) {
        // Only VISIBLE counts: INVISIBLE and GONE both read as not shown, and a hidden parent is
        // not checked.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String counterText() {
        // Joins the two fields as displayed, so leading zeros stay, as in "00:59".
        return ((TextView) screen.findViewById(R.id.rec_minute)).getText() + ":" + ((TextView) screen.findViewById(R.id.rec_second)).getText();
    }

    /** The recording counter in seconds. */
    private int counter() {
        // Minutes times 60 plus seconds: "01" and "05" give 65. parseInt throws if a field is
        // empty or not a number.
        return Integer.parseInt(((TextView) screen.findViewById(R.id.rec_minute)).getText().toString()) * 60
                + Integer.parseInt(((TextView) screen.findViewById(R.id.rec_second)).getText().toString());
    }

    private org.robolectric.shadows.ShadowSoundPool sounds() {
        // sp is the activity's private SoundPool, whose Robolectric shadow records which resources
        // were played.
        SoundPool sp = ReflectionHelpers.getField(screen, "sp");
        return shadowOf(sp);
    }

    /** Sets the camera up as another client of it would: type 0's JSON setter, type 1's GET. */
    private static void command(int type, String query) throws IOException {
        // Type 0 posts an empty JSON object to its setter; type 1 sends a plain GET with the
        // command in the query.
        String url = type == 0 ? "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&" : "http://192.168.1.254/?custom=1&";
        HttpURLConnection c = (HttpURLConnection) new URL(url + query).openConnection();
        if (type == 0) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write("{}".getBytes());
            }
        }
        // Reading the whole reply completes the request. HttpURLConnection.getInputStream throws
        // IOException on an error status, which fails the caller.
        c.getInputStream().readAllBytes();
        c.disconnect();
    }
}
