/*
 * Tests the video gallery against two recordings written into the ScreenRecorder folder under
 * Movies. Duration and resolution metadata is registered in Robolectric's metadata retriever for
 * each file URI. Setup opens the activity and waits until both rows are on the list. The tests
 * then read rows, click row buttons and answer delete dialogs through helpers shared with the
 * photo gallery test. The files differ in size and modification time, so order and sizes can be
 * checked.
 */
package vn.caltanex.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.caltanex.screenrecorder.PhotoGalleryActivityTest.click;
import static vn.caltanex.screenrecorder.PhotoGalleryActivityTest.delete;
import static vn.caltanex.screenrecorder.PhotoGalleryActivityTest.text;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import core.app.common.AppUtils;
import vn.caltanex.screenrecorder.activities.VideoGalleryActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class VideoGalleryActivityTest {
    File dir;
    ActivityController<VideoGalleryActivity> controller;
    VideoGalleryActivity activity;
    RecyclerView list;

    @Before
    public void openWithTwoRecordings() throws Exception {
        Host.publicFoldersInExternalStorage();
        dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "ScreenRecorder");
        dir.mkdirs();
        // Each entry is duration in milliseconds, width, height. 3723000 ms is 3723 s, or 1 h 2
        // min 3 s, shown as 01:02:03. 90061000 ms is 90061 s, or 1 day 1 h 1 min 1 s, shown with a
        // day field as 01:01:01:01.
        String[][] metadata = {{"3723000", "1280", "720"}, {"90061000", "720", "1280"}};
        for (int i = 0; i < 2; i++) {
            File video = new File(dir, "vid_" + i + ".mp4");
            // Sizes are 100 and 2100 bytes, and modification times are a minute apart, which makes
            // vid_1 the newer file.
            Files.write(video.toPath(), new byte[100 + i * 2000]);
            video.setLastModified(1_700_000_000_000L + i * 60_000L);
            int[] keys = {MediaMetadataRetriever.METADATA_KEY_DURATION,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT};
            for (int k = 0; k < 3; k++) {
                // Values are keyed by the data source made from the file URI, so only a retriever
                // opened on that same URI gets them.
                ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(
                        RuntimeEnvironment.getApplication(), Uri.fromFile(video)), keys[k], metadata[i][k]);
            }
        }
        controller = Robolectric.buildActivity(VideoGalleryActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.recycler_view);
        // Rows show up only after the activity has loaded the folder, so setup idles until both
        // are children of the list.
        Host.idleUntil(() -> list.getChildCount() == 2);
    }

    @Test
    public void listsTheRecordingsNewestFirstWithTheirDuration() {
        // Newest first puts vid_1 in row 0.
        String[][] rows = {{"vid_1.mp4", "01:01:01:01", "720x1280"}, {"vid_0.mp4", "01:02:03", "1280x720"}};
        for (int row = 0; row < 2; row++) {
            assertEquals(rows[row][0], text(list, row, R.id.textViewName));
            assertEquals(activity.getString(R.string.text_duration, rows[row][1]), text(list, row, R.id.textViewDuration));
            // The expected size is computed with the same formatter from the real file length
            // rather than written as fixed text.
            assertEquals(activity.getString(R.string.text_size, AppUtils.formatFileSize(new File(dir, rows[row][0]).length())),
                    text(list, row, R.id.textViewSize));
            assertEquals(activity.getString(R.string.text_resolution, rows[row][2]), text(list, row, R.id.textViewResolution));
        }
    }

    @Test
    public void aRecordingWithoutDurationMetadataShowsZeroDuration() throws Exception {
        // A third file is a minute newer still and has no registered metadata.
        File video = new File(dir, "vid_2.mp4");
        Files.write(video.toPath(), new byte[100]);
        video.setLastModified(1_700_000_000_000L + 120_000L);
        // Pausing and resuming makes the activity list the folder again. The new file then tops
        // the list with a zero duration.
        controller.pause().resume();
        Host.idleUntil(() -> list.getChildCount() == 3);
        assertEquals("vid_2.mp4", text(list, 0, R.id.textViewName));
        assertEquals(activity.getString(R.string.text_duration, "00:00:00"), text(list, 0, R.id.textViewDuration));
    }

    @Test
    public void playOpensTheRecordingAsMp4() {
        // Row 1 is vid_0 under newest-first order. Its play intent must carry the FileProvider
        // content URI under videos, with read permission granted.
        click(list, 1, R.id.imageViewPlay);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(Uri.parse("content://vn.caltanex.screenrecorder.fileprovider/videos/vid_0.mp4"), play.getData());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareOffersTheStreamInAChooser() {
        // Row 0 is vid_1, so the share intent must carry that file's content URI as its stream.
        click(list, 0, R.id.imageButtonShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertEquals(Uri.parse("content://vn.caltanex.screenrecorder.fileprovider/videos/vid_1.mp4"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksFirstAndTheEmptyViewShowsWhenNoneIsLeft() {
        // Declining keeps the file. Confirming deletes it and drops the row, and the empty view
        // stays hidden while one row remains.
        delete(list, 1, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(dir, "vid_0.mp4").exists());
        delete(list, 1, DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(dir, "vid_0.mp4").exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_data).getVisibility());
        delete(list, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void backSendsCloseVideoGalleryOnce() {
        // Back press and full teardown together must send CLOSE_VIDEO_GALLERY exactly once. The
        // second lookup being null shows that destroy sends no duplicate.
        activity.onBackPressed();
        controller.pause().stop().destroy();
        assertEquals("CLOSE_VIDEO_GALLERY", shadowOf(activity).getNextStartedService().getStringExtra("CMD"));
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
