/*
 * Checks MainActivity's start flow under Robolectric. Permissions are requested with code 8089; a
 * refusal shows an explanation whose OK asks again, and a full grant opens the overlay settings
 * with code 8082. When that result returns, the activity starts RecorderService if it can draw
 * overlays, or shows a message if it can't, and finishes either way. Each test gets a new activity
 * from the field initializer.
 */
package vn.caltanex.screenrecorder;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import vn.caltanex.screenrecorder.activities.MainActivity;
import vn.caltanex.screenrecorder.services.RecorderService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One grant for each requested permission, passed alongside Start.PERMISSIONS.
     */
    static final int[] GRANTED = {PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED};

    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void startSetsTheAppFontAndAsksForThePermissions() {
        TextView name = activity.findViewById(R.id.tv_app_name);
        // assertSame: the view must hold the application's own Typeface instance, not merely an
        // equal one.
        assertSame(((ScreenRecorderApplication) activity.getApplication()).getTypeface(), name.getTypeface());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(8089, request.requestCode);
        assertArrayEquals(Start.PERMISSIONS, request.requestedPermissions);
    }

    @Test
    public void refusalShowsWhyAndOkAsksAgain() {
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // Only the second permission is refused, and that alone is enough to bring up the
        // explanation dialog.
        activity.onRequestPermissionsResult(8089, Start.PERMISSIONS,
                new int[]{PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED});

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.text_save_need_to_grant_recorder_permissions),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the click posted before the new request is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This must be a new request object, not the first one returned again.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertEquals(8089, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void grantOpensTheOverlaySettingsThenStartsTheService() {
        // Grants them in the shadow application as well, so later permission checks pass too.
        shadowOf(activity.getApplication()).grantPermissions(Start.PERMISSIONS);
        activity.onRequestPermissionsResult(8089, Start.PERMISSIONS, GRANTED);
        ShadowActivity.IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals(8082, overlay.requestCode);

        // Overlay permission is granted before the settings screen's result arrives, as when the
        // user switches it on there.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        assertEquals(RecorderService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void overlayStillRefusedShowsAMessageAndFinishes() {
        // Here the permissions are only reported granted in the result, which is enough to reach
        // the overlay settings.
        activity.onRequestPermissionsResult(8089, Start.PERMISSIONS, GRANTED);
        ShadowActivity.IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
        // Without setCanDrawOverlays(true), the activity is expected to find drawing over other
        // apps still refused.
        shadowOf(activity).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.text_error_accept_draw_overlay), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());
        assertTrue(activity.isFinishing());
    }
}
