/*
 * Binds a list of video files to list rows, showing each file's name, duration, size, resolution
 * and a Glide thumbnail. Videos are played or shared through FileProvider content URIs. The
 * metadata comes from a MediaMetadataRetriever that is opened and released inside each bind. Each
 * bind puts the holder in the tags of the play, share and delete views and attaches new listeners;
 * these read the tag back for the row position and call viewVideo, shareVideo or the delete flow.
 * The public files, listener and context fields are the state they share.
 */
package app.adapter;

import core.app.common.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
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

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    /**
     * The list is kept by reference, so removals made by the delete listener also change the
     * caller's list.
     */
    public VideoListAdapter(Context context, ArrayList<File> arrayList, DataChangeListener dataChangeListener) {
        files = arrayList;
        listener = dataChangeListener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(VideoViewHolder videoviewholder, int i) {
        // Any value not read before an exception stays "0".
        String height = "0";
        String duration = "0";
        String width = "0";
        File file = files.get(i);
        MediaMetadataRetriever mediametadataretriever = null;
        try {
            mediametadataretriever = new MediaMetadataRetriever();
            // setDataSource throws for a file the retriever can't open, and all three values then
            // stay "0".
            mediametadataretriever.setDataSource(context, Uri.fromFile(file));
            // The duration is in milliseconds.
            duration = mediametadataretriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            width = mediametadataretriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = mediametadataretriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        } catch (Exception e) {
        } finally {
            // release runs in finally, so the retriever is freed whether or not extraction failed.
            // Its own exceptions are ignored so they can't abort the bind.
            try {
                if (mediametadataretriever != null) {
                    mediametadataretriever.release();
                }
            } catch (Exception e) {
            }
        }
        // When the retriever throws before the duration is read, it is still "0", and a file with
        // no duration metadata gives null; either way the duration shows 00:00:00.
        long durationMillis = duration == null ? 0L : Long.parseLong(duration);
        videoviewholder.nameView.setText(file.getName());
        // Duration as [dd:]hh:mm:ss, the day part only when it is not zero.
        int totalSeconds = (int) (durationMillis / 1000L);
        // There are 86400 seconds in a day and 3600 in an hour; each smaller unit is taken from
        // the remainder of the larger one.
        int days = totalSeconds / 86400;
        int hours = totalSeconds % 86400 / 3600;
        int minutes = totalSeconds % 86400 % 3600 / 60;
        int seconds = totalSeconds % 86400 % 3600 % 60;
        // Pads each value to two digits, so 5 becomes "05" and 12 stays "12". A day count above 99
        // is printed in full.
        String dayText = days > 9 ? "" + days : "0" + days;
        String hourText = hours > 9 ? "" + hours : "0" + hours;
        String minuteText = minutes > 9 ? "" + minutes : "0" + minutes;
        String secondText = seconds > 9 ? "" + seconds : "0" + seconds;
        videoviewholder.durationView.setText(context.getString(R.string.text_duration,
                days > 0 ? String.format("%s:%s:%s:%s", dayText, hourText, minuteText, secondText)
                        : String.format("%s:%s:%s", hourText, minuteText, secondText)));
        videoviewholder.sizeView.setText(context.getString(R.string.text_size,
                AppUtils.formatFileSize(file.length())));
        videoviewholder.resolutionView.setText(context.getString(R.string.text_resolution, width + "x" + height));
        Glide.with(context).load(file).into(videoviewholder.thumbnailView);
        // The listeners read the row's current position from the holder at click time, because i
        // goes stale after removals.
        videoviewholder.playButton.setTag(videoviewholder);
        videoviewholder.shareButton.setTag(videoviewholder);
        videoviewholder.deleteButton.setTag(videoviewholder);
        // New listener objects are attached on every bind, and each one holds only this adapter.
        videoviewholder.playButton.setOnClickListener(new ViewVideoClickListener(this));
        videoviewholder.shareButton.setOnClickListener(new ShareVideoClickListener(this));
        videoviewholder.deleteButton.setOnClickListener(new DeleteVideoClickListener(this));
    }

    /**
     * Plays files.get(i). getUriForFile throws IllegalArgumentException for a file outside the
     * provider's configured paths. startActivity throws ActivityNotFoundException if nothing
     * handles video/mp4.
     */
    public final void viewVideo(int i) {
        Intent intent1 = new Intent(Intent.ACTION_VIEW);
        Uri uri =
                FileProvider.getUriForFile(context, "vn.caltanex.screenrecorder.fileprovider", files.get(i));
        // The type is video/mp4 for every file, whatever its extension.
        intent1.setDataAndType(uri, "video/mp4");
        // Without the read grant, the player can't read the content URI.
        intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent1);
    }

    /**
     * Shares files.get(i) through a chooser titled text_share_video, offering apps that accept any
     * video type.
     */
    public final void shareVideo(int i) {
        Intent intent1 = new Intent(Intent.ACTION_SEND);
        Uri uri =
                FileProvider.getUriForFile(context, "vn.caltanex.screenrecorder.fileprovider", files.get(i));
        intent1.setType("video/*");
        intent1.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the chosen app open the content URI.
        intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent1,
                context.getString(R.string.text_share_video)));
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
        View view = LayoutInflater.from(viewgroup.getContext()).
                inflate(R.layout.gallery_video_item_layout, viewgroup, false);
        return new VideoViewHolder(view);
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
     * Deletes one file when run. DeleteVideoConfirmListener calls run() directly and then checks
     * file.exists(), because File.delete reports failure by returning false.
     */
    static class VideoDeleteTask implements Runnable {

        public VideoDeleteTask(File file, ViewVideoClickListener viewvideoclicklistener) {
            this.file = file;
        }

        @Override
        public void run() {
            try {
                // Only exceptions such as SecurityException reach the catch.
                file.delete();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        public final File file;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        /**
         * Static accessors that return one of a holder's views.
         */
        public static ImageView getThumbnailView(VideoViewHolder videoviewholder) {
            return videoviewholder.thumbnailView;
        }


        public static ImageView getPlayButton(VideoViewHolder videoviewholder) {
            return videoviewholder.playButton;
        }

        public static ImageView getShareButton(VideoViewHolder videoviewholder) {
            return videoviewholder.shareButton;
        }

        public static ImageView getDeleteButton(VideoViewHolder videoviewholder) {
            return videoviewholder.deleteButton;
        }

        public TextView nameView;
        public TextView durationView;
        public TextView sizeView;
        public TextView resolutionView;
        public ImageView thumbnailView;
        public ImageView playButton;
        public ImageView shareButton;
        public ImageView deleteButton;

        /**
         * The views are found once here, so each bind only sets their contents.
         */
        public VideoViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.textViewName);
            durationView = (TextView) view.findViewById(R.id.textViewDuration);
            sizeView = (TextView) view.findViewById(R.id.textViewSize);
            resolutionView = (TextView) view.findViewById(R.id.textViewResolution);
            thumbnailView = (ImageView) view.findViewById(R.id.imageViewThumbnail);
            playButton = (ImageView) view.findViewById(R.id.imageViewPlay);
            shareButton = (ImageView) view.findViewById(R.id.imageButtonShare);
            deleteButton = (ImageView) view.findViewById(R.id.imageButtonDelete);
        }
    }
}
