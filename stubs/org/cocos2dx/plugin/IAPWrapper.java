// Stand-in for the cocos2d-x plugin framework's IAPWrapper. The engine's native side is not
// rebuilt, so the result that would go on to the game is written to the Android log.
package org.cocos2dx.plugin;

import android.util.Log;

public class IAPWrapper {
	private static final String LOG_TAG = "IAPWrapper";

	public static void onPayResult(InterfaceIAP obj, int ret, String msg) {
		Log.i(LOG_TAG, "onPayResult " + obj.getClass().getSimpleName() + " code = " + ret + " msg = " + msg);
	}
}
