/*
 * Application subclass holding two static distribution flags, both false by default.
 */
package com.blogspot.renrelio.imsmartstay;

import android.app.Application;

public class IMApp extends Application {

    public static boolean isAltDistribution = false;
	public static boolean isPaidVersion = false;
}
