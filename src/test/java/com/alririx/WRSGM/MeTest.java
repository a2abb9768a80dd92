/*
 * Checks the Me screen and the help screens. Me shows the cache folder's total size, opens help
 * and about, and empties the cache only after the dialog's right button, keeping the folder
 * itself. Help opens description pages chosen by a type number and opens the online manual in
 * PublicWeb, but only while the default network is active; otherwise it starts nothing and shows a
 * toast. The inherited next and screenOf helpers read what a screen started.
 */
package com.alririx.WRSGM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alririx.WRSGM.ccadk.dvr.AboutActivity;
import com.alririx.WRSGM.ccadk.dvr.DescriptionActivity;
import com.alririx.WRSGM.ccadk.dvr.HelpActivity2;
import com.alririx.WRSGM.ccadk.dvr.MeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class MeTest extends HomeTestCase {

    @Test
    public void meOpensHelpAndAboutAndClearsTheCache() throws Exception {
        // The file sits in a subfolder, so the shown size of 5000 bytes proves that nested files
        // are counted.
        File cached = new File(app.getCacheDir(), "thumbs/clip.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[5000]);
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        TextView size = me.findViewById(R.id.tv_cache_size);
        assertEquals(Formatter.formatFileSize(me, 5000), size.getText().toString());

        me.findViewById(R.id.layout_help).performClick();
        assertEquals(HelpActivity2.class.getName(), screenOf(next(me)));
        me.findViewById(R.id.layout_about).performClick();
        assertEquals(AboutActivity.class.getName(), screenOf(next(me)));

        // The size label's parent is the row that takes the tap.
        View cacheRow = (View) size.getParent();
        cacheRow.performClick();
        // The left button closes the dialog without deleting anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        assertTrue(cached.exists());
        cacheRow.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertFalse(cached.exists());
        // Only the contents go; the cache folder itself stays, and the label drops to the
        // formatted zero size.
        assertTrue(app.getCacheDir().isDirectory());
        assertEquals(Formatter.formatFileSize(me, 0), size.getText().toString());
    }

    @Test
    public void helpOpensItsPagesAndTheManualOnlyOnANetwork() {
        HelpActivity2 help = Robolectric.buildActivity(HelpActivity2.class).setup().get();
        // Each entry is the row to tap, the type extra the opened intent must carry, and the title
        // and description strings that DescriptionActivity must show for that type.
        int[][] pages = {{R.id.stream_function2, 4, R.string.stream_function2, R.string.stream_function_desc2},
                {R.id.stream_function3, 5, R.string.stream_function3, R.string.stream_function_desc3}};
        for (int[] page : pages) {
            help.findViewById(page[0]).performClick();
            Intent open = next(help);
            assertEquals(page[1], open.getIntExtra("type", -1));
            // The description screen is built from the intent help started, so the type extra
            // alone picks its texts.
            DescriptionActivity d = Robolectric.buildActivity(DescriptionActivity.class, open).setup().get();
            assertEquals(help.getString(page[2]), title(d.findViewById(R.id.toolbar_title)));
            assertEquals(help.getString(page[3]), title(d.findViewById(R.id.txt_function)));
        }

        help.findViewById(R.id.stream_function1).performClick();
        Intent manual = next(help);
        assertEquals(PublicWeb.class.getName(), screenOf(manual));
        PublicWeb web = Robolectric.buildActivity(PublicWeb.class, manual).setup().get();
        assertEquals(help.getString(R.string.stream_function1), title(web.findViewById(R.id.toolbar_title)));
        // The web view must have loaded an https address under the documentation host.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webview1)).getLastLoadedUrl().startsWith("https://docs.example/"));

        // With the default network marked inactive, the same row must start no screen and must
        // show the none_network toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        help.findViewById(R.id.stream_function1).performClick();
        assertNull(next(help));
        assertEquals(help.getString(R.string.none_network), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the text of a view that must be a TextView, else the cast throws.
     */
    private static String title(View v) {
        return ((TextView) v).getText().toString();
    }
}
