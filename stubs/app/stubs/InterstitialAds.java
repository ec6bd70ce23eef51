package stubs;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the interstitial ad service: loading fetches nothing and showing shows no ad; the
 * caller goes on at once, as after an ad is closed.
 */
public class InterstitialAds {

    public void load(Context context) {
    }

    public void show(Activity activity, Runnable onClosed) {
        onClosed.run();
    }

}
