// Stand-in for the cocos2d-x plugin framework's PluginWrapper. The engine's activity is not
// rebuilt, so work is posted to the app's main looper.
package org.cocos2dx.plugin;

import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {
	public static void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
