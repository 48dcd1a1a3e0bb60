// Stand-in for the ad SDK's interstitial ad, which is an outside ad service: it shows no ad.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void showAd() {
    }
}
