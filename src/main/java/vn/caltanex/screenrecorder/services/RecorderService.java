/*
 * Keeps a floating control over other apps and records the screen. The control is added through
 * WindowManager on the first start and then kept; its buttons stop a running recording, close the
 * service, or open a screen and hide the control. Those screens report back by starting the
 * service with a command: START_RECORD carries the capture prompt's result and begins a recording,
 * and CAPTURE_ERROR shows a message. A non-null recorder means a recording is running, and the
 * Record button's label follows it. stopRecording and onDestroy release the recorder, the virtual
 * display and the projection.
 */
package vn.caltanex.screenrecorder.services;

import core.app.common.AppUtils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vn.caltanex.screenrecorder.R;
import vn.caltanex.screenrecorder.activities.CaptureProjectionActivity;
import vn.caltanex.screenrecorder.activities.PhotoGalleryActivity;
import vn.caltanex.screenrecorder.activities.RecordProjectionActivity;
import vn.caltanex.screenrecorder.activities.SettingActivity;
import vn.caltanex.screenrecorder.activities.VideoGalleryActivity;

/**
 * The floating control over other apps, and the screen recording that its Record button starts.
 * The other screens send their outcome back as a command under the extra "CMD".
 */
public class RecorderService extends Service implements View.OnClickListener {
    public WindowManager windowManager;
    public View control;
    public Button recordButton;
    public MediaProjection projection;
    public VirtualDisplay virtualDisplay;
    public MediaRecorder recorder;
    public String outputPath;
    /**
     * The quoted parts are literal, so each name is vid_, then day-month-year_hour-minute-second
     * in the default locale, then .mp4.
     */
    public final DateFormat dateFormat =
            new SimpleDateFormat("'vid_'dd-MM-yyyy_HH-mm-ss'.mp4'", Locale.getDefault());

    /**
     * Packs a capture prompt's result for onStartCommand, which reads RESULT_CODE and RESULT_DATA
     * when the command is START_RECORD.
     */
    public static Intent createIntent(Context context, int resultCode, Intent resultData, String command) {
        return new Intent(context, RecorderService.class)
                .putExtra("CMD", command)
                .putExtra("RESULT_CODE", resultCode)
                .putExtra("RESULT_DATA", resultData);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no command (the start), the control is shown; every command shows it again.
        String command = intent == null ? null : intent.getStringExtra("CMD");
        if ("START_RECORD".equals(command)) {
            startRecording(intent.getIntExtra("RESULT_CODE", 0), (Intent) intent.getParcelableExtra("RESULT_DATA"));
        } else if ("CAPTURE_ERROR".equals(command)) {
            Toast.makeText(this, R.string.text_capture_error, Toast.LENGTH_LONG).show();
        }
        showControl();
        // If the system kills the service, it is not restarted until a new command arrives.
        return START_NOT_STICKY;
    }

    public final void showControl() {
        // The control is built and added once; later calls only update its label and make it
        // visible.
        if (control == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            control = LayoutInflater.from(this).inflate(R.layout.floating_control, null);
            recordButton = (Button) control.findViewById(R.id.button_record);
            for (int id : new int[]{R.id.button_record, R.id.button_screenshot, R.id.button_photos,
                    R.id.button_videos, R.id.button_settings, R.id.button_close}) {
                control.findViewById(id).setOnClickListener(this);
            }
            // From O on, app overlays must use TYPE_APPLICATION_OVERLAY, and older versions use
            // TYPE_PHONE; FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            windowManager.addView(control, params);
        }
        recordButton.setText(recorder == null ? R.string.text_record : R.string.text_stop);
        control.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_close) {
            // stopSelf leads to onDestroy, which ends any recording and removes the control.
            stopSelf();
        } else if (id == R.id.button_record && recorder != null) {
            // While recording, Record stops; while idle it falls through to the branch below and
            // opens RecordProjectionActivity.
            stopRecording();
        } else {
            // The control hides while a prompt, a capture or a gallery is up; the screen's
            // command brings it back. Settings leaves it shown.
            if (id != R.id.button_settings) {
                control.setVisibility(View.GONE);
            }
            // Of the six wired ids, Settings is the only one left for the last choice.
            Class<?> screen = id == R.id.button_record ? RecordProjectionActivity.class
                    : id == R.id.button_screenshot ? CaptureProjectionActivity.class
                    : id == R.id.button_photos ? PhotoGalleryActivity.class
                    : id == R.id.button_videos ? VideoGalleryActivity.class
                    : SettingActivity.class;
            // A service has no task of its own, so the activity needs FLAG_ACTIVITY_NEW_TASK.
            startActivity(new Intent(this, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Records the screen, with the microphone, into a dated .mp4 in Movies/ScreenRecorder: the
     * projection's virtual display feeds the recorder's surface.
     */
    public final void startRecording(int resultCode, Intent resultData) {
        projection = ((MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE))
                .getMediaProjection(resultCode, resultData);
        // Real metrics cover the whole display, system bars included, so the video and the virtual
        // display both match the screen's full size.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                "ScreenRecorder");
        dir.mkdirs();
        outputPath = new File(dir, dateFormat.format(new Date())).getAbsolutePath();

        recorder = new MediaRecorder();
        // MediaRecorder needs this order: sources, then output format, then file, size and
        // encoders, then prepare; getSurface and start work only after prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(outputPath);
        recorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 8,000,000 bits per second is about 1 MB of video per second, at 30 frames per second.
        recorder.setVideoEncodingBitRate(8000000);
        recorder.setVideoFrameRate(30);
        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            projection.stop();
            return;
        }
        // The virtual display draws into the recorder's surface; AUTO_MIRROR puts the default
        // display's content on it.
        virtualDisplay = projection.createVirtualDisplay("vn.caltanex.screenrecorder.RECORD_SCREEN",
                metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        recorder.start();
    }

    /**
     * Ends the recording, scans the file and tells the user where it was saved.
     */
    public final void stopRecording() {
        // Both callers check that recorder is non-null first; the recorder is stopped before the
        // display and projection that feed it are released.
        recorder.stop();
        recorder.release();
        recorder = null;
        virtualDisplay.release();
        projection.stop();
        // The scan makes the new file known to the media store, so gallery apps can list it.
        MediaScannerConnection.scanFile(this, new String[]{outputPath}, null, null);
        AppUtils.notifyFileSaved(this, outputPath);
        recordButton.setText(R.string.text_record);
    }

    @Override
    public void onDestroy() {
        // Closing during a recording still finishes and saves the file.
        if (recorder != null) {
            stopRecording();
        }
        if (control != null) {
            windowManager.removeView(control);
        }
        super.onDestroy();
    }
}
