/*
 * Checks the two store links in the settings screen by calling each preference's click listener
 * and reading the next started activity from the shadow. With checkActivities on, Robolectric
 * starts only intents that something resolves. That lets the tests model a device with no handler
 * for the store page, or with only a browser for a web page.
 */
package vn.caltanex.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.caltanex.screenrecorder.activities.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    final SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

    /** Clicks the entry, as its screen does, and returns the page that is then opened. */
    Intent click(String key) {
        // The settings fragment sits in the activity's content view, so it is found by
        // android.R.id.content rather than by a layout id.
        PreferenceFragment settings =
                (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** No app opens a page, but a browser opens this one. */
    void onlyABrowserFor(String page) {
        // From here on only resolvable intents start, and the browser is registered for this exact
        // page URI only.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
    }

    @Test
    public void rateThisAppOpensItsStorePage() {
        Intent page = click("rate_app");
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=vn.caltanex.screenrecorder"), page.getData());
    }

    @Test
    public void rateThisAppDoesNothingWhenNoAppOpensIt() {
        shadowOf(activity.getApplication()).checkActivities(true);
        // Nothing resolves the store page here, so no activity starts and the next started intent
        // is null.
        assertNull(click("rate_app"));
    }

    @Test
    public void moreAppsSearchesTheStoreElseOpensTheDeveloperPage() {
        // With the default host every intent starts, so the first click opens the market search.
        assertEquals(Uri.parse("market://search?id=Caltanex"), click("more_apps").getData());

        String page = "https://play.google.com/store/apps/developer?id=Caltanex";
        // Now only the web developer page resolves, so the second click must open that page
        // instead of the market search.
        onlyABrowserFor(page);
        assertEquals(Uri.parse(page), click("more_apps").getData());
    }
}
