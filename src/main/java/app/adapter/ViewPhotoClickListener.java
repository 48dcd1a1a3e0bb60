/*
 * Handles a tap on a photo's image view. It reads the row's holder from the tag and asks the
 * adapter to open that position's file.
 */
package app.adapter;

import android.view.View;

public class ViewPhotoClickListener implements View.OnClickListener {

    public ViewPhotoClickListener(PhotoGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        int index = ((PhotoGridAdapter.PhotoViewHolder) view.getTag()).getAdapterPosition();
        adapter.viewPhoto(index);
    }

    public final PhotoGridAdapter adapter;
}
