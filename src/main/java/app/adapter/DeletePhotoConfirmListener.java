package app.adapter;

import app.recorder.ui.callback.DialogCallback;

import java.io.File;

public class DeletePhotoConfirmListener implements DialogCallback {

    public DeletePhotoConfirmListener(PhotoGridAdapter adapter, File file, int position) {
        this.adapter = adapter;
        this.file = file;
        this.position = position;
    }

    @Override
    public void onConfirm() {
        // run() is called directly, so the file is deleted on this thread before the list entry is
        // removed. A file that could not be deleted keeps its entry.
        new PhotoGridAdapter.FileDeleteTask(file, null).run();
        if (file.exists()) {
            return;
        }
        // Removes by the index captured when the dialog opened, so the list must not change while
        // the dialog is shown.
        adapter.files.remove(position);
        adapter.notifyDataSetChanged();
        adapter.listener.onDataChanged();
    }

    @Override
    public void onCancel() {
        // Cancel is forwarded to the listener. The list is untouched.
        adapter.listener.onCancel();
    }

    public final File file;
    public final PhotoGridAdapter adapter;
    public final int position;
}
