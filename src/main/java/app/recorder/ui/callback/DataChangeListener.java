package app.recorder.ui.callback;

/**
 * Told when an adapter's list has changed, or when a change was cancelled.
 */
public interface DataChangeListener {
    void onDataChanged();

    void onCancel();
}
