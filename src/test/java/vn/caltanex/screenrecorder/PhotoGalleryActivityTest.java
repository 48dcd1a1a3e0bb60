/*
 * Checks PhotoGalleryActivity with three JPEGs in Pictures/ScreenRecorder: their order and
 * details, opening and sharing through the file provider, deleting behind a confirmation, and the
 * close command. Each test lays out fresh public folders, writes the photos with last-modified
 * times one minute apart, and waits until the list shows all three rows. Rows are read as
 * RecyclerView children, so a child index equals the row's position only while every row is on
 * screen.
 */
package vn.caltanex.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import core.app.common.AppUtils;
import vn.caltanex.screenrecorder.activities.PhotoGalleryActivity;

/**
 * A screen 1000 dp tall keeps all three rows laid out as children at the same time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PhotoGalleryActivityTest {
    File dir;
    ActivityController<PhotoGalleryActivity> controller;
    PhotoGalleryActivity activity;
    RecyclerView list;

    @Before
    public void openWithThreePhotos() throws Exception {
        // Puts the public folders inside external storage, so FileProvider can map the photos, and
        // clears its cached roots left from earlier tests.
        Host.publicFoldersInExternalStorage();
        dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ScreenRecorder");
        dir.mkdirs();
        // Width and height: im_00 is 40x30, im_01 is 60x20 and im_02 is 10x80.
        int[][] sizes = {{40, 30}, {60, 20}, {10, 80}};
        for (int i = 0; i < sizes.length; i++) {
            File photo = new File(dir, "im_0" + i + ".jpg");
            ImageIO.write(new BufferedImage(sizes[i][0], sizes[i][1], BufferedImage.TYPE_INT_RGB), "jpg", photo);
            // Each photo is one minute newer than the one before it, so im_02 is the newest.
            photo.setLastModified(1_700_000_000_000L + i * 60_000L);
        }
        controller = Robolectric.buildActivity(PhotoGalleryActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.recycler_view);
        // Loading finishes after setup, so the test waits for three children.
        Host.idleUntil(() -> list.getChildCount() == 3);
    }

    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    static void click(RecyclerView list, int row, int id) {
        list.getChildAt(row).findViewById(id).performClick();
        // Idles the main looper so the work posted by the click is done before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsThePhotosNewestFirst() throws InterruptedException {
        String[] resolutions = {"10x80", "60x20", "40x30"};
        for (int row = 0; row < 3; row++) {
            // Newest first: row 0 is im_02 and row 2 is im_00, and the resolutions follow the same
            // reversed order.
            File photo = new File(dir, "im_0" + (2 - row) + ".jpg");
            assertEquals(photo.getName(), text(list, row, R.id.textViewName));
            assertEquals(activity.getString(R.string.text_size, AppUtils.formatFileSize(photo.length())),
                    text(list, row, R.id.textViewSize));
            assertEquals(activity.getString(R.string.text_resolution, resolutions[row]), text(list, row, R.id.textViewResolution));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_data).getVisibility());
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.imageViewThumbnail);
        // Thumbnails load after the rows do, so the test waits for the drawable.
        Host.idleUntil(() -> thumbnail.getDrawable() != null);
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void viewOpensThePhotoThroughTheFileProvider() {
        // Row 1 is the middle photo, im_01.
        click(list, 1, R.id.imageViewPhoto);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals(Uri.parse("content://vn.caltanex.screenrecorder.fileprovider/photos/im_01.jpg"), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareOffersTheStreamInAChooser() {
        // Row 0 is the newest photo, im_02.
        click(list, 0, R.id.imageButtonShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://vn.caltanex.screenrecorder.fileprovider/photos/im_02.jpg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Clicks a row's Delete and answers the dialog with the given button. */
    static void delete(RecyclerView list, int row, int button) {
        click(list, row, R.id.imageButtonDelete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message must name the file in that row.
        assertEquals(list.getContext().getString(R.string.text_confirm_delete, text(list, row, R.id.textViewName)),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteAsksFirstAndTheEmptyViewShowsWhenNoneIsLeft() {
        // Cancel keeps both the file and its row.
        delete(list, 0, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(dir, "im_02.jpg").exists());
        assertEquals(3, list.getAdapter().getItemCount());

        delete(list, 0, DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(dir, "im_02.jpg").exists());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("im_01.jpg", text(list, 0, R.id.textViewName));
        // After this delete one row is left, so the empty view stays hidden.
        delete(list, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_data).getVisibility());
        // The last delete empties the list, and the empty view appears.
        delete(list, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void backSendsClosePhotoGalleryOnce() {
        activity.onBackPressed();
        // Back and then destroy both go through the close path, and the second one must send
        // nothing.
        controller.pause().stop().destroy();
        assertEquals("CLOSE_PHOTO_GALLERY", shadowOf(activity).getNextStartedService().getStringExtra("CMD"));
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
