/*
 * Receives the media scanner's completion callback, with the scanned path and URI, and takes no
 * action on either.
 */
package app.listener;

import android.media.MediaScannerConnection;
import android.net.Uri;

import vn.caltanex.screenrecorder.activities.CaptureProjectionActivity;

public class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

    public MediaScanListener(CaptureProjectionActivity.ImageAvailableListener owner) {
    }

    @Override
    public void onScanCompleted(String s, Uri uri) {
    }
}
