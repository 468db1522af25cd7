/*
 * Contract for loading ads ahead, showing one by placement, and reporting an integer state.
 */
package unnamed;

import android.app.Activity;

public interface AdPreloader {

    void attachActivity(Activity activity);

    void showAd(Activity activity, String placement);


    void loadAds();

    int getState();
}
