/*
 * Checks the launch path and the privacy screen. The welcome screen finishes and starts either the
 * privacy screen or home, depending on the stored isShowBluTip flag. Agreeing sets that flag and
 * opens home, while cancelling ends the process with status 0 without setting it. Opened from
 * About, the privacy screen shows only its OK button, which closes it without starting anything.
 */
package com.alririx.WRSGM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alririx.WRSGM.ccadk.dvr.AboutActivity;
import com.alririx.WRSGM.ccadk.dvr.DVRActivity;
import com.alririx.WRSGM.common.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

    /**
     * Every test that launches comes through here, so each one also checks that the welcome screen
     * finishes after forwarding.
     */
    private static Intent launch() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsPrivacyAndAgreeOpensHome() {
        Intent privacy = launch();
        assertEquals(PrivacyThat.class.getName(), privacy.getComponent().getClassName());

        PrivacyThat screen = Robolectric.buildActivity(PrivacyThat.class, privacy).setup().get();
        // On the first start the screen offers agree and cancel, and hides OK.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cancel).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ok_btn).getVisibility());
        screen.findViewById(R.id.agree).performClick();

        assertTrue(PreferenceUtil.getBoolean("isShowBluTip", false));
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(DVRActivity.class.getName(), home.getComponent().getClassName());
        // Building home from that intent checks that it starts up after the first agreement.
        Robolectric.buildActivity(DVRActivity.class, home).setup();
    }

    @Test
    public void cancelOnTheFirstStartEndsTheApp() {
        PrivacyThat screen = Robolectric.buildActivity(PrivacyThat.class, launch()).setup().get();

        // exitStatus runs the click and returns the status the app exits with; the flag must stay
        // unset so the next launch shows the privacy screen again.
        assertEquals(0, exitStatus(() -> screen.findViewById(R.id.cancel).performClick()));
        assertFalse(PreferenceUtil.getBoolean("isShowBluTip", false));
    }

    @Test
    public void laterStartsGoStraightHome() {
        // With the flag stored, the welcome screen skips the privacy screen.
        PreferenceUtil.commitBoolean("isShowBluTip", true);

        assertEquals(DVRActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndPrivacyWithOnlyOk() {
        PreferenceUtil.commitBoolean("isShowBluTip", true);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The label is the app_version string, a space, and the version name.
        assertEquals(about.getString(R.string.app_version) + " 1.0.4",
                ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());

        // The privacy row is found by its title text anywhere in the About window.
        tap(about.getWindow().getDecorView(), about.getString(R.string.privacy_Title));
        Intent privacy = shadowOf(about).getNextStartedActivity();
        PrivacyThat screen = Robolectric.buildActivity(PrivacyThat.class, privacy).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.cancel).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.agree).getVisibility());
        screen.findViewById(R.id.ok_btn).performClick();
        assertTrue(screen.isFinishing());
        // OK only finishes; it starts no other screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
