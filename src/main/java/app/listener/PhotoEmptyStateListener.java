/*
 * Keeps the photo gallery's empty-state view in step with the adapter's list. After a change it
 * shows the view when no files remain and hides it otherwise.
 */
package app.listener;

import android.view.View;

import app.recorder.ui.callback.DataChangeListener;

import vn.caltanex.screenrecorder.activities.PhotoGalleryActivity;

public class PhotoEmptyStateListener implements DataChangeListener {

    public PhotoEmptyStateListener(PhotoGalleryActivity.PhotoGalleryUpdater updater) {
        owner = updater;
    }

    @Override
    public void onDataChanged() {
        // Reads the list size at call time, so it has to run after the entry is removed, as
        // DeletePhotoConfirmListener does.
        PhotoGalleryActivity.getEmptyView(owner.activity).setVisibility(PhotoGalleryActivity
                .getAdapter(owner.activity).files.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCancel() {
    }

    public final PhotoGalleryActivity.PhotoGalleryUpdater owner;
}
