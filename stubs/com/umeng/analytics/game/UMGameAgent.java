// Stand-in for the game analytics SDK, which no registry serves. There is no server, so each event
// is written to the Android log with its values.
package com.umeng.analytics.game;

import android.util.Log;

public class UMGameAgent {
	private static final String LOG_TAG = "UMGameAgent";

	public static void pay(double money, String item, int number, double price, int source) {
		Log.i(LOG_TAG, "pay money = " + money + " item = " + item + " number = " + number + " price = " + price + " source = " + source);
	}

	public static void startLevel(String level) {
		Log.i(LOG_TAG, "startLevel " + level);
	}

	public static void failLevel(String level) {
		Log.i(LOG_TAG, "failLevel " + level);
	}

	public static void finishLevel(String level) {
		Log.i(LOG_TAG, "finishLevel " + level);
	}
}
