/*
 * Drives CaptureProjectionActivity under Robolectric. Each test gets a new activity that has
 * already asked for the capture prompt, answers that prompt, then checks the command sent to the
 * service or the saved picture. Frames come from ShadowFrameReader, whose frame is set before the
 * prompt is answered, and Host supplies granted projection data and the waiting loop.
 */
package vn.caltanex.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.ImageReader;
import android.os.Environment;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import vn.caltanex.screenrecorder.activities.CaptureProjectionActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFrameReader.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureProjectionActivityTest {
    /**
     * Field initializers run for each test, so every test starts with a new activity built through
     * setup(), and prompt is the first activity that activity started for a result.
     */
    final CaptureProjectionActivity activity = Robolectric.buildActivity(CaptureProjectionActivity.class).setup().get();
    final ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
    final Point size = new Point();

    @Before
    public void readScreenSize() {
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
    }

    void answerPrompt(int resultCode) throws InterruptedException {
        assertEquals(1118, prompt.requestCode);
        // The result is delivered only once the activity's handler exists.
        Host.idleUntil(() -> activity.handler != null);
        shadowOf(activity).receiveResult(prompt.intent, resultCode,
                resultCode == Activity.RESULT_OK ? Host.grantedProjection() : null);
        // Advances the main looper by 500 ms so the work posted after the result can run.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Answers the prompt, posts one frame to the capture and returns what the service is sent. */
    String capture(int resultCode, ByteBuffer pixels, int rowStride) throws InterruptedException {
        ShadowFrameReader.frame = ShadowFrameReader.frame(size.x, size.y, rowStride, pixels);
        answerPrompt(resultCode);
        ImageReader reader = CaptureProjectionActivity.getImageReader(activity);
        // A refusal leaves no reader. Otherwise an empty canvas is posted to the reader's surface
        // to signal a frame, and the test expects the saved pixels to be the ones set on
        // ShadowFrameReader.frame.
        if (reader != null) {
            Surface surface = reader.getSurface();
            Canvas canvas = surface.lockCanvas(null);
            surface.unlockCanvasAndPost(canvas);
        }
        Host.idleUntil(activity::isFinishing);
        return shadowOf(activity).getNextStartedService().getStringExtra("CMD");
    }

    @Test
    public void savesTheFrameAsJpegInPictures() throws Exception {
        // Green above, magenta below (the host's bitmaps may hold red and blue the other way
        // round), and white row padding that must be cropped off.
        int rowStride = size.x * 4 + 32;
        // The extra 32 bytes are 8 padding pixels per row, and the buffer holds every padded row.
        ByteBuffer pixels = ByteBuffer.allocate(rowStride * size.y);
        for (int y = 0; y < size.y; y++) {
            for (int x = 0; x < rowStride / 4; x++) {
                // Padding (x >= size.x) is 255 in every byte, so white; the top half has only
                // green set, and the bottom half only red and blue, so magenta.
                byte green = (byte) (x >= size.x || y < size.y / 2 ? 255 : 0);
                byte redAndBlue = (byte) (x >= size.x || y >= size.y / 2 ? 255 : 0);
                pixels.put(new byte[]{redAndBlue, green, redAndBlue, (byte) 255});
            }
        }
        pixels.rewind();
        assertEquals("CAPTURE_DONE", capture(Activity.RESULT_OK, pixels, rowStride));

        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "ScreenRecorder").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("im_\\d\\d-\\d\\d-\\d{4}_\\d\\d-\\d\\d-\\d\\d\\.jpg"));
        BufferedImage image = ImageIO.read(saved[0]);
        assertEquals(size.x, image.getWidth());
        assertEquals(size.y, image.getHeight());
        // Left edge, middle and last column, 10 rows in from the top and the bottom; the last
        // column is green and magenta only if the padding was cropped off.
        for (int x : new int[]{0, size.x / 2, size.x - 1}) {
            assertColor(0x00FF00, image.getRGB(x, 10));
            assertColor(0xFF00FF, image.getRGB(x, size.y - 10));
        }
    }

    static void assertColor(int expected, int rgb) {
        for (int shift = 0; shift < 24; shift += 8) {
            // Each of the three 8-bit colour channels may differ by up to 24, since JPEG is lossy;
            // alpha is not compared.
            assertEquals(expected >> shift & 0xFF, rgb >> shift & 0xFF, 24);
        }
    }

    @Test
    public void refusalSendsCancelCapture() throws Exception {
        assertEquals("CANCEL_CAPTURE", capture(Activity.RESULT_CANCELED, null, 0));
    }

    @Test
    public void unreadableFrameSendsCaptureError() throws Exception {
        // 16 bytes is far less than one row at the stated stride, so the frame cannot be read.
        assertEquals("CAPTURE_ERROR", capture(Activity.RESULT_OK, ByteBuffer.allocate(16), size.x * 4));
    }

    @Test
    public void rotationRebuildsTheReaderForTheNewSize() throws Exception {
        answerPrompt(Activity.RESULT_OK);
        ImageReader portrait = CaptureProjectionActivity.getImageReader(activity);
        // The qualifiers and the display rotation both change before the orientation listener is
        // called, so it sees a landscape display.
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        CaptureProjectionActivity.getOrientationListener(activity).onOrientationChanged(90);
        ImageReader landscape = CaptureProjectionActivity.getImageReader(activity);
        assertEquals(portrait.getHeight(), landscape.getWidth());
        assertEquals(portrait.getWidth(), landscape.getHeight());
    }
}
