/*
 * Stand-in for the Socialize social action bar (a sharing service with sign-in), which is not
 * part of this project and is not served here. It does no sharing and signs nobody in.
 */
package com.socialize;

import android.app.Activity;
import android.os.Bundle;

/** The activity lifecycle hooks: there is no session to keep, so they do nothing. */
public class Socialize {

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
