/*
 * Lists saved screenshots, newest first, in a RecyclerView and reloads them in the background each
 * time the activity resumes. PhotoGalleryUpdater shows a progress dialog, scans the pictures
 * subfolder, sorts the files and builds a new adapter. It then posts a task to the UI thread and
 * dismisses the dialog. Leaving through back, the home button or destruction sends RecorderService
 * a CLOSE_PHOTO_GALLERY command. The closed flag limits that command to one send.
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

import app.adapter.PhotoGridAdapter;

import app.listener.PhotoEmptyStateListener;
import app.listener.PhotoNewestFirstComparator;
import app.listener.PhotoRefreshTask;

import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import vn.caltanex.screenrecorder.R;
import vn.caltanex.screenrecorder.services.RecorderService;

public class PhotoGalleryActivity extends Activity {
    public RecyclerView recyclerView;
    public PhotoGridAdapter adapter;
    public TextView emptyView;
    public ProgressDialog progressDialog;
    /**
     * Set after the first close command, so onBackPressed followed by onDestroy sends the command
     * once.
     */
    public boolean closed = false;

    public class PhotoGalleryUpdater extends AsyncTask<Void, Void, Void> {
        public final PhotoGalleryActivity activity = PhotoGalleryActivity.this;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgress(PhotoGalleryActivity.this);
        }

        @Override
        public Void doInBackground(Void... voids) {
            // The same folder under the public pictures directory that the screenshot capture
            // writes into.
            File dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "ScreenRecorder");
            ArrayList<File> files = AppUtils.listFiles(dir, "image");
            Collections.sort(files, new PhotoNewestFirstComparator(this));
            // The adapter field is replaced here on the worker thread. The task posted next runs
            // on the UI thread.
            adapter = new PhotoGridAdapter(PhotoGalleryActivity.this, files, new PhotoEmptyStateListener(this));

            PhotoGalleryActivity.this.runOnUiThread(new PhotoRefreshTask(this));
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissProgress(PhotoGalleryActivity.this);
        }
    }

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
        // Runs on every resume, so returning to the screen picks up newly saved files. Each run
        // builds a fresh adapter.
        new PhotoGalleryUpdater().execute();
    }

    @Override
    public void onDestroy() {
        // Covers exits that skip onBackPressed. The progress dialog is dismissed so that no window
        // is left showing after destruction.
        closeGallery();
        dismissProgress(this);
        super.onDestroy();
    }

    public final void closeGallery() {
        if (!closed) {
            Intent intent = new Intent(this, RecorderService.class);
            intent.putExtra("CMD", "CLOSE_PHOTO_GALLERY");
            startService(intent);
            closed = true;
        }
    }

    public static TextView getEmptyView(PhotoGalleryActivity activity) {
        return activity.emptyView;
    }

    public static PhotoGridAdapter getAdapter(PhotoGalleryActivity activity) {
        return activity.adapter;
    }

    public static RecyclerView getRecyclerView(PhotoGalleryActivity activity) {
        return activity.recyclerView;
    }

    public static void showProgress(PhotoGalleryActivity context) {
        // The dialog is created once per activity and then reused. A dialog that is already
        // showing is dismissed first, then shown again.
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

    public static void dismissProgress(PhotoGalleryActivity context) {
        if (context.progressDialog != null && context.progressDialog.isShowing()) {
            context.progressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        emptyView = (TextView) findViewById(R.id.tv_no_data);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        startAppAd.showAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Home acts like back, so it also sends the close command.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        closeGallery();
        super.onBackPressed();
    }
}
