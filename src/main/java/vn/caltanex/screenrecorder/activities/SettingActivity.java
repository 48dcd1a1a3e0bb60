/*
 * Shows the app's settings: the activity puts a PreferenceFragment into its content view, and the
 * fragment loads the preference XML and hands two of its entries to click listeners built with the
 * fragment.
 */
package vn.caltanex.screenrecorder.activities;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import app.listener.DeveloperPageClickListener;
import app.listener.RateAppClickListener;

import vn.caltanex.screenrecorder.R;

public class SettingActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the FragmentManager restores the fragment itself, so it is added only when
        // there is no saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    /**
     * "Rate this app" opens this app's store page; "More apps" the developer's.
     */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            // Each key must be in the preference XML, or findPreference gives null and this line
            // throws.
            findPreference("rate_app").setOnPreferenceClickListener(new RateAppClickListener(this));
            findPreference("more_apps").setOnPreferenceClickListener(new DeveloperPageClickListener(this));
        }
    }
}
