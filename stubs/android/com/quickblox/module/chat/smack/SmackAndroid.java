// Stand-in for the QuickBlox SDK's SmackAndroid: init(Context) readies the chat library; there is
// no chat connection here, so it only hands back an instance.
package com.quickblox.module.chat.smack;

import android.content.Context;

public class SmackAndroid {
	public static SmackAndroid init(Context context) {
		return new SmackAndroid();
	}
}
