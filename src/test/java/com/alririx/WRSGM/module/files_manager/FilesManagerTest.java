/*
 * Checks FilesManager's tab switching and the phone-side screens it leads to. The bottom tabs hide
 * one fragment and show the other, so the camera fragment is the same object after switching back.
 * A recreated screen must not end up with duplicate list fragments. The phone lists are filled by
 * writing files straight into the phone's video and photo folders. Their rows start a player or
 * photo viewer, and the test builds that activity from the started intent and checks it.
 */
package com.alririx.WRSGM.module.files_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.alririx.WRSGM.OlderAppTestCase;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.common.utils.BottomMenu;
import com.alririx.WRSGM.module.dvr_files.ui.PhotoList;
import com.alririx.WRSGM.module.dvr_files.ui.VideoList;
import com.alririx.WRSGM.module.dvr_files_edit.DvrFilesEdit;
import com.alririx.WRSGM.module.load_files.ui.Phone_PhotoList;
import com.alririx.WRSGM.module.load_files.ui.Phone_PhotoPlay;
import com.alririx.WRSGM.module.load_files.ui.Phone_VideoList;
import com.alririx.WRSGM.module.load_files.ui.PlayerActivity;
import com.alririx.WRSGM.module.load_files_edit.LoadFilesEdit;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class FilesManagerTest extends OlderAppTestCase {

    /**
     * Idles the main looper so pending fragment transactions finish, then returns the first
     * fragment of the type, or null if none was added.
     */
    private static <T extends Fragment> T shown(FilesManager screen, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /**
     * A tab counts as pressed when its label uses the text_press color.
     */
    private static boolean pressed(BottomMenu tab) {
        return ((TextView) tab.findViewById(R.id.tvmenu)).getCurrentTextColor() == tab.getContext().getColor(R.color.text_press);
    }

    private static String opened(FilesManager screen) {
        // Takes the next started intent, so each call uses up one launch.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void bottomTabsSwitchBetweenCameraAndPhoneFilesAndEditOpensTheirEditors() {
        FilesManager files = Robolectric.buildActivity(FilesManager.class).setup().get();
        BottomMenu cameraTab = files.findViewById(R.id.dvr_files), phoneTab = files.findViewById(R.id.load_files);
        DvrFiles cameraFiles = shown(files, DvrFiles.class);
        assertTrue(cameraFiles.isVisible() && pressed(cameraTab) && !pressed(phoneTab));
        // The phone fragment is not added until its tab is first clicked.
        assertNull(shown(files, LoadFiles.class));

        phoneTab.performClick();
        LoadFiles phoneFiles = shown(files, LoadFiles.class);
        assertTrue(phoneFiles.isVisible() && cameraFiles.isHidden() && pressed(phoneTab));
        assertFalse(pressed(cameraTab));
        withText(phoneFiles.getView(), R.string.edit).performClick();
        assertEquals(LoadFilesEdit.class.getName(), opened(files));

        cameraTab.performClick();
        // Switching back shows the same camera fragment instance again instead of a new one.
        assertSame(cameraFiles, shown(files, DvrFiles.class));
        assertTrue(cameraFiles.isVisible() && phoneFiles.isHidden() && pressed(cameraTab));
        withText(cameraFiles.getView(), R.string.edit).performClick();
        assertEquals(DvrFilesEdit.class.getName(), opened(files));
    }

    /** A recreated screen holds one set of lists, and a photo row opens the photos it lists. */
    @Test
    public void aRecreatedScreenShowsOneSetOfListsAndItsPhotosOpen() throws Exception {
        camera.addPhoto("20240104_100000_F.JPG", jpeg());
        camera.addPhoto("20240105_100000_F.JPG", jpeg());
        ActivityController<FilesManager> screen = Robolectric.buildActivity(FilesManager.class).setup();
        screen.get().findViewById(R.id.dvr_photo).performClick();
        loaded(screen.get(), R.id.photo_list, 2);
        // Recreating restores fragments from saved state; the checks below require exactly one
        // fragment of each list type afterwards.
        screen.recreate();
        FilesManager files = screen.get();
        files.findViewById(R.id.dvr_photo).performClick();
        shadowOf(loaded(files, R.id.photo_list, 2)).performItemClick(1);
        for (Class<?> list : new Class<?>[]{DvrFiles.class, VideoList.class, PhotoList.class}) {
            // More than one fragment of a type would mean both a restored list and a new list
            // exist.
            assertEquals(list.getSimpleName(), 1, files.getSupportFragmentManager().getFragments().stream().filter(list::isInstance).count());
        }
        // The photo intent carries the names in list order, later name first.
        assertEquals(List.of("20240105_100000_F.JPG", "20240104_100000_F.JPG"),
                shadowOf(files).getNextStartedActivity().getSerializableExtra("photo_list"));
    }

    /** Leaving the player mid-video and coming back resumes the video, not prepares it again. */
    @Test
    public void thePlayerResumesWhereItWasLeft() throws Exception {
        File clip = new File(Phone_VideoList.videoDir(), "20240101_100000_F.MP4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[1_000]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("video_play", clip.getAbsolutePath()).putExtra("file_name", clip.getName());
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        runFor(100);
        // The video view that the player manager reports as its listener, kept so its state can be
        // read after the pause.
        GSYVideoView video = GSYVideoManager.getListener();
        player.pause();
        // onResume is called directly through instrumentation, after the controller's pause.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(player.get());
        // mCurrentState is read by reflection; a playing state means the video resumed rather than
        // being prepared again.
        assertEquals(GSYVideoView.CURRENT_STATE_PLAYING, (int) ReflectionHelpers.getField(video, "mCurrentState"));
        assertEquals(clip.getAbsolutePath(), playing());
    }

    @Test
    public void phoneListsShowTheDownloadedFilesAndPlayOrViewThem() throws Exception {
        File videos = Phone_VideoList.videoDir(), photos = Phone_PhotoList.photoDir();
        videos.mkdirs();
        photos.mkdirs();
        File older = new File(videos, "20240101_100000_F.MP4"), photo1 = new File(photos, "20240104_100000_F.JPG");
        Files.write(older.toPath(), new byte[3_000_000]);
        Files.write(new File(videos, "20240102_100000_F.MP4").toPath(), new byte[1_000]);
        // This jpg is the newer clip's thumbnail and is not listed as a clip, so the two MP4 files
        // give two rows.
        Files.write(new File(videos, "20240102_100000_F.jpg").toPath(), jpeg());
        Files.write(photo1.toPath(), jpeg());
        Files.write(new File(photos, "20240105_100000_F.JPG").toPath(), jpeg());
        ActivityController<FilesManager> screen = Robolectric.buildActivity(FilesManager.class).setup();
        FilesManager files = screen.get();
        files.findViewById(R.id.load_files).performClick();

        ListView clips = loaded(files, R.id.phone_video_list, 2);
        assertEquals("20240102_100000_F.MP4", ((TextView) clips.getChildAt(0).findViewById(R.id.phone_video_name)).getText().toString());
        // Row 1 is the older 3,000,000-byte clip, which shows as 2.86MB after the newer clip.
        assertEquals("2.86MB", ((TextView) clips.getChildAt(1).findViewById(R.id.phone_video_size)).getText().toString());
        waitFor("thumbnail", () -> showsPicture(clips.getChildAt(0).findViewById(R.id.phone_video_img)));
        shadowOf(clips).performItemClick(1);
        Robolectric.buildActivity(PlayerActivity.class, shadowOf(files).getNextStartedActivity()).setup();
        runFor(100);
        assertEquals(older.getAbsolutePath(), playing());

        Files.write(new File(videos, "20240103_100000_F.MP4").toPath(), new byte[10]);
        // A full stop and restart makes the list read the folder again, now holding three clips.
        screen.pause().stop().restart().start().resume();
        loaded(files, R.id.phone_video_list, 3);

        files.findViewById(R.id.load_photo).performClick();
        shadowOf(loaded(files, R.id.phone_photo_list, 2)).performItemClick(1);
        Intent view = shadowOf(files).getNextStartedActivity();
        // Unlike the camera photo list, the phone list passes absolute paths, in list order.
        assertEquals(List.of(new File(photos, "20240105_100000_F.JPG").getAbsolutePath(), photo1.getAbsolutePath()),
                view.getSerializableExtra("photo_list"));
        Phone_PhotoPlay viewer = Robolectric.buildActivity(Phone_PhotoPlay.class, view).setup().get();
        TextView title = viewer.findViewById(R.id.title);
        assertEquals(photo1.getName(), title.getText().toString());
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        waitFor("photo", () -> showsPicture((ImageView) pager.getChildAt(pager.getChildCount() - 1)));
        // Moving the pager to page 0 changes the title to that photo's name.
        pager.setCurrentItem(0);
        assertEquals("20240105_100000_F.JPG", title.getText().toString());
    }
}
