/*
 * Writes an int, a string and a boolean through PreferenceUtil and reads them back. It then scans
 * the app's shared_prefs folder for the XML file that holds one of the keys. All three values must
 * be in that one file, which holds only once every commit has reached disk.
 */
package com.alririx.WRSGM.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {

    @Test
    public void valuesAreReadBackAndInOneFileOnDiskOnceWritten() throws Exception {
        // Before any write, the given default comes back.
        assertEquals(1, PreferenceUtil.getInt("NowDvrType", 1));
        PreferenceUtil.commitInt("NowDvrType", 0);
        PreferenceUtil.commitString("ssid", "CARDV-1");
        PreferenceUtil.commitBoolean("SQ82S", true);
        assertEquals(0, PreferenceUtil.getInt("NowDvrType", 1));
        assertEquals("CARDV-1", PreferenceUtil.getString("ssid", ""));
        assertTrue(PreferenceUtil.getBoolean("SQ82S", false));

        String xml = "";
        for (File f : new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs").listFiles()) {
            String text = new String(Files.readAllBytes(f.toPath()));
            // If no file mentions the key, xml stays empty and the assertion below fails with that
            // empty text as its message.
            if (text.contains("NowDvrType")) xml = text;
        }
        assertTrue(xml, xml.contains("\"NowDvrType\" value=\"0\"") && xml.contains(">CARDV-1<")
                && xml.contains("\"SQ82S\" value=\"true\""));
    }
}
