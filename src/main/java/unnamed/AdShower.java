/*
 * Contract for loading ads and showing one for a feature and placement, with a delay.
 */
package unnamed;

import android.app.Activity;

public interface AdShower {
    void attachActivity(Activity activity);

    void showAd(Activity activity, String name, String feature, String placement, int delay);
    void loadAds();

}
