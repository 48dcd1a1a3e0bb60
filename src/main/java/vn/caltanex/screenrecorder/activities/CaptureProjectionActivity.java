package vn.caltanex.screenrecorder.activities;

import core.app.common.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import app.listener.MediaScanListener;
import app.listener.ProjectionCleanupTask;
import app.listener.ProjectionHandlerThread;
import app.listener.ProjectionResultTask;
import app.listener.ProjectionStopTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vn.caltanex.screenrecorder.services.RecorderService;

public class CaptureProjectionActivity extends Activity {
    public int resultCode;
    public Intent resultData;
    public MediaProjectionManager projectionManager;
    public MediaProjection projection;
    public ImageReader imageReader;
    public VirtualDisplay virtualDisplay;
    public int screenHeight;
    public int screenWidth;
    public int densityDpi;
    public int imageCount = 0;
    public boolean stopped = false;
    public final DateFormat dateFormat =
            new SimpleDateFormat("'im_'dd-MM-yyyy_HH-mm-ss'.jpg'", Locale.getDefault());

    /**
     * <p>
     * Handler of the background thread on which the projection and image callbacks run.
     * </p>
     */
    public Handler handler;

    public OrientationListener orientationListener;
    public int rotation = 0;
    public Display display;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectionManager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The request code 1118 must match the check in onActivityResult, or the permission result
        // is ignored. A recreated activity gets the result of the request already made.
        if (savedInstanceState == null) {
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 1118);
        }
        // The background thread is started here; handler is used by postCleanup, startCapture and
        // both listeners, so none of them may run before it is set.
        new ProjectionHandlerThread(this).start();
    }

    public static void setHandler(CaptureProjectionActivity activity, Handler handler) {
        activity.handler = handler;
    }

    public static void handleResult(CaptureProjectionActivity activity, int resultCode, Intent data) {
        activity.startCapture(resultCode, data);
    }

    public static MediaProjection getProjection(CaptureProjectionActivity activity) {
        return activity.projection;
    }

    public static VirtualDisplay getVirtualDisplay(CaptureProjectionActivity activity) {
        return activity.virtualDisplay;
    }

    public static ImageReader getImageReader(CaptureProjectionActivity activity) {
        return activity.imageReader;
    }

    public static OrientationListener getOrientationListener(CaptureProjectionActivity activity) {
        return activity.orientationListener;
    }

    /**
     * <p>
     * Posts the cleanup of the projection to the background handler.
     * </p>
     */
    public final void postCleanup() {
        handler.post(new ProjectionStopTask(this));
    }

    /**
     * <p>
     * This method is used to finish capturing and stop this Activity, it is used in several different
     * stages of the class, and allows transfer of a "result string" to the RecorderService
     * </p>
     *
     * @param caller   the Activity, to allow calling variables and preventing passing of Context
     * @param resultId the action for the RecorderService to handle
     */
    public static void stopCapture(CaptureProjectionActivity caller, String resultId) {
        // Call the cleanup handler
        if (!caller.stopped) {
            caller.postCleanup();
            caller.startService(RecorderService.createIntent(caller, caller.resultCode,
                    caller.resultData, resultId));
            caller.stopped = true;
        }
        caller.finish();
    }

    /**
     * <p>
     * This inner class extends an OrientationEventListener to receive screen rotation changes. On
     * orientation change, this event will be called.
     * </p>
     */
    public class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // onOrientationChanged fires for every small change in sensor angle, so only a change
            // in display rotation rebuilds the capture.
            int newRotation = display.getRotation();
            if (newRotation != rotation) {
                rotation = newRotation;

                try {
                    // Recreate the virtual display and the reader for the new screen size
                    if (virtualDisplay != null) {
                        virtualDisplay.release();
                    }
                    if (imageReader != null) {
                        imageReader.setOnImageAvailableListener(null, null);
                        // Closed on the background thread, after any frame it is handling
                        handler.post(imageReader::close);
                    }
                    setupImageReader();
                } catch (Exception e) {
                    e.printStackTrace();
                    stopCapture(CaptureProjectionActivity.this, "CAPTURE_ERROR");
                }
            }
        }
    }

    /**
     * <p>
     * Here the capture is created, where screenshot will begin.
     *
     * @param captureResultCode the result code of the user/system permission dialog
     * @param captureResultData Intent containing permissions and data for capture
     */
    public final void startCapture(int captureResultCode, Intent captureResultData) {
        try {
            // Store current settings
            resultCode = captureResultCode;
            resultData = captureResultData;
            imageCount = 0;
            stopped = false;

            // Initialization of necessary variables
            projection = projectionManager.getMediaProjection(captureResultCode, captureResultData);
            // If no projection is returned, nothing is set up and the service is sent
            // CAPTURE_ERROR.
            if (projection != null) {
                // Grab the DPI
                densityDpi = getResources().getDisplayMetrics().densityDpi;

                // Track rotation, to destroy and recreate the reader on any rotation changes
                display = getWindowManager().getDefaultDisplay();
                setupImageReader();

                // Create a listener for device orientation changes
                orientationListener = new OrientationListener(this);
                if (orientationListener.canDetectOrientation()) {
                    orientationListener.enable();
                }

                // Register a callback for when the projection stops
                projection.registerCallback(new ProjectionStopCallback(), handler);

            } else {
                stopCapture(this, "CAPTURE_ERROR");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clean up the projection
            handler.post(new ProjectionStopTask(this));
            // Start the RecorderService with failed result
            startService(RecorderService.createIntent(this, resultCode, resultData,
                    "CAPTURE_ERROR"));
            finish();
        }
    }

    /**
     * <p>
     * Setup the sized Virtual Display, and the ImageReader.
     * </p>
     */
    public final void setupImageReader() {
        // getRealSize gives the full display size, including system bars, in the current rotation,
        // so width and height swap between portrait and landscape.
        Point screenSize = new Point();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay()
                .getRealSize(screenSize);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;

        // Two buffers let acquireLatestImage skip an older frame while a newer one is pending.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
        virtualDisplay =
                projection.createVirtualDisplay("vn.caltanex.screenrecorder.CAPTURE_SCREEN",
                        screenWidth,
                        screenHeight,
                        densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                        imageReader.getSurface(),
                        null,
                        handler);
        // The listener is attached last, once the virtual display is producing frames into this
        // reader's surface.
        imageReader.setOnImageAvailableListener(new ImageAvailableListener(), handler);
    }

    /**
     * <p>
     * This class listens for a new image and saves the first one as a JPEG screenshot in the
     * pictures folder.
     * </p>
     */
    public class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            FileOutputStream fileOutputStream = null;
            Bitmap bitmap = null;
            Bitmap croppedBitmap = null;
            Image acquiredImage = null;
            try {
                // Only the first frame is saved. imageCount is raised after a save, so every later
                // frame takes this branch and just stops the capture.
                if (imageCount > 0) {
                    // A screenshot was already saved
                    stopCapture(CaptureProjectionActivity.this, "CAPTURE_DONE");
                } else {
                    acquiredImage = reader.acquireLatestImage();
                    if (acquiredImage != null) {
                        // Begin Bitmap calculations to be used for final screenshot
                        final Image.Plane[] planes = acquiredImage.getPlanes();
                        final ByteBuffer buffer = planes[0].getBuffer();

                        final int pixelStride = planes[0].getPixelStride();
                        // Rows may be wider than the image. Example: width 1080, pixelStride 4,
                        // rowStride 4352 gives rowPadding 4352 - 4320 = 32 bytes, so the bitmap is
                        // 1080 + 32/4 = 1088 pixels wide.
                        // The reader's own size is used, as a rotation may resize the screen
                        // while this frame is handled.
                        final int rowPadding =
                                planes[0].getRowStride() - pixelStride * reader.getWidth();

                        // create bitmap, set the h, w and size, add rowPadding
                        bitmap = Bitmap.createBitmap(reader.getWidth() + rowPadding / pixelStride,
                                reader.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        // copyPixelsFromBuffer needs the bitmap to match the padded row layout,
                        // which is why its width includes the padding.
                        bitmap.copyPixelsFromBuffer(buffer);

                        // Crop off the row padding, falling back to the padded bitmap on failure
                        try {
                            croppedBitmap =
                                    Bitmap.createBitmap(bitmap, 0, 0,
                                            reader.getWidth(), reader.getHeight());
                        } catch (OutOfMemoryError | Exception e) {
                            // On failure the padded bitmap is saved as is, with the extra columns
                            // on the right.
                            croppedBitmap = bitmap;
                        }

                        // The padded bitmap is recycled early only when cropping made a separate
                        // copy.
                        if (croppedBitmap != bitmap) {
                            bitmap.recycle();
                        }

                        // Save to new file, open the new file, begin output
                        File imageFile = null;

                        File storageDir =
                                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                        "ScreenRecorder");
                        if (!storageDir.exists()) {
                            storageDir.mkdirs();
                        }
                        // The name has one-second resolution, so two captures in the same second
                        // share a name and the second overwrites the first.
                        imageFile = new File(storageDir, dateFormat.format(new Date()));

                        fileOutputStream = new FileOutputStream(imageFile);

                        // JPEG at quality 100, the highest quality setting.
                        croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

                        fileOutputStream.flush();
                        fileOutputStream.close();

                        // Let the media scanner pick up the written file
                        try {
                            String[] pathSet = {imageFile.getAbsolutePath()};
                            MediaScannerConnection.scanFile(CaptureProjectionActivity.this, pathSet, null,
                                    new MediaScanListener(this));
                        } catch (Exception e) {
                            // do nothing
                        }
                        AppUtils.notifyFileSaved(CaptureProjectionActivity.this, imageFile.getAbsolutePath());

                        //Handle effects of a single image capture
                        imageCount++;
                        stopCapture(CaptureProjectionActivity.this, "CAPTURE_DONE");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopCapture(CaptureProjectionActivity.this, "CAPTURE_ERROR");
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (croppedBitmap != null) {
                    croppedBitmap.recycle();
                }
                if (acquiredImage != null) {
                    acquiredImage.close();
                }
            }
        }
    }

    /**
     * <p>
     * The callback for receiving information about the status of a media projection
     * </p>
     */
    public class ProjectionStopCallback extends MediaProjection.Callback {
        public final CaptureProjectionActivity activity = CaptureProjectionActivity.this;

        @Override
        public void onStop() {
            // Cleanup runs on the background handler, the same thread as the image callbacks.
            handler.post(new ProjectionCleanupTask(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1118 is handled. A denied or cancelled dialog is sent to the service as
        // CANCEL_CAPTURE.
        if (requestCode == 1118) {
            if (resultCode != RESULT_OK) {
                startService(RecorderService.createIntent(this, resultCode, data,
                        "CANCEL_CAPTURE"));
                finish();
            } else {
                // Start the capture after a short delay
                new Handler().postDelayed(new ProjectionResultTask(this, resultCode, data), 500L);
            }
        }
    }
}
