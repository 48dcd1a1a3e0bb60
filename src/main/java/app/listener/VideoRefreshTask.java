/*
 * Attaches the video adapter to the gallery's RecyclerView. It then shows the no-data view only if
 * the adapter's list is empty.
 */
package app.listener;

import android.view.View;

import vn.caltanex.screenrecorder.activities.VideoGalleryActivity;

public class VideoRefreshTask implements Runnable {

    public VideoRefreshTask(VideoGalleryActivity.VideoGalleryUpdater updater) {
        owner = updater;
    }

    @Override
    public void run() {
        VideoGalleryActivity.getRecyclerView(owner.activity).setAdapter(VideoGalleryActivity.getAdapter(owner.activity));
        // For example, with 0 files the no-data view becomes VISIBLE, and with 2 files it is GONE.
        VideoGalleryActivity.getNoDataView(owner.activity).setVisibility(VideoGalleryActivity
                .getAdapter(owner.activity).files.size() > 0 ? View.GONE : View.VISIBLE);
    }

    public final VideoGalleryActivity.VideoGalleryUpdater owner;
}
