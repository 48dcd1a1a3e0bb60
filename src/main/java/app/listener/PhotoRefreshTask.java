/*
 * Attaches the photo adapter to the gallery's RecyclerView. It then shows the empty-state view
 * only if the adapter's list is empty.
 */
package app.listener;

import android.view.View;

import vn.caltanex.screenrecorder.activities.PhotoGalleryActivity;

public class PhotoRefreshTask implements Runnable {

    public PhotoRefreshTask(PhotoGalleryActivity.PhotoGalleryUpdater updater) {
        owner = updater;
    }

    @Override
    public void run() {
        PhotoGalleryActivity.getRecyclerView(owner.activity).setAdapter(PhotoGalleryActivity.getAdapter(owner.activity));
        // For example, with 0 files the empty view becomes VISIBLE, and with 3 files it is GONE.
        PhotoGalleryActivity.getEmptyView(owner.activity).setVisibility(PhotoGalleryActivity.getAdapter(owner.activity).files
                .size() > 0 ? View.GONE : View.VISIBLE);
    }

    public final PhotoGalleryActivity.PhotoGalleryUpdater owner;
}
