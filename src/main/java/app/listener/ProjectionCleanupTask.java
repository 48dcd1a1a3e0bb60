/*
 * Releases what the owner's activity holds for capture once the stop callback fires. It frees the
 * virtual display, clears the image reader's listener and disables the orientation listener, then
 * removes the callback from the projection.
 */
package app.listener;

import vn.caltanex.screenrecorder.activities.CaptureProjectionActivity;

public class ProjectionCleanupTask implements Runnable {

    public ProjectionCleanupTask(CaptureProjectionActivity.ProjectionStopCallback projectionstopcallback) {
        owner = projectionstopcallback;
    }

    @Override
    public void run() {
        // Each of these three is null-checked because it may never have been set.
        if (CaptureProjectionActivity.getVirtualDisplay(owner.activity) != null) {
            CaptureProjectionActivity.getVirtualDisplay(owner.activity).release();
        }
        if (CaptureProjectionActivity.getImageReader(owner.activity) != null) {
            // Clearing the listener stops new images from reaching the old handler.
            CaptureProjectionActivity.getImageReader(owner.activity).setOnImageAvailableListener(null, null);
        }
        if (CaptureProjectionActivity.getOrientationListener(owner.activity) != null) {
            CaptureProjectionActivity.getOrientationListener(owner.activity).disable();
        }
        // This is not null-checked, so the projection must exist when this runs.
        CaptureProjectionActivity.getProjection(owner.activity).unregisterCallback(owner);
    }

    public final CaptureProjectionActivity.ProjectionStopCallback owner;
}
