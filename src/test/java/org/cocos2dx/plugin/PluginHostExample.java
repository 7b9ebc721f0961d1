/*
 * Runs IAPMMBilling once as a hand-driven example, printing the app class, every log line, the
 * latest toast and the plugin's reported values so a person can try inputs from the command line.
 */
package org.cocos2dx.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the cocos2d-x plugin framework's part: loads IAPMMBilling by name with the app's Context
 * and calls it with the inputs given as -Dimsi, -DpayCodes, -Dhint and -Dlevel=LEVEL,STATE.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHostExample {

	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		// Without -Dimsi the subscriber id is null, which gives an unknown carrier.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSubscriberId(System.getProperty("imsi"));
		// Streaming the shadow log to stdout makes the IAPWrapper and UMGameAgent lines visible.
		ShadowLog.stream = System.out;

		IAPMMBilling plugin = (IAPMMBilling) Class.forName("org.cocos2dx.plugin.IAPMMBilling")
				.getDeclaredConstructor(Context.class).newInstance(app);
		idle();
		plugin.configDeveloperInfo(new Hashtable<String, String>());
		idle();
		// The -1 limit keeps empty parts, so the default empty string still makes one order with
		// an empty code, and 1,,2 makes three. Purchase is never told to answer paid here, so any
		// order reaching it comes back unpaid.
		for (String payCode : System.getProperty("payCodes", "").split(",", -1)) {
			Hashtable<String, String> product = new Hashtable<String, String>();
			product.put("payCode", payCode);
			plugin.payForProduct(product);
			idle();
		}
		plugin.showHint(System.getProperty("hint", ""));
		idle();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		// The level must be two comma-separated integers, such as the default 1,0, which starts
		// level_1; a missing part or a non-number throws.
		String[] level = System.getProperty("level", "1,0").split(",");
		plugin.levelInfo(new JSONObject().put("Param1", Integer.parseInt(level[0]))
				.put("Param2", Integer.parseInt(level[1])));
		System.out.println("getCarrietType: " + plugin.getCarrietType());
		System.out.println("isChangeKey: " + plugin.isChangeKey());
		System.out.println("getSDKVersion: " + plugin.getSDKVersion());
		System.out.println("getPluginVersion: " + plugin.getPluginVersion());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
