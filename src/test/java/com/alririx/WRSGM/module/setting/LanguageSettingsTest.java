/*
 * Checks LanguageSettings. Tapping a language row ticks it, stores its name in the "language"
 * preference and applies its locale. It also starts HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, in
 * the chosen language. Later screens take the stored choice rather than the current configuration
 * or the phone's language.
 */
package com.alririx.WRSGM.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import com.alririx.WRSGM.HomeActivity;
import com.alririx.WRSGM.OlderAppTestCase;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.alririx.WRSGM.module.files_manager.FilesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Locale;

public class LanguageSettingsTest extends OlderAppTestCase {
    /**
     * Index i here matches index i of the stored, locale and label arrays in the first test.
     */
    private static final int[] TICKS = {R.id.gou_chinese, R.id.gou_english, R.id.gou_german};

    private static void assertTicked(LanguageSettings screen, int tick) {
        // Exactly the given tick is VISIBLE; the others must be GONE, not merely INVISIBLE.
        for (int id : TICKS) assertEquals(id == tick ? View.VISIBLE : View.GONE, screen.findViewById(id).getVisibility());
    }

    @Test
    public void eachLanguageIsAppliedStoredAndOpensHome() {
        String[] stored = {"chinese", "english", "german"};
        Locale[] locales = {Locale.SIMPLIFIED_CHINESE, Locale.ENGLISH, Locale.GERMAN};
        String[] settings = {"设置", "Settings", "Einstellungen"};
        for (int i = 0; i < TICKS.length; i++) {
            LanguageSettings screen = Robolectric.buildActivity(LanguageSettings.class).setup().get();
            ((View) screen.findViewById(TICKS[i]).getParent()).performClick();
            assertTicked(screen, TICKS[i]);
            assertEquals(stored[i], PreferenceUtil.getString("language", null));
            assertEquals(locales[i], screen.getResources().getConfiguration().locale);
            Intent home = shadowOf(screen).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
            // The flags must equal CLEAR_TOP and nothing else.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
            HomeActivity shown = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
            assertNotNull(withLabel(shown.getWindow().getDecorView(), settings[i]));

            // A newly built screen shows the same tick, so the choice is read back from storage.
            assertTicked(Robolectric.buildActivity(LanguageSettings.class).setup().get(), TICKS[i]);
        }
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aPhoneInChineseStartsInChinese() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull(withLabel(home.getWindow().getDecorView(), "设置"));
    }

    @Test
    public void theFileListsKeepTheChosenEnglish() {
        LanguageSettings screen = Robolectric.buildActivity(LanguageSettings.class).setup().get();
        ((View) screen.findViewById(R.id.gou_english).getParent()).performClick();
        Resources resources = screen.getResources();
        Configuration config = resources.getConfiguration();
        // Switches the shared resources back to Chinese after the choice. FilesManager then shows
        // English only if it applies the stored language itself.
        config.locale = Locale.SIMPLIFIED_CHINESE;
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        FilesManager files = Robolectric.buildActivity(FilesManager.class).setup().get();
        assertEquals(Locale.ENGLISH, files.getResources().getConfiguration().locale);
    }
}
