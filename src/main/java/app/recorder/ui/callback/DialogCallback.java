package app.recorder.ui.callback;

/**
 * The answer to a confirmation dialog: OK runs onConfirm, any other button runs onCancel.
 */
public interface DialogCallback {
    void onConfirm();

    void onCancel();
}
