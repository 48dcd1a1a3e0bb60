/*
 * Handles a tap on a video row's share button. It reads the row's holder from the tag and asks the
 * adapter to share that position's file.
 */
package app.adapter;

import android.view.View;

public class ShareVideoClickListener implements View.OnClickListener {

    public ShareVideoClickListener(VideoListAdapter videoListAdapter) {
        adapter = videoListAdapter;
    }

    @Override
    public void onClick(View view) {
        int index = ((VideoListAdapter.VideoViewHolder) view.getTag()).getAdapterPosition();
        adapter.shareVideo(index);
    }

    public final VideoListAdapter adapter;
}
