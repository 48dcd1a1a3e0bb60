/*
 * Asks the user for screen capture consent and finishes. The outcome goes to RecorderService as
 * START_RECORD or CANCEL_RECORD, together with the result code and data.
 */
package vn.caltanex.screenrecorder.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import vn.caltanex.screenrecorder.services.RecorderService;

public class RecordProjectionActivity extends Activity {
    public MediaProjectionManager projectionManager;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 880 must match the request made in onCreate. Results with any other request code are
        // ignored and the activity stays open.
        if (requestCode == 880) {
            if (resultCode == RESULT_OK) {
                startService(RecorderService.createIntent(this, resultCode, data, "START_RECORD"));
            } else {
                startService(RecorderService.createIntent(this, resultCode, data, "CANCEL_RECORD"));
            }
            // The activity finishes on both outcomes, so nothing is left on screen after the
            // consent dialog.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectionManager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // A recreated activity gets the result of the request already made, so it does not ask
        // again.
        if (savedInstanceState == null) {
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 880);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        setVisible(true);
    }
}
