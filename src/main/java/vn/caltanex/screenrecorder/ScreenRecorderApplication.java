/*
 * Holds one typeface for the whole app, loaded from the app's assets on the first getTypeface call
 * and reused after that.
 */
package vn.caltanex.screenrecorder;

import android.app.Application;
import android.graphics.Typeface;

public class ScreenRecorderApplication extends Application {
    public Typeface typeface;

    public Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getAssets(), "fonts/uvn_nbd.ttf");
        }
        return typeface;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
