// Stand-in for the app-protection helper, which no registry serves. Nothing in this project is
// protected, so install loads and decodes nothing; it only logs that it ran.
package com.secneo.mmb;

import android.app.Application;
import android.util.Log;

public class Helper {
	private static final String LOG_TAG = "Helper";

	public static void install(Application application) {
		Log.i(LOG_TAG, "install " + application.getClass().getName());
	}
}
