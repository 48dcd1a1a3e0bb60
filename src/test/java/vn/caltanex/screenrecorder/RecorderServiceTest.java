/*
 * Drives the recorder service under Robolectric through five paths: the floating control it adds
 * to the window manager, the screens its buttons start, the commands that make the control visible
 * again, and a record-and-stop cycle through the record prompt. Each test gets a fresh service
 * from the field initialisers, which create and start it, so the control already exists before any
 * test body runs. send feeds commands straight into onStartCommand. answerRecordPrompt builds the
 * prompt activity from the intent the Record button started, so control runs button, then prompt,
 * then service command.
 */
package vn.caltanex.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

import vn.caltanex.screenrecorder.activities.CaptureProjectionActivity;
import vn.caltanex.screenrecorder.activities.PhotoGalleryActivity;
import vn.caltanex.screenrecorder.activities.RecordProjectionActivity;
import vn.caltanex.screenrecorder.activities.SettingActivity;
import vn.caltanex.screenrecorder.activities.VideoGalleryActivity;
import vn.caltanex.screenrecorder.services.RecorderService;

@RunWith(RobolectricTestRunner.class)
public class RecorderServiceTest {
    /**
     * The first start uses start id 1, and send later passes 2, so every later command arrives
     * with a different start id.
     */
    final ServiceController<RecorderService> controller =
            Robolectric.buildService(RecorderService.class).create().startCommand(0, 1);
    final RecorderService service = controller.get();

    /**
     * Buttons are looked up inside the service's own control view, so the tests press exactly what
     * the service put on screen.
     */
    Button button(int id) {
        return service.control.findViewById(id);
    }

    /** Runs the service with a command, as the system does with what the app's screens send. */
    void send(Intent command) {
        service.onStartCommand(command, 0, 2);
    }

    @Test
    public void controlButtonsStartTheirScreensAndTheCommandsBringItBack() {
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Activity.WINDOW_SERVICE));
        // The control must be the first view the window manager holds, which is the overlay the
        // service added.
        assertEquals(service.control, windows.getViews().get(0));
        int[] ids = {R.id.button_record, R.id.button_screenshot, R.id.button_photos, R.id.button_videos, R.id.button_settings};
        String[] words = {"Record", "Screenshot", "Photos", "Videos", "Settings"};
        Class<?>[] screens = {RecordProjectionActivity.class, CaptureProjectionActivity.class,
                PhotoGalleryActivity.class, VideoGalleryActivity.class, SettingActivity.class};
        // Settings has null because it is the only screen that leaves the control visible. The
        // null command is still sent, so the loop can check that the control stays visible.
        String[] comebacks = {"CANCEL_RECORD", "CAPTURE_DONE", "CLOSE_PHOTO_GALLERY", "CLOSE_VIDEO_GALLERY", null};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(words[i], button(ids[i]).getText().toString());
            button(ids[i]).performClick();
            Intent started = shadowOf(service).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            // For example, at i = 0 the expected command is CANCEL_RECORD, so the control must be
            // GONE until that command arrives.
            assertEquals(comebacks[i] == null ? View.VISIBLE : View.GONE, service.control.getVisibility());
            send(RecorderService.createIntent(service, 0, null, comebacks[i]));
            assertEquals(View.VISIBLE, service.control.getVisibility());
        }
        // An error command only shows a toast, with the capture-error text, and does not change
        // the control.
        send(RecorderService.createIntent(service, 0, null, "CAPTURE_ERROR"));
        assertEquals(service.getString(R.string.text_capture_error), ShadowToast.getTextOfLatestToast());

        assertEquals("Close", button(R.id.button_close).getText().toString());
        button(R.id.button_close).performClick();
        // Close makes the service stop itself, but the overlay is removed only when the service is
        // destroyed, so the window list is checked after destroy.
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertTrue(windows.getViews().isEmpty());
    }

    /** Record's prompt, answered as given; returns what the prompt sends the service. */
    Intent answerRecordPrompt(int resultCode, Intent data) {
        button(R.id.button_record).performClick();
        Activity prompt = Robolectric.buildActivity(RecordProjectionActivity.class,
                shadowOf(service).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(prompt).getNextStartedActivityForResult();
        // The prompt's result is delivered under the request code it asked with, so the test
        // checks that code before answering.
        assertEquals(880, request.requestCode);
        shadowOf(prompt).receiveResult(request.intent, resultCode, data);
        // Whatever the answer, the prompt finishes and passes the outcome on as a service start,
        // which the caller then sends on.
        assertTrue(prompt.isFinishing());
        return shadowOf(prompt).getNextStartedService();
    }

    @Test
    public void recordsTheScreenIntoMoviesUntilStop() {
        // The granted answer travels through the prompt, and the resulting command must leave the
        // service recording.
        send(answerRecordPrompt(Activity.RESULT_OK, Host.grantedProjection()));
        ShadowMediaRecorder recorder = Shadow.extract(service.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // The output goes to a ScreenRecorder folder under the public Movies directory, with an
        // .mp4 name.
        File output = new File(recorder.getOutputPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                "ScreenRecorder"), output.getParentFile());
        assertTrue(output.getName().endsWith(".mp4"));
        assertEquals(View.VISIBLE, service.control.getVisibility());
        assertEquals("Stop", button(R.id.button_record).getText().toString());

        // Pressing Record while recording stops it. The recorder is released, the path is handed
        // to the media scanner, a toast shows the path, and the label returns to Record.
        button(R.id.button_record).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(output.getPath()));
        assertEquals(service.getString(R.string.text_file_saved, output.getPath()), ShadowToast.getTextOfLatestToast());
        assertEquals("Record", button(R.id.button_record).getText().toString());
    }

    @Test
    public void cancelledPromptRecordsNothing() {
        // A cancelled prompt still sends a command, CANCEL_RECORD in the CMD extra. The control
        // comes back, yet no recorder is ever created.
        Intent command = answerRecordPrompt(Activity.RESULT_CANCELED, null);
        assertEquals("CANCEL_RECORD", command.getStringExtra("CMD"));
        send(command);
        assertNull(service.recorder);
        assertEquals(View.VISIBLE, service.control.getVisibility());
    }
}
