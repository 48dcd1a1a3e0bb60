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
        int index = ((VideoListAdapter.VideoViewHolder) view.getTag()).getAdapterPosition();
        VideoListAdapter adapter1 = adapter;
        // The file and index are captured now and handed to the dialog. Nothing is deleted until
        // the user confirms.
        File file = (File) adapter1.files.get(index);
        // A null list entry opens no dialog.
        if (file != null) {
            AppUtils.showConfirmDialog(adapter1.context, adapter.context.getString
                    (R.string.text_confirm_delete, new Object[]{file.getName()}),
                    new DeleteVideoConfirmListener(adapter1, file, index));
        }
    }

    public final VideoListAdapter adapter;
}
