/*
 * Dialog callback for MainActivity. Confirming runs the activity's permission check through
 * MainActivity.runPermissionCheck, and cancelling does nothing.
 */
package app.listener;

import app.recorder.ui.callback.DialogCallback;

import vn.caltanex.screenrecorder.activities.MainActivity;

public class MainConfirmListener implements DialogCallback {
    public MainConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        MainActivity.runPermissionCheck(activity);
    }

    @Override
    public void onCancel() {

    }

    public final MainActivity activity;
}
