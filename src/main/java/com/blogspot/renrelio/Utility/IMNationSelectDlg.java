/*
 * Holds one static helper that turns a drawable resource id into a bitmap, decoded through the
 * context's resources.
 */
package com.blogspot.renrelio.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class IMNationSelectDlg {

	/**
	 * Decodes a drawable resource, such as a flag, into a bitmap.
	 */
	public static Bitmap loadBitmap(Context c, int resId) {
		return BitmapFactory.decodeResource(c.getResources(), resId);
	}
}
