/*
 * Sets up tests of the older app's screens and gives them small helpers built on Robolectric's
 * shadows. The setup picks the camera's firmware and type, reports the camera's Wi-Fi as the
 * current connection, and clears the video and photo folders held in CCKitUnit. The helpers find
 * views and dialogs by a string resource's text, wait for or assert toasts, make a 16:9 JPEG, wait
 * for a list to load, read the video player's address and download a URL.
 */
package com.alririx.WRSGM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alririx.WRSGM.CCkit.cckit.CCKitUnit;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Base of the older app's tests: the camera is a dash cam (type 0) with its older XML firmware, the
 * phone is on its Wi-Fi, and the phone's folders are this test's own (the current app's home, which
 * sets CCKitUnit's, does not run here).
 */
public abstract class OlderAppTestCase extends AppTestCase {

    @Before
    public void olderCamera() {
        camera.setFirmware("xml");
        useCamera(0);
        onWifi("ACV_DVR_0001");
        // The fields are static, so without this a folder set by an earlier test in the same JVM
        // would remain.
        CCKitUnit.VIDEO_DIR = null;
        CCKitUnit.PHOTO_DIR = null;
    }

    protected static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static void onWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // WifiInfo reports an SSID wrapped in double quotes, so the name is quoted the same way.
        shadowOf(info).setSSID('"' + ssid + '"');
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    protected static void waitForToast(int id) {
        // Polls until the latest toast matches, so a toast shown later from background work is
        // still caught.
        waitFor("toast " + text(id), () -> text(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void assertToast(int id) {
        assertEquals(text(id), ShadowToast.getTextOfLatestToast());
    }

    protected static View withText(View root, int textId) {
        return withLabel(root, text(textId));
    }

    protected static void tap(Activity screen, int textId) {
        // Searches the whole window, toolbar included, for the view labelled with that string.
        withText(screen.getWindow().getDecorView(), textId).performClick();
    }

    protected static Dialog dialogShowing(int textId) {
        // Skips dialogs that were shown and then dismissed; returns the first still showing whose
        // window holds the text, or null if there is none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && withText(d.getWindow().getDecorView(), textId) != null) return d;
        }
        return null;
    }

    protected static void answer(int messageId, int buttonId) {
        Dialog d = dialogShowing(messageId);
        // The message text is the failure message, so a missing dialog names what was expected.
        assertNotNull(text(messageId), d);
        withText(d.getWindow().getDecorView(), buttonId).performClick();
    }

    protected static boolean anyDialogShowing() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing);
    }

    /** A loaded 16:9 picture (the camera's thumbnails, the tests' photos); the loader's own are not 16:9. */
    protected static boolean showsPicture(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Allows a cross-product gap of up to 16: 640x360 gives 5760 - 5760 = 0, and 640x361 gives
        // 5760 - 5776, off by 16 and still accepted, so one pixel of rounding in the height
        // passes.
        return Math.abs(b.getWidth() * 9 - b.getHeight() * 16) <= 16;
    }

    protected static byte[] jpeg() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A black 640x360 image, which showsPicture accepts.
        ImageIO.write(new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** The list once it shows this many rows (the camera clips' list counts its header) and no dialog. */
    protected static ListView loaded(Activity screen, int listId, int rows) {
        // Each check looks the view up again, since the list may not exist yet when waiting
        // begins.
        waitFor("rows", () -> screen.findViewById(listId) != null
                && ((ListView) screen.findViewById(listId)).getCount() == rows && !anyDialogShowing());
        // Lets the screen run 100 ms more so work queued by the last change settles before the
        // list is returned.
        runFor(100);
        return screen.findViewById(listId);
    }

    /** The address the video player plays, or null. */
    protected static String playing() throws ReflectiveOperationException {
        GSYVideoView player = GSYVideoManager.getListener();
        if (player == null || !player.isInPlayingState()) return null;
        // The address is read from the private mUrl field of GSYVideoView by reflection.
        Field url = GSYVideoView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        return (String) url.get(player);
    }

    protected static byte[] fetch(String url) throws IOException {
        // Reads the whole body; try-with-resources closes the stream on return and on failure.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
