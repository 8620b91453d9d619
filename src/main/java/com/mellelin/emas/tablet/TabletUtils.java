/*
 * Reports a tablet screen only when the static TABLET_SUPPORTED flag is set and the tablet_screen
 * boolean resource is true.
 */
package com.mellelin.emas.tablet;

import android.content.Context;

import com.mellelin.emas.R;

public class TabletUtils {

	private static boolean TABLET_SUPPORTED;
	
	public static boolean isTabletScreen(Context context) {
		return TABLET_SUPPORTED && 
				context.getResources().getBoolean(R.bool.tablet_screen);
	}
}
