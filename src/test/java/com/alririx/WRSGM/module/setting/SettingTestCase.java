package com.alririx.WRSGM.module.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alririx.WRSGM.AppTestCase;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.common.utils.PreferenceUtil;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Opens the settings screens as a person does and taps their rows by what they show. */
abstract class SettingTestCase extends AppTestCase {
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        // RecSetting stays registered on the EventBus until it is destroyed.
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c;
    }

    /** RecSetting on the given camera, once it has read the camera's settings. */
    protected ActivityController<RecSetting> settings(int type) {
        useCamera(type);
        PreferenceUtil.commitString("gravity", null);
        ShadowToast.reset();
        ActivityController<RecSetting> c = start(RecSetting.class, null);
        waitFor("the camera's settings", () -> PreferenceUtil.getString("gravity", null) != null);
        return c;
    }

    /** Taps the row RecSetting shows with this label and starts the screen it opens. */
    protected <T extends Activity> T open(RecSetting settings, int label, Class<T> screen) {
        tap(settings, label);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next).get();
    }

    /** Taps the control that shows this text (or is described by it). */
    protected static void tap(Activity a, int label) {
        tap(a.getWindow().getDecorView(), a.getString(label));
    }

    /** Taps this button of the dialog shown last. */
    protected static void answer(int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        tap(d.getWindow().getDecorView(), d.getContext().getString(button));
    }

    protected static void waitForToast(Activity a, int text) {
        String s = a.getString(text);
        waitFor("toast " + s, () -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A RecSetting switch drawn on. */
    protected static boolean on(Activity a, int id) {
        return a.findViewById(id).getBackground().getConstantState()
                == a.getDrawable(R.mipmap.cc_btn_switch_on).getConstantState();
    }

    protected static String pref(String key) {
        return PreferenceUtil.getString(key, null);
    }
}
