package com.alririx.WRSGM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alririx.WRSGM.ccadk.dvr.DVRActivity;
import com.alririx.WRSGM.common.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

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
        screen.findViewById(R.id.agree).performClick();

        assertTrue(PreferenceUtil.getBoolean("isShowBluTip", false));
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(DVRActivity.class.getName(), home.getComponent().getClassName());
        Robolectric.buildActivity(DVRActivity.class, home).setup();
    }

    @Test
    public void laterStartsGoStraightHome() {
        PreferenceUtil.commitBoolean("isShowBluTip", true);

        assertEquals(DVRActivity.class.getName(), launch().getComponent().getClassName());
    }
}
