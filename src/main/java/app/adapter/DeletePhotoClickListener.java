/*
 * Handles a tap on a photo row's delete button. It finds the row's file through the view holder in
 * the button's tag and shows a confirm dialog, whose listener does the deletion.
 */
package app.adapter;

import core.app.common.AppUtils;

import android.view.View;

import java.io.File;

import vn.caltanex.screenrecorder.R;

public class DeletePhotoClickListener implements View.OnClickListener {

    public DeletePhotoClickListener(PhotoGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The holder is put in the tag during onBindViewHolder. getAdapterPosition gives the row's
        // index at click time, and that index is also passed on so the confirm step removes the
        // same entry.
        int index = ((PhotoGridAdapter.PhotoViewHolder) view.getTag()).getAdapterPosition();
        File file = adapter.files.get(index);
        if (file != null) {
            AppUtils.showConfirmDialog(adapter.context, adapter.context
                    .getString(R.string.text_confirm_delete, file.getName()),
                    new DeletePhotoConfirmListener(adapter, file, index));
        }
    }

    public final PhotoGridAdapter adapter;
}
