/*
 * Checks what home does with the update server's answer. A listener counts every finished request
 * on VLCApplication.queue, and homeOpens waits for that count to rise before reading what home
 * started. A published version equal to the app's opens nothing, a different one opens Upgrade2,
 * and an error code shows the server's message as a toast.
 */
package com.alririx.WRSGM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.alririx.WRSGM.ccadk.dvr.DVRActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.VLCApplication;

import java.util.concurrent.atomic.AtomicInteger;

public class UpdateTest extends HomeTestCase {
    /**
     * The number of finished requests, read before and after home opens.
     */
    private final AtomicInteger answered = new AtomicInteger();

    @Before
    public void countAnswers() {
        VLCApplication.queue.addRequestFinishedListener(r -> answered.incrementAndGet());
    }

    /** Opens home and waits until it has handled the update server's answer; what home opened then. */
    private String homeOpens() {
        // The count is taken first, so only a request that finishes after this home opens ends the
        // wait.
        int before = answered.get();
        DVRActivity home = Robolectric.buildActivity(DVRActivity.class).setup().get();
        waitFor("the update check", () -> answered.get() > before);
        return screenOf(next(home));
    }

    @Test
    public void onlyAnotherPublishedVersionOpensUpgrade2() {
        camera.setPublishedVersions("1.0.4");
        assertNull(homeOpens());
        assertEquals(0, ShadowToast.shownToastCount());

        camera.setPublishedVersions("1.0.3");
        assertEquals(Upgrade2.class.getName(), homeOpens());
        Upgrade2 notice = Robolectric.buildActivity(Upgrade2.class).setup().get();
        TextView cancel = (TextView) withLabel(notice.getWindow().getDecorView(), notice.getString(R.string.txt_upgrade_cancel));
        float text = Color.luminance(cancel.getCurrentTextColor());
        float back = Color.luminance(((GradientDrawable) cancel.getBackground().getCurrent()).getColor().getDefaultColor());
        // The contrast ratio of the cancel label against its background, computed from relative
        // luminances: black on white gives (1 + 0.05) / (0 + 0.05) = 21, and at least 4.5 is
        // required.
        assertTrue((Math.max(text, back) + 0.05) / (Math.min(text, back) + 0.05) >= 4.5);

        // The update answer now carries code 500 and a message; home shows the message and opens
        // nothing.
        camera.setUpdateCode("500", "server busy");
        assertNull(homeOpens());
        assertEquals("server busy", ShadowToast.getTextOfLatestToast());
    }
}
