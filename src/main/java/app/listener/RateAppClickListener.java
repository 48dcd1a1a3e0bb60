/*
 * Opens the app's store page when its settings preference is tapped, passing a web store prefix to
 * AppUtils.openStorePage.
 */
package app.listener;

import core.app.common.AppUtils;

import android.content.ActivityNotFoundException;
import android.preference.Preference;

import vn.caltanex.screenrecorder.activities.SettingActivity;

public class RateAppClickListener implements Preference.OnPreferenceClickListener {

    public RateAppClickListener(SettingActivity.SettingsFragment fragment) {
        owner = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            // If no activity can open the page, the ActivityNotFoundException is swallowed and the
            // tap does nothing.
            AppUtils.openStorePage(owner.getActivity(), "http://play.google.com/store/apps/details?id=");
        } catch (ActivityNotFoundException e) {
        }
        // Returning false leaves the click unhandled for the preference's default handling.
        return false;
    }

    public final SettingActivity.SettingsFragment owner;
}
