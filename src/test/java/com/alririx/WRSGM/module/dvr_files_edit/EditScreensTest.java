/*
 * Drives the edit screens for camera clips, camera photos, locked clips and phone clips. They
 * cover selecting rows, downloading to the phone's video folder, cancelling, and deleting after a
 * confirm dialog. Each test opens its editor from the list screen's edit entry and waits for the
 * editor's list. It then checks selection marks, toasts, the files on the card and the phone, and
 * the list screens afterwards. While a camera download runs, the isDownload preference is true and
 * other actions are refused with a toast.
 */
package com.alririx.WRSGM.module.dvr_files_edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alririx.WRSGM.OlderAppTestCase;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.alririx.WRSGM.module.dvr_files.ui.LockVideoEdit;
import com.alririx.WRSGM.module.dvr_files.ui.LockVideoList;
import com.alririx.WRSGM.module.files_manager.FilesManager;
import com.alririx.WRSGM.module.load_files.ui.Phone_VideoList;
import com.alririx.WRSGM.module.load_files_edit.LoadFilesEdit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class EditScreensTest extends OlderAppTestCase {

    /**
     * The content is seeded by the size, so the bytes are the same on every run, and a test
     * compares against the very array it gave the camera.
     */
    private static byte[] data(int size) {
        byte[] b = new byte[size];
        new Random(size).nextBytes(b);
        return b;
    }

    /** The rows that show the selected mark. */
    private static List<Integer> marked(ListView list, int selectId) {
        // Lets pending UI work run for 50 ms, so marks set by a click are drawn before they are
        // counted.
        runFor(50);
        List<Integer> rows = new ArrayList<>();
        // Only the ListView's current child views are checked, which means the rows on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(selectId).getVisibility() == View.VISIBLE) rows.add(i);
        }
        return rows;
    }

    private static Activity openEditor(Activity from, Class<? extends Activity> editor) {
        // The edit entry is tapped by its text. The started intent must target the expected
        // editor, which is then built with that intent.
        tap(from, R.string.edit);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(editor, intent).setup().get();
    }

    private static byte[] onPhone(File dir, String name) throws Exception {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    @Test
    public void cameraClipsAreSelectedDownloadedAndDeleted() throws Exception {
        // The older clip is 16,000,000 bytes so that its download is still running when it is
        // cancelled below.
        byte[] older = data(16_000_000), newer = data(100_000);
        camera.addClip("20240101_100000_F.MP4", older);
        camera.addClip("20240102_100000_F.MP4", newer);
        ActivityController<FilesManager> screen = Robolectric.buildActivity(FilesManager.class).setup();
        // The clip list has three rows for two clips; the editor below lists only the two clips.
        loaded(screen.get(), R.id.video_list, 3);
        Activity edit = openEditor(screen.get(), DvrFilesEdit.class);
        ListView list = loaded(edit, R.id.dvr_edit_video_list, 2);
        View download = edit.findViewById(R.id.dvr_edit_video_download), cancel = edit.findViewById(R.id.dvr_edit_video_cancel_download);

        // Nothing is selected yet, so download only shows a toast.
        download.performClick();
        assertToast(R.string.pleaseSelectedFiles);
        // A click marks one row; select all marks both rows and select none clears them.
        shadowOf(list).performItemClick(1);
        assertEquals(List.of(1), marked(list, R.id.dvr_edit_video_select));
        edit.findViewById(R.id.dvr_edit_video_selectall).performClick();
        assertEquals(List.of(0, 1), marked(list, R.id.dvr_edit_video_select));
        edit.findViewById(R.id.dvr_edit_video_selectnone).performClick();
        assertEquals(List.of(), marked(list, R.id.dvr_edit_video_select));

        File olderOnPhone = new File(Phone_VideoList.videoDir(), "20240101_100000_F.MP4");
        // Row 1 is the older clip, because the editor lists the later name first.
        shadowOf(list).performItemClick(1);
        download.performClick();
        // The running download sets isDownload, so the photo tab and delete are refused with
        // pleaseCancelDownload.
        assertTrue(PreferenceUtil.getBoolean("isDownload", false));
        edit.findViewById(R.id.dvr_edit_photo).performClick();
        assertToast(R.string.pleaseCancelDownload);
        edit.findViewById(R.id.dvr_edit_video_delete).performClick();
        assertToast(R.string.pleaseCancelDownload);
        // Cancel clears isDownload, shows the download button again and removes the partly written
        // file.
        cancel.performClick();
        assertToast(R.string.download_cancel);
        assertFalse(PreferenceUtil.getBoolean("isDownload", true));
        assertEquals(View.VISIBLE, download.getVisibility());
        waitFor("the cancelled file gone", () -> !olderOnPhone.exists());

        edit.findViewById(R.id.dvr_edit_video_selectall).performClick();
        download.performClick();
        // The cancel button is visible while the download runs and gone once it succeeds.
        assertEquals(View.VISIBLE, cancel.getVisibility());
        waitForToast(R.string.downloadSuccessfully);
        assertArrayEquals(newer, onPhone(Phone_VideoList.videoDir(), "20240102_100000_F.MP4"));
        assertArrayEquals(older, onPhone(Phone_VideoList.videoDir(), olderOnPhone.getName()));
        // A thumbnail jpg with the clip's base name is written next to the downloaded clip.
        assertTrue(new File(Phone_VideoList.videoDir(), "20240102_100000_F.jpg").length() > 0);
        assertFalse(PreferenceUtil.getBoolean("isDownload", true));
        assertEquals(View.GONE, cancel.getVisibility());
        // Asking to download a clip the phone already holds is refused with file_exist.
        shadowOf(list).performItemClick(1);
        download.performClick();
        assertToast(R.string.file_exist);

        // The row selected by the click above, the older clip, is deleted after the confirm,
        // leaving only the newer clip on the card.
        edit.findViewById(R.id.dvr_edit_video_delete).performClick();
        answer(R.string.isDeleteSelecte, R.string.queding);
        waitForToast(R.string.deleteSuccess);
        assertEquals(List.of("20240102_100000_F.MP4"), camera.listClips());
        loaded(edit, R.id.dvr_edit_video_list, 1);
        // Pausing and resuming the files screen reloads it to two rows: the extra row and the one
        // remaining clip.
        screen.pause().resume();
        loaded(screen.get(), R.id.video_list, 2);
    }

    @Test
    public void cameraPhotosOpenOnTheirTabAndADeleteTheCameraRefusesKeepsThem() throws Exception {
        camera.addPhoto("20240104_100000_F.JPG", jpeg());
        camera.addPhoto("20240105_100000_F.JPG", jpeg());
        FilesManager files = Robolectric.buildActivity(FilesManager.class).setup().get();
        files.findViewById(R.id.dvr_photo).performClick();
        loaded(files, R.id.photo_list, 2);
        Activity edit = openEditor(files, DvrFilesEdit.class);
        ListView list = loaded(edit, R.id.dvr_edit_photo_list, 2);
        // The card is removed after the list has loaded, so the camera refuses the delete.
        camera.removeCard();
        edit.findViewById(R.id.dvr_edit_photo_selectall).performClick();
        edit.findViewById(R.id.dvr_edit_photo_delete).performClick();
        answer(R.string.isDeleteSelecte, R.string.queding);
        waitForToast(R.string.deleteFail);
        // After the failure both photos stay in the list and the confirm dialog is closed.
        assertEquals(2, list.getCount());
        assertFalse(anyDialogShowing());
    }

    @Test
    public void lockedClipsAreDownloadedAndDeletedAfterTheLockWarning() throws Exception {
        byte[] clip = data(100_000);
        camera.addLockedClip("20240103_100000_F.MP4", clip);
        camera.addClip("20240101_100000_F.MP4", data(10));
        ActivityController<LockVideoList> screen = Robolectric.buildActivity(LockVideoList.class).setup();
        loaded(screen.get(), R.id.lock_video_list, 1);
        Activity edit = openEditor(screen.get(), LockVideoEdit.class);
        // Only the locked clip is listed here; the regular clip is not.
        ListView list = loaded(edit, R.id.lock_video_edit, 1);
        edit.findViewById(R.id.lock_video_selectall).performClick();
        assertEquals(List.of(0), marked(list, R.id.lock_video_select));
        edit.findViewById(R.id.lock_edit_video_download).performClick();
        waitForToast(R.string.downloadSuccessfully);
        assertArrayEquals(clip, onPhone(Phone_VideoList.videoDir(), "20240103_100000_F.MP4"));

        edit.findViewById(R.id.lock_video_selectall).performClick();
        ((View) withText(edit.getWindow().getDecorView(), R.string.delete).getParent()).performClick();
        // Locked clips are deleted only after the lock warning is confirmed.
        answer(R.string.delete_lock_video_tip, R.string.queding);
        waitForToast(R.string.deleteSuccess);
        assertEquals(List.of(), camera.listLockedClips());
        // Only the locked clip is removed; the regular clip stays on the card.
        assertEquals(List.of("20240101_100000_F.MP4"), camera.listClips());
        screen.pause().resume();
        assertEquals(0, ((ListView) screen.get().findViewById(R.id.lock_video_list)).getCount());
    }

    @Test
    public void phoneClipsAreSelectedAndDeletedWithTheirThumbnails() throws Exception {
        // A phone clip plus a jpg with the same base name, which is deleted along with the clip.
        File clip = new File(Phone_VideoList.videoDir(), "20240101_100000_F.MP4"), thumb = new File(clip.getParent(), "20240101_100000_F.jpg");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), jpeg());
        Files.write(thumb.toPath(), jpeg());
        Activity edit = Robolectric.buildActivity(LoadFilesEdit.class).setup().get();
        ListView list = loaded(edit, R.id.load_edit_video_list, 1);
        // With nothing selected, delete only shows a toast.
        edit.findViewById(R.id.load_edit_video_delete).performClick();
        assertToast(R.string.pleaseSelectedFiles);
        edit.findViewById(R.id.load_edit_video_selectall).performClick();
        assertEquals(List.of(0), marked(list, R.id.load_edit_video_select));
        edit.findViewById(R.id.load_edit_video_delete).performClick();
        answer(R.string.isDeleteSelecte, R.string.queding);
        assertToast(R.string.deleteSuccess);
        // Neither the clip nor its thumbnail may remain, and the list must be empty.
        assertFalse(clip.exists() || thumb.exists());
        assertEquals(0, list.getCount());
    }
}
