/*
 * Opens the developer's store page when its preference is tapped. It first tries a market: URI for
 * an installed store app. If no activity handles that URI, it falls back to the web address.
 */
package app.listener;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import vn.caltanex.screenrecorder.R;
import vn.caltanex.screenrecorder.activities.SettingActivity;

public class DeveloperPageClickListener implements Preference.OnPreferenceClickListener {

    public DeveloperPageClickListener(SettingActivity.SettingsFragment fragment) {
        owner = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            owner.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?id="
                            + owner.getActivity().getString(R.string.text_developer_name))));
        } catch (ActivityNotFoundException e) {
            // If no activity handles the web address either, this second startActivity throws
            // ActivityNotFoundException out of the listener.
            owner.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id="
                            + owner.getActivity().getString(R.string.text_developer_name))));
        }
        // Returning false leaves the click unhandled here, so the preference still does its own
        // default handling.
        return false;
    }

    public final SettingActivity.SettingsFragment owner;
}
