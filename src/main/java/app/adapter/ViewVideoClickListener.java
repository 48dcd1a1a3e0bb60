/*
 * Handles a tap on a video row's play button. It reads the row's holder from the tag and asks the
 * adapter to open that position's file in a player.
 */
package app.adapter;

import android.view.View;

public class ViewVideoClickListener implements View.OnClickListener {

    public ViewVideoClickListener(VideoListAdapter videoListAdapter) {
        adapter = videoListAdapter;
    }

    @Override
    public void onClick(View view) {
        int index = ((VideoListAdapter.VideoViewHolder) view.getTag()).getAdapterPosition();
        adapter.viewVideo(index);
    }

    public final VideoListAdapter adapter;
}
