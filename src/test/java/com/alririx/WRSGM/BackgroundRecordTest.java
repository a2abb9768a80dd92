/*
 * Checks what DVRActivity does when it goes to the background with a camera in use. A listener on
 * VLCApplication's shared Volley queue counts every request. Each test stops the activity and runs
 * the task that VLCApplication's modeTimer is holding. It then checks the requests that were sent,
 * the camera's recording state and the saved preferences. The listener may add to queued and
 * finished while the test thread reads them, so each wait compares the two counts instead of
 * sleeping.
 */
package com.alririx.WRSGM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alririx.WRSGM.ccadk.dvr.DVRActivity;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.android.volley.RequestQueue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.videolan.libvlc.VLCApplication;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BackgroundRecordTest extends HomeTestCase {
    /**
     * URL of each request, in the order the queue accepted it.
     */
    private final List<String> queued = new CopyOnWriteArrayList<>();
    /**
     * Number of requests completed; when it equals queued.size(), no request is still in flight.
     */
    private final AtomicInteger finished = new AtomicInteger();

    @Before
    public void countRequests() {
        VLCApplication.queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued.add(request.getUrl());
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.incrementAndGet();
        });
    }

    @Test
    public void tenSecondsInTheBackgroundAskTheCameraOnceToRecord() throws Exception {
        useCamera(1);
        ActivityController<DVRActivity> home = Robolectric.buildActivity(DVRActivity.class).setup();
        // Setup sends requests of its own; waiting for all of them to finish and then taking the
        // count lets the later assertion see only the requests the background task caused.
        waitFor("the update check", () -> finished.get() == queued.size());
        int before = queued.size();

        home.pause().stop();
        // Stopping only schedules the work, and the camera is untouched until the modeTimer task
        // is run by hand in place of the ten-second delay.
        assertFalse(camera.isRecording());
        pendingTask("modeTimer").run();
        waitFor("the camera to record", camera::isRecording);
        // A reply that sent the request again would keep one request always unanswered.
        waitFor("the replies", () -> finished.get() == queued.size());
        // Exactly two requests, in this order, follow the pause, so a repeat or a third request
        // fails here.
        assertEquals(Arrays.asList("http://192.168.1.254:80/?custom=1&cmd=3001&par=1", "http://192.168.1.254:80/?custom=1&cmd=2001&par=1"),
                queued.subList(before, queued.size()));
        // Once the task has run, the timer holds nothing more, so the camera is asked only once.
        assertNull(pendingTask("modeTimer"));
        assertEquals(1, PreferenceUtil.getInt("backstage_rec", 0));
    }

    @Test
    public void comingBackCancelsOrReopensHomeAsTheCodeSays() throws Exception {
        useCamera(0);
        ActivityController<DVRActivity> home = Robolectric.buildActivity(DVRActivity.class).setup();

        // Back within ten seconds: the request is never sent.
        home.pause().stop();
        // Stopping schedules the modeTimer task, and resuming before it runs removes it, leaving
        // the timer empty.
        assertNotNull(pendingTask("modeTimer"));
        home.restart().resume();
        assertNull(pendingTask("modeTimer"));

        // Back after it: the live view is the last screen, so nothing reopens.
        home.pause().stop();
        // Running the task stands for the ten seconds passing; resume is checked only after
        // automatic_rec reads 1, so it sees the recorded state.
        pendingTask("modeTimer").run();
        waitFor("the camera to record", camera::isRecording);
        waitFor("the record to be noted", () -> PreferenceUtil.getInt("automatic_rec", 0) == 1);
        home.restart().resume();
        // next(null) reads the application's started activities; null means home reopened nothing.
        assertNull(next(null));

        // The older app's file manager clears isRecVideoPlayer: coming back from it reopens home.
        PreferenceUtil.commitBoolean("isRecVideoPlayer", false);
        home.pause().stop();
        home.restart();
        // The reopening already happens during restart, before any resume.
        Intent reopened = next(null);
        assertEquals(DVRActivity.class.getName(), screenOf(reopened));
        // The intent is started from the application rather than an activity, which on Android
        // needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((reopened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
