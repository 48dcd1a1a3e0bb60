package app.dialog;

import android.content.DialogInterface;

import app.recorder.ui.callback.DialogCallback;

/**
 * Hands a dialog's buttons to a DialogCallback: the positive button confirms, any other cancels.
 */
public class DialogClickListener implements DialogInterface.OnClickListener {

    public DialogClickListener(DialogCallback dialogCallback) {
        callback = dialogCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            callback.onConfirm();
        } else {
            callback.onCancel();
        }
    }

    public final DialogCallback callback;
}
