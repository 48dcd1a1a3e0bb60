/*
 * When run, stops the activity's current projection. If getProjection returns null, the task does
 * nothing.
 */
package app.listener;

import vn.caltanex.screenrecorder.activities.CaptureProjectionActivity;

public class ProjectionStopTask implements Runnable {

    public ProjectionStopTask(CaptureProjectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (CaptureProjectionActivity.getProjection(activity) != null) {
            CaptureProjectionActivity.getProjection(activity).stop();
        }
    }

    public final CaptureProjectionActivity activity;
}
