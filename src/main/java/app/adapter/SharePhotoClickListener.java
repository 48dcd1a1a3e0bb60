/*
 * Handles a tap on a photo row's share button. It reads the holder from the tag and asks the
 * adapter to share that position's file.
 */
package app.adapter;

import android.view.View;

public class SharePhotoClickListener implements View.OnClickListener {

    public SharePhotoClickListener(PhotoGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        int index = ((PhotoGridAdapter.PhotoViewHolder) view.getTag()).getAdapterPosition();
        adapter.sharePhoto(index);
    }

    public final PhotoGridAdapter adapter;
}
