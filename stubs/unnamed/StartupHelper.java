/*
 * Stand-in for an ad network's start-up hook, which is not part of this project: it shows no ad.
 */
package unnamed;

import android.app.Activity;

public class StartupHelper {

    public static void onCreate(Activity activity) {
    }
}
