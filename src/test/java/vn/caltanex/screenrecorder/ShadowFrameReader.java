/*
 * Replaces ImageReader under Robolectric so that acquireLatestImage returns the single frame a
 * test has stored in the static field. The frame factory builds that image from a width, height,
 * row stride and pixel buffer. The field is shared by every reader and keeps its value until
 * reassigned; while it is null the reader returns no image.
 */
package vn.caltanex.screenrecorder;

import android.media.Image;
import android.media.ImageReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;

/**
 * The host's ImageReader, handing the app the frame that a test made: Robolectric's own reader
 * gives no readable planes.
 */
@Implements(ImageReader.class)
public class ShadowFrameReader extends ShadowImageReader {
    /**
     * Static, so a test sets it once and every reader the app creates hands back the same image.
     */
    static Image frame;

    @Implementation
    protected Image acquireLatestImage() {
        return frame;
    }

    /** An RGBA_8888 frame with one plane of the given row stride. */
    static Image frame(int width, int height, int rowStride, ByteBuffer pixels) {
        // Pixel stride is fixed at 4 bytes, so a row stride above width × 4 means padding at each
        // row's end. For example, width 10 with row stride 48 leaves 8 padding bytes per row.
        Image.Plane plane = new Image.Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return 4;
            }

            @Override
            public ByteBuffer getBuffer() {
                return pixels;
            }
        };
        return new Image() {
            @Override
            public int getFormat() {
                return 1;
            }

            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public long getTimestamp() {
                return 0;
            }

            @Override
            public int getTransform() {
                return 0;
            }

            @Override
            public int getScalingMode() {
                return 0;
            }

            @Override
            public Image.Plane[] getPlanes() {
                // The image has one plane. close does nothing, so the frame stays readable after
                // the app closes it and can be returned again.
                return new Image.Plane[]{plane};
            }

            @Override
            public void close() {
            }
        };
    }
}
