package app.listener;

import android.os.Handler;
import android.os.Looper;

import vn.caltanex.screenrecorder.activities.CaptureProjectionActivity;

/**
 * This thread exists only to host a looper for the activity's handler. It keeps looping until that
 * looper quits.
 */
public class ProjectionHandlerThread extends Thread {

    public ProjectionHandlerThread(CaptureProjectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs a looper so the handler given to the activity is bound to this thread.
        Looper.prepare();
        CaptureProjectionActivity.setHandler(activity, new Handler());
        Looper.loop();
    }

    public final CaptureProjectionActivity activity;
}
