/*
 * Lists saved screen recordings and tells the recorder service when the gallery closes. Each
 * resume runs a VideoGalleryUpdater: a non-cancellable progress dialog goes up on the UI thread,
 * the background step lists the video files in Movies/ScreenRecorder, sorts them and builds a new
 * adapter, then posts a VideoRefreshTask to the UI thread, and the dialog is dismissed when the
 * task ends. Back, Up and onDestroy all go through closeGallery, whose flag limits the service to
 * one close command. The static getters let the app.listener helpers reach the activity's views
 * and adapter.
 */
package vn.caltanex.screenrecorder.activities;

import core.app.common.AppUtils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.VideoListAdapter;

import app.listener.VideoEmptyStateListener;
import app.listener.VideoNewestFirstComparator;
import app.listener.VideoRefreshTask;

import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import vn.caltanex.screenrecorder.R;
import vn.caltanex.screenrecorder.services.RecorderService;

/**
 * The recordings in Movies/ScreenRecorder, newest first: the photo gallery's twin for videos.
 */
public class VideoGalleryActivity extends Activity {
    public RecyclerView recyclerView;
    public VideoListAdapter adapter;
    public TextView noDataView;
    public ProgressDialog progressDialog;
    /**
     * Set once the close command has gone out and never reset, so a later Back or onDestroy sends
     * nothing more.
     */
    public boolean closed = false;

    public class VideoGalleryUpdater extends AsyncTask<Void, Void, Void> {
        /**
         * Lets the helpers that are given this updater reach the activity.
         */
        public final VideoGalleryActivity activity = VideoGalleryActivity.this;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgress(VideoGalleryActivity.this);
        }

        @Override
        public Void doInBackground(Void... voids) {
            File dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES), "ScreenRecorder");
            // listFiles keeps only files whose extension maps to a video MIME type, and returns an
            // empty list when the folder is missing.
            ArrayList<File> files = AppUtils.listFiles(dir, "video");
            Collections.sort(files, new VideoNewestFirstComparator(this));
            adapter = new VideoListAdapter(VideoGalleryActivity.this, files, new VideoEmptyStateListener(this));

            // doInBackground runs off the UI thread, so the view work is posted with
            // runOnUiThread.
            VideoGalleryActivity.this.runOnUiThread(new VideoRefreshTask(this));
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissProgress(VideoGalleryActivity.this);
        }
    }

    /**
     * Created with the activity as its context; its onPause and onResume are called from the
     * activity's own.
     */
    public StartAppAd startAppAd = new StartAppAd(this);

    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
        // Reloads on every resume, so recordings saved meanwhile are shown.
        new VideoGalleryUpdater().execute();
    }

    @Override
    public void onDestroy() {
        closeGallery();
        // Dismissed here so the dialog does not outlive the activity's window.
        dismissProgress(this);
        super.onDestroy();
    }

    public final void closeGallery() {
        // The closed flag makes sure the service gets CLOSE_VIDEO_GALLERY only once.
        if (!closed) {
            Intent intent = new Intent(this, RecorderService.class);
            intent.putExtra("CMD", "CLOSE_VIDEO_GALLERY");
            startService(intent);
            closed = true;
        }
    }

    public static TextView getNoDataView(VideoGalleryActivity activity) {
        return activity.noDataView;
    }

    public static VideoListAdapter getAdapter(VideoGalleryActivity activity) {
        return activity.adapter;
    }

    public static RecyclerView getRecyclerView(VideoGalleryActivity activity) {
        return activity.recyclerView;
    }

    /**
     * The dialog is built once per activity and then reused; if it is already up, it is dismissed
     * and shown again.
     */
    public static void showProgress(VideoGalleryActivity context) {
        if (context.progressDialog == null) {
            context.progressDialog = new ProgressDialog(context);
            context.progressDialog.setMessage(context.getString(R.string.text_loading));
            context.progressDialog.setCancelable(false);
        }
        if (context.progressDialog.isShowing()) {
            context.progressDialog.dismiss();
        }
        context.progressDialog.show();
    }

    public static void dismissProgress(VideoGalleryActivity context) {
        if (context.progressDialog != null && context.progressDialog.isShowing()) {
            context.progressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_gallery);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        noDataView = (TextView) findViewById(R.id.tv_no_data);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // Shown once per creation, not on each resume.
        startAppAd.showAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is handled as Back, so it also runs closeGallery before the activity finishes.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        closeGallery();
        super.onBackPressed();
    }
}
