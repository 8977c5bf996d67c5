// Stand-in for the slide-out library's SlideoutActivity.prepare: the library slides the given view of
// the screen aside by the offset (px) before the menu activity opens; this one only keeps the arguments.
package com.korovyansk.android.slideout;

import android.app.Activity;

public class SlideoutActivity {
	public static int viewId, offset, menuId;

	public static void prepare(Activity activity, int viewId, int offset, int menuId) {
		SlideoutActivity.viewId = viewId;
		SlideoutActivity.offset = offset;
		SlideoutActivity.menuId = menuId;
	}
}
