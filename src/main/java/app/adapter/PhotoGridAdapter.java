/*
 * Binds a list of image files to grid rows, showing each file's name, size, Exif resolution and a
 * Glide thumbnail. Photos are opened or shared through FileProvider content URIs. Each bind stores
 * the holder in the tags of the photo, share and delete views and attaches new listeners that hold
 * this adapter. Those listeners read the tag back to get the row position and call viewPhoto,
 * sharePhoto or the delete flow. The public files, listener and context fields are the state they
 * all share.
 */
package app.adapter;

import core.app.common.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.recorder.ui.callback.DataChangeListener;

import java.io.File;
import java.util.ArrayList;

import vn.caltanex.screenrecorder.R;

public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder> {

    /**
     * The list is kept by reference, so entries removed by the delete listener are also removed
     * from the caller's list.
     */
    public PhotoGridAdapter(Context context, ArrayList<File> arrayList, DataChangeListener dataChangeListener) {
        files = arrayList;
        listener = dataChangeListener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder photoviewholder, int i) {
        // Both are "0" when the Exif data or its size tags can't be read, so the resolution then
        // shows as 0x0.
        String height = "0";
        String width = "0";
        File file = files.get(i);
        try {
            ExifInterface exifinterface = new ExifInterface(file.getAbsolutePath());
            width = String.valueOf(exifinterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
            height = String.valueOf(exifinterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0));
        } catch (Exception exception) {
        }
        photoviewholder.nameView.setText(file.getName());
        photoviewholder.sizeView.setText(context.getString(R.string.text_size,
                AppUtils.formatFileSize(file.length())));
        // For example, a 1080 by 2340 image is passed as "1080x2340" into the text_resolution
        // format.
        photoviewholder.resolutionView.setText(context.getString(R.string.text_resolution, width + "x" + height));
        Glide.with(context).load(file).into(photoviewholder.thumbnailView);
        // The listeners get the position from the holder in the tag at click time, not from the i
        // seen here, because i goes stale once entries are removed.
        photoviewholder.photoView.setTag(photoviewholder);
        photoviewholder.shareButton.setTag(photoviewholder);
        photoviewholder.deleteButton.setTag(photoviewholder);
        // New listener objects are created on every bind, and each one holds only this adapter.
        photoviewholder.photoView.setOnClickListener(new ViewPhotoClickListener(this));
        photoviewholder.shareButton.setOnClickListener(new SharePhotoClickListener(this));
        photoviewholder.deleteButton.setOnClickListener(new DeletePhotoClickListener(this));
    }

    /**
     * Shares files.get(i) through a chooser. getUriForFile throws IllegalArgumentException if the
     * file lies outside the paths configured for the provider.
     */
    public final void sharePhoto(int i) {
        Intent intent1 = new Intent(Intent.ACTION_SEND);
        Uri uri =
                FileProvider.getUriForFile(context, "vn.caltanex.screenrecorder.fileprovider", files.get(i));
        intent1.setType("image/*");
        intent1.putExtra(Intent.EXTRA_STREAM, uri);
        // Without the read grant, the chosen app can't read the content URI.
        intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser is titled with text_share_photo and lists the apps that accept an image
        // send.
        context.startActivity(Intent.createChooser(intent1,
                context.getString(R.string.text_share_photo)));
    }

    /**
     * Opens files.get(i) in an image viewer. If no activity handles image content, startActivity
     * throws ActivityNotFoundException.
     */
    public final void viewPhoto(int i) {
        Intent intent1 = new Intent(Intent.ACTION_VIEW);
        Uri uri =
                FileProvider.getUriForFile(context, "vn.caltanex.screenrecorder.fileprovider", files.get(i));
        intent1.setDataAndType(uri, "image/*");
        // This is the same read grant as in sharePhoto; without it the viewer can't open the URI.
        intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent1);
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
        View view = LayoutInflater.from(viewgroup.getContext())
                .inflate(R.layout.gallery_photo_item_layout, viewgroup, false);
        return new PhotoViewHolder(view);
    }

    /**
     * Shared with the click and confirm listeners, which index into it and remove from it.
     */
    public ArrayList<File> files;
    /**
     * Gets onDataChanged after a delete and onCancel when a delete is cancelled.
     */
    public DataChangeListener listener;
    public Context context;

    /**
     * Deletes one file when run. DeletePhotoConfirmListener calls run() directly and then checks
     * file.exists(), because File.delete reports failure by returning false.
     */
    static class FileDeleteTask implements Runnable {

        public FileDeleteTask(File file, ViewPhotoClickListener viewphotoclicklistener) {
            this.file = file;
        }

        @Override
        public void run() {
            try {
                // Only exceptions such as SecurityException reach the catch; an ordinary failure
                // just returns false.
                file.delete();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        public final File file;
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        /**
         * Static accessors that return one of a holder's views.
         */
        public static ImageView getThumbnailView(PhotoViewHolder photoviewholder) {
            return photoviewholder.thumbnailView;
        }

        public static ImageView getPhotoView(PhotoViewHolder photoviewholder) {
            return photoviewholder.photoView;
        }

        public static ImageView getShareButton(PhotoViewHolder photoviewholder) {
            return photoviewholder.shareButton;
        }

        public static ImageView getDeleteButton(PhotoViewHolder photoviewholder) {
            return photoviewholder.deleteButton;
        }

        public ImageView deleteButton;
        public ImageView photoView;
        public TextView resolutionView;
        public TextView sizeView;
        public ImageView thumbnailView;
        public ImageView shareButton;
        public TextView nameView;

        /**
         * The views are looked up once here, so each bind only sets their contents.
         */
        public PhotoViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.textViewName);
            sizeView = (TextView) view.findViewById(R.id.textViewSize);
            resolutionView = (TextView) view.findViewById(R.id.textViewResolution);
            thumbnailView = (ImageView) view.findViewById(R.id.imageViewThumbnail);
            photoView = (ImageView) view.findViewById(R.id.imageViewPhoto);
            shareButton = (ImageView) view.findViewById(R.id.imageButtonShare);
            deleteButton = (ImageView) view.findViewById(R.id.imageButtonDelete);
        }
    }

}
