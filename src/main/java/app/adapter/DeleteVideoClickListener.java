/*
 * Handles a tap on a video row's delete button. It finds the row's file through the view holder in
 * the button's tag and shows a confirm dialog, whose listener deletes the file and its entry.
 */
package app.adapter;

import core.app.common.AppUtils;

import android.view.View;

import java.io.File;

import vn.caltanex.screenrecorder.R;

public class DeleteVideoClickListener implements View.OnClickListener {

    public DeleteVideoClickListener(VideoListAdapter videoListAdapter) {
        adapter = videoListAdapter;
    }

    @Override
    public void onClick(View view) {
        // The tag holds the holder set in onBindViewHolder, so the index is the row's current
        // position when clicked, and that index is handed to the confirm listener for removal.
        int index = ((VideoListAdapter.VideoViewHolder) view.getTag()).getAdapterPosition();
        File file = adapter.files.get(index);
        if (file != null) {
            AppUtils.showConfirmDialog(adapter.context, adapter.context.getString
                    (R.string.text_confirm_delete, file.getName()),
                    new DeleteVideoConfirmListener(adapter, file, index));
        }
    }

    public final VideoListAdapter adapter;
}
