/*
 * Keeps the video gallery's no-data view in step with the adapter's list. After a change it shows
 * the view when no files remain and hides it otherwise.
 */
package app.listener;

import android.view.View;

import app.recorder.ui.callback.DataChangeListener;

import vn.caltanex.screenrecorder.activities.VideoGalleryActivity;

public class VideoEmptyStateListener implements DataChangeListener {

    public VideoEmptyStateListener(VideoGalleryActivity.VideoGalleryUpdater updater) {
        owner = updater;
    }

    @Override
    public void onDataChanged() {
        // Reads the list size at call time, so it has to run after the entry is removed, as
        // DeleteVideoConfirmListener does.
        VideoGalleryActivity.getNoDataView(owner.activity).setVisibility(VideoGalleryActivity
                .getAdapter(owner.activity).files.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCancel() {
    }


    public final VideoGalleryActivity.VideoGalleryUpdater  owner;
}
