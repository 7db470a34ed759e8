/*
 * Stand-in for an ad network, which is not part of this project: it shows no ad in the slot.
 */
package unnamed;

import android.app.Activity;

public class AdHelper {

    public AdHelper attach(Activity activity, int slotId, String publisherId) {
        return this;
    }

    public void destroy() {
    }
}
