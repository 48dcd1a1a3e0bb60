/*
 * Walks the app's start-up under Robolectric and prints what ends up on screen instead of
 * asserting. It builds the launcher activity from the package's launch intent, answers its
 * permission request as granted, then allows drawing over other apps and answers that settings
 * screen. Next it starts the service the activity asked for, and finishes by printing the text of
 * every TextView in every window-manager view, depth first.
 */
package vn.caltanex.screenrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import vn.caltanex.screenrecorder.services.RecorderService;

/**
 * Starts the app in Robolectric, its host here, as a person would on a device: the launcher,
 * "Allow" on the permission prompts and on drawing over other apps, then prints what is shown.
 * Run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * The grant results passed below need one entry per permission, in this order.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The activity class comes from the package's launch intent, so the run follows whichever
        // activity is declared as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<Activity> controller = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup();
        Activity main = controller.get();
        print("Asked for", String.join(", ", shadowOf(main).getLastRequestedPermission().requestedPermissions));

        shadowOf(app).grantPermissions(PERMISSIONS);
        // The shadow grant comes first, so later permission checks pass as well as this result.
        main.onRequestPermissionsResult(8089, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent overlay = shadowOf(main).getNextStartedActivityForResult().intent;
        print("Opened", overlay.getAction());
        // The overlay setting is set before the result is delivered, so anything read while
        // handling that result already sees it allowed.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(overlay, Activity.RESULT_OK, null);

        // The service is built from the intent the activity sent, so that intent's extras reach
        // onStartCommand.
        Robolectric.buildService(RecorderService.class, shadowOf(main).getNextStartedService())
                .create().startCommand(0, 1);
        // If the activity finished itself after starting the service, it is taken through pause,
        // stop and destroy. Only windows that outlive it are then left to print.
        if (main.isFinishing()) {
            controller.pause().stop().destroy();
        }
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Application.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            printTexts(window);
        }
    }

    /**
     * Prints TextViews, which include Buttons, and recurses into view groups. Other views are
     * skipped.
     */
    static void printTexts(View view) {
        if (view instanceof TextView) {
            print(view.getClass().getSimpleName(), ((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static void print(String what, String text) {
        System.out.println(what + ": " + text);
    }
}
