/*
 * Stand-in for an ad network, which is not part of this project: it keeps the ad slot and shows
 * no ad.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

public class AdHelper {

    private View slot;

    public AdHelper attach(Activity activity, int slotId, String publisherId) {
        slot = activity.findViewById(slotId);
        return this;
    }

    public void destroy() {
        slot = null;
    }
}
