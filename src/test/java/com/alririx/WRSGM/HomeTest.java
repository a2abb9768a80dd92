/*
 * Tests DVRActivity's home screen: its camera, album and Me entries, the permission gate in front
 * of them, the results it receives from screens it opens for a result, and the broadcast receivers
 * it holds while alive. opened skips permission requests and returns the next screen started for a
 * result, so each check sees only screens the entries opened. Results are delivered by hand with
 * receiveResult, using the intent and the codes the started screen left.
 */
package com.alririx.WRSGM;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alririx.WRSGM.CCkit.callback.ConnectionChangeReceiver;
import com.alririx.WRSGM.ccadk.dvr.AddDeviceActivity;
import com.alririx.WRSGM.ccadk.dvr.DVRActivity;
import com.alririx.WRSGM.ccadk.dvr.LocalActivity;
import com.alririx.WRSGM.ccadk.dvr.MeActivity;
import com.alririx.WRSGM.ccadk.helper.HomeWatcherReceiver;
import com.alririx.WRSGM.ccadk.receiver.WiFiDisconnectionReceiver;
import com.alririx.WRSGM.common.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

public class HomeTest extends HomeTestCase {

    @Test
    public void cameraEntriesStoreTheTypeAndOpenAddDevice() {
        grantPermissions();
        activeNetwork(ConnectivityManager.TYPE_WIFI);
        DVRActivity home = Robolectric.buildActivity(DVRActivity.class).setup().get();

        home.findViewById(R.id.txt_dash_cam).performClick();
        // The default 1 differs from the expected 0, so an unset key fails.
        assertEquals(0, PreferenceUtil.getInt("NowDvrType", 1));
        ShadowActivity.IntentForResult add = opened(home);
        assertEquals(AddDeviceActivity.class.getName(), screenOf(add.intent));
        assertEquals(DVRActivity.REQUEST_CODE_ADD, add.requestCode);
        assertEquals("video", add.intent.getStringExtra("recOrPhoto"));

        // Until that screen answers, the entries open nothing more.
        home.findViewById(R.id.txt_dvr_cam).performClick();
        // The other entry still saves its type, 1, even though it opens nothing while
        // AddDeviceActivity has not answered.
        assertEquals(1, PreferenceUtil.getInt("NowDvrType", 0));
        assertNull(opened(home));

        // A cancelled result from AddDeviceActivity ends the wait, so the same tap now opens it
        // again.
        shadowOf(home).receiveResult(add.intent, Activity.RESULT_CANCELED, null);
        home.findViewById(R.id.txt_dvr_cam).performClick();
        assertEquals(AddDeviceActivity.class.getName(), screenOf(opened(home).intent));
    }

    @Test
    public void withoutPermissionsTheTipAsksForThem() {
        DVRActivity home = Robolectric.buildActivity(DVRActivity.class).setup().get();
        // Without permissions, setup asks for them at once with request code 111.
        assertEquals(111, shadowOf(home).getLastRequestedPermission().requestCode);

        home.findViewById(R.id.txt_dash_cam).performClick();
        assertEquals(0, PreferenceUtil.getInt("NowDvrType", 1));
        assertNull(opened(home));
        // The entry still saves its type, but it shows a tip instead of a screen; confirming the
        // tip requests PERMS under REQUEST_CODE_PERMISSION.
        Dialog tip = ShadowDialog.getLatestDialog();
        tap(tip.getWindow().getDecorView(), home.getString(R.string.queding));
        assertFalse(tip.isShowing());
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(DVRActivity.REQUEST_CODE_PERMISSION, asked.requestCode);
        assertArrayEquals(PERMS, asked.requestedPermissions);

        // The album waits behind the same gate; cancel only closes the tip.
        home.findViewById(R.id.txt_album).performClick();
        tip = ShadowDialog.getLatestDialog();
        tap(tip.getWindow().getDecorView(), home.getString(R.string.quxiao));
        assertFalse(tip.isShowing());
        // assertSame shows that cancelling made no new permission request.
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
        assertNull(opened(home));
    }

    @Test
    public void meAnswersAndItsAlbumTabOpensTheAlbum() {
        grantPermissions();
        DVRActivity home = Robolectric.buildActivity(DVRActivity.class).setup().get();

        // Each pass opens MeActivity for REQUEST_CODE_ME, taps one tab and hands Me's result back
        // to home; the tab decides what home does next.
        for (int tab : new int[]{R.id.txt_home, R.id.txt_album}) {
            home.findViewById(R.id.txt_me).performClick();
            ShadowActivity.IntentForResult open = opened(home);
            assertEquals(MeActivity.class.getName(), screenOf(open.intent));
            assertEquals(DVRActivity.REQUEST_CODE_ME, open.requestCode);
            MeActivity me = Robolectric.buildActivity(MeActivity.class, open.intent).setup().get();
            me.findViewById(tab).performClick();
            assertTrue(me.isFinishing());
            shadowOf(home).receiveResult(open.intent, shadowOf(me).getResultCode(), shadowOf(me).getResultIntent());
        }
        // Home only returns; album goes on to the album.
        ShadowActivity.IntentForResult album = opened(home);
        // Only the album pass started a screen: LocalActivity under REQUEST_CODE_LOCAL. Had the
        // home pass started one, the second pass would have found it instead of MeActivity.
        assertEquals(LocalActivity.class.getName(), screenOf(album.intent));
        assertEquals(DVRActivity.REQUEST_CODE_LOCAL, album.requestCode);
        assertNull(opened(home));
    }

    @Test
    public void homeRegistersItsReceiversAndDropsThemWhenDestroyed() {
        myPref().edit().putBoolean("legal", false).commit(); // the licence receiver comes with checkSN
        activeNetwork(ConnectivityManager.TYPE_WIFI);
        ActivityController<DVRActivity> home = Robolectric.buildActivity(DVRActivity.class).setup();
        // Exactly these three receiver classes are registered after setup, and the
        // ACTION_SCREEN_OFF receiver is among them.
        assertEquals(Set.of(HomeWatcherReceiver.class, WiFiDisconnectionReceiver.class, ConnectionChangeReceiver.class), receivers());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));

        home.pause().stop().destroy();
        // Destroying home unregisters all of its receivers, leaving none on the application.
        assertEquals(Set.of(), receivers());
    }

    /**
     * Class of each registered receiver; a set, so two registrations of one class count once.
     */
    private Set<Class<?>> receivers() {
        Set<Class<?>> kinds = new HashSet<>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) kinds.add(w.broadcastReceiver.getClass());
        return kinds;
    }

    /** The screen home opened (all for a result) since the last look, or null. */
    private ShadowActivity.IntentForResult opened(Activity home) {
        next(home);
        ShadowActivity.IntentForResult r = shadowOf(home).getNextStartedActivityForResult();
        // A permission request is also started for a result, so it is skipped by calling again
        // until a real screen or null is found.
        return r != null && PERMISSIONS.equals(r.intent.getAction()) ? opened(home) : r;
    }
}
