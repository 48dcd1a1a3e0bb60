/*
 * Holds an activity result code and Intent. When run, it passes them with the activity to
 * CaptureProjectionActivity.handleResult, so that handling happens on whichever thread runs the
 * task.
 */
package app.listener;

import android.content.Intent;

import vn.caltanex.screenrecorder.activities.CaptureProjectionActivity;

public class ProjectionResultTask implements Runnable {

    public ProjectionResultTask(CaptureProjectionActivity activity, int resultCode, Intent resultData) {
        this.activity = activity;
        this.resultCode = resultCode;
        this.resultData = resultData;
    }

    @Override
    public void run() {
        CaptureProjectionActivity.handleResult(activity, resultCode, resultData);
    }

    public final Intent resultData;
    public final CaptureProjectionActivity activity;
    public final int resultCode;
}
