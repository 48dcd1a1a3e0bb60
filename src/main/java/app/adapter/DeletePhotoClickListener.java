package app.adapter;

import core.app.common.AppUtils;

import android.view.View;

import java.io.File;

import vn.caltanex.screenrecorder.R;

public class DeletePhotoClickListener implements View.OnClickListener {

    public DeletePhotoClickListener(PhotoGridAdapter adapter1) {
        adapter = adapter1;
    }

    @Override
    public void onClick(View view) {
        int index = ((PhotoGridAdapter.PhotoViewHolder) view.getTag()).getAdapterPosition();
        PhotoGridAdapter adapter1 = adapter;
        // The file and index are captured now and handed to the dialog. Nothing is deleted until
        // the user confirms.
        File file = (File) adapter1.files.get(index);
        // A null list entry opens no dialog.
        if (file != null) {
            AppUtils.showConfirmDialog(adapter1.context, adapter.context
                    .getString(R.string.text_confirm_delete, new Object[]{file.getName()}),
                    new DeletePhotoConfirmListener(adapter1, file, index));
        }
    }

    public final PhotoGridAdapter adapter;
}
