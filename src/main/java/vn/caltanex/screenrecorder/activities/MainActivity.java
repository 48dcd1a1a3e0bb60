/*
 * Launch screen that collects the runtime permissions and, on API 23 and later, the
 * draw-over-other-apps grant, then starts RecorderService and finishes. onCreate sets the title
 * typeface from the application and calls checkPermissions. A missing permission is handled in
 * onRequestPermissionsResult and a missing overlay grant in onActivityResult. Each path ends by
 * starting the service, showing a message or showing a dialog. The ad object is paused and resumed
 * along with the activity.
 */
package vn.caltanex.screenrecorder.activities;

import core.app.common.AppUtils;
import core.app.common.BaseActivity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.listener.MainConfirmListener;

import app.dialog.DialogClickListener;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import vn.caltanex.screenrecorder.R;
import vn.caltanex.screenrecorder.ScreenRecorderApplication;
import vn.caltanex.screenrecorder.services.RecorderService;

public class MainActivity extends BaseActivity {
    public StartAppAd startAppAd = new StartAppAd(this);

    public ScreenRecorderApplication app;

    /**
     * Below API 23 the overlay grant is not checked and the service starts at once. Request code
     * 8082 must match the check in onActivityResult.
     */
    public final void startRecorderService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 8082);
            } else {
                startService(new Intent(this, RecorderService.class));
                finish();
            }
        } else {
            startService(new Intent(this, RecorderService.class));
            finish();
        }
    }

    /**
     * If any one of the three permissions is missing, all three are requested together and the
     * method returns. startRecorderService then runs only from onRequestPermissionsResult. Below
     * API 23 the check is skipped.
     */
    public final void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                }, 8089);
                return;
            }
        }
        startRecorderService();
    }

    /**
     * Lets code that holds a MainActivity run the permission check again.
     */
    public static void runPermissionCheck(MainActivity activity) {
        activity.checkPermissions();
    }

    @TargetApi(23)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs on return from the overlay settings screen. resultCode is ignored and the grant
        // itself is read again. The activity finishes in both branches.
        if (requestCode == 8082) {
            if (!Settings.canDrawOverlays(this)) {
                AppUtils.showMessage(this, getString(R.string.text_error_accept_draw_overlay), true);
                finish();
            } else {
                startService(new Intent(this, RecorderService.class));
                finish();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast holds only while the manifest declares ScreenRecorderApplication as the
        // application class.
        app = (ScreenRecorderApplication) getApplication();
        StartAppSDK.init(this, getString(R.string.text_startapp_id), true);
        setContentView(R.layout.activity_main);
        TextView tvAppName = (TextView) findViewById(R.id.tv_app_name);
        tvAppName.setTypeface(app.getTypeface());

        checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Fragment bookkeeping of the base activity
        fragments.noteStateNotSaved();
        // The upper 16 bits hold a one-based index into pendingRequests, and zero means no
        // fragment request. For 8089, 8089 >> 16 is 0, so this block is skipped and only the check
        // below runs.
        int index = (requestCode >> 16) & 0xffff;
        if (index != 0) {
            index--;
            String who = pendingRequests.get(index);
            pendingRequests.remove(index);

            if (who == null) {
                Log.w("FragmentActivity", "Activity result delivered for unknown Fragment.");
            } else if (fragments.findFragmentByWho(who) == null) {
                Log.w("FragmentActivity", "Activity result no fragment exists for who: " + who);
            }
        }
        if (requestCode == 8089) {
            // Results follow the order of the request array: camera, storage, audio. An array
            // shorter than three counts as denied.
            if (grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                startRecorderService();
            } else {
                String message = getString(R.string.text_save_need_to_grant_recorder_permissions);
                MainConfirmListener confirmClickListener = new MainConfirmListener(this);
                AlertDialog.Builder builder = AppUtils.createDialogBuilder(this);
                builder.setMessage(message)
                        .setPositiveButton(R.string.text_ok, new DialogClickListener(confirmClickListener));
                AlertDialog alertDialog = builder.create();

                // The dialog cannot be cancelled, so the OK button and its listener are the only
                // way out.
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        }
    }
}
