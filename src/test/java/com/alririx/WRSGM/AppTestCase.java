package com.alririx.WRSGM;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alririx.WRSGM.CCkit.callback.AppStatusTracker;
import com.alririx.WRSGM.CCkit.cckit.CCKit;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.videolan.libvlc.VLCApplication;

import standin.CameraStandIn;

/**
 * Base of the jobs' tests: the app's statics as a new process has them and a fresh camera stand-in
 * for each test (the JVM's proxy settings, set by surefire, carry the app's requests to it), and a
 * wait that runs the main looper while the app's network threads answer.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestCase {
    protected CameraStandIn camera;

    @Before
    public void startCamera() throws Exception {
        // Robolectric keeps the app's statics from test to test; a real start finds them new.
        field(CCKit.class, "instance").set(null, null);
        ((List<?>) field(AppStatusTracker.class, "activities").get(null)).clear();
        VLCApplication.isShowAlert = true;
        camera = CameraStandIn.start();
    }

    @After
    public void stopCamera() throws Exception {
        // Answers still on their way would run at the next test's start, before its application
        // exists, where a toast fails that test.
        VLCApplication.queue.cancelAll(request -> true);
        RequestQueue noHttp = CCKit.getInstance() == null ? null
                : (RequestQueue) field(CCKit.class, "requestQueue").get(CCKit.getInstance());
        if (noHttp != null) noHttp.cancelAll();
        // The application's timers would otherwise run on into the next test.
        for (String name : new String[]{"modeTimer", "connectTimer"}) {
            Timer timer = (Timer) field(VLCApplication.class, name).get(RuntimeEnvironment.getApplication());
            if (timer != null) timer.cancel();
        }
        CameraStandIn.stop();
    }

    /** The status the action ends the app with (System.exit), caught before the JVM ends. */
    protected static int exitStatus(Runnable action) {
        int[] status = {-1};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            action.run();
            throw new AssertionError("the app did not end");
        } catch (RuntimeException e) {
            // The refused exit may arrive wrapped, as from an android:onClick handler.
            if (status[0] == -1) throw e;
            return status[0];
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** Fails where the two views overlap on the screen. */
    protected static void assertApart(View a, View b) {
        Rect ra = new Rect(), rb = new Rect();
        a.getGlobalVisibleRect(ra);
        b.getGlobalVisibleRect(rb);
        if (Rect.intersects(ra, rb)) throw new AssertionError(ra + " overlaps " + rb);
    }

    /** The view under root that shows the label as its text or description, or null. */
    protected static View withLabel(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        if (label.contentEquals(String.valueOf(v.getContentDescription()))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withLabel(((ViewGroup) v).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the control that shows the label: the view, or the nearest view around it that takes taps. */
    protected static void tap(View root, String label) {
        View v = withLabel(root, label);
        if (v == null) throw new AssertionError("nothing shows " + label);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    protected static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Picks the camera type, as the home screen's entries do (0 dash cam, 1 DVR). */
    protected static void useCamera(int type) {
        PreferenceUtil.commitInt("NowDvrType", type);
    }

    /** Runs the main looper until the condition holds; fails after twenty seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper, with its delayed messages, for the given time. */
    protected static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }
}
