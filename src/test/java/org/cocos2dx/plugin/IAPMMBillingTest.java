/*
 * Drives IAPMMBilling under Robolectric and checks its effects through log lines: results given to
 * IAPWrapper, events sent to UMGameAgent and the plugin's own log. Each test builds a plugin for a
 * chosen IMSI and drains the main looper after each call, because PluginWrapper posts work there.
 * The Purchase singleton's answer and debug mode are put back after every test.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import mm.purchasesdk.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IAPMMBillingTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Purchase.getInstance() is one shared object, so a paid answer left set would make later
	 * orders succeed; debug mode is switched back on because versionsAndDebugMode turns it off.
	 */
	@After
	public void restore() {
		Purchase.getInstance().answerPaidForTest(false);
		new IAPMMBilling(app).setDebugMode(true);
	}

	/**
	 * The IMSI is set before the plugin is built, and the looper is drained afterwards, so any
	 * work the constructor posted has run before the test calls in.
	 */
	private IAPMMBilling load(String imsi) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
		IAPMMBilling plugin = new IAPMMBilling(app);
		idle();
		return plugin;
	}

	/**
	 * Runs every task waiting on the main looper; until then, work posted through
	 * PluginWrapper.runOnMainThread has not happened.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pay(IAPMMBilling plugin, String payCode) {
		Hashtable<String, String> product = new Hashtable<String, String>();
		product.put("payCode", payCode);
		plugin.payForProduct(product);
		idle();
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void paidOrderReportsSuccessAndRecordsThePayWithTheCarrierSource() {
		Purchase.getInstance().answerPaidForTest(true);
		IAPMMBilling plugin = load("460001234567890");
		plugin.getCarrietType();
		plugin.configDeveloperInfo(new Hashtable<String, String>());
		idle();
		// With an IMSI from 46000 the source is 5; pay code 2 is expected to be ordered as
		// 30000913561701 and recorded as 4.0 money for one 72coin at price 72.0.
		pay(plugin, "2");

		String result = logs("IAPWrapper").get(0);
		assertTrue(result, result.startsWith("onPayResult IAPMMBilling code = " + PayResultCode.kPaySuccess));
		assertTrue(result, result.contains("Paycode:30000913561701"));
		assertEquals(Arrays.asList("pay money = 4.0 item = 72coin number = 1 price = 72.0 source = 5"), logs("UMGameAgent"));
	}

	@Test
	public void unpaidOrderAndBadPayCodesReportFailure() {
		IAPMMBilling plugin = load("460001234567890");
		plugin.configDeveloperInfo(new Hashtable<String, String>());
		idle();
		assertTrue(logs("IAPMMBilling").contains(
				"mOnPurchaseListener onInitFinish Init Result:" + Purchase.getReason(Purchase.CODE_INIT_OK)));
		// Purchase answers unpaid by default, so code 1 fails with its reason and code 401; the
		// empty and non-numeric codes fail with their own messages, and none of the three records
		// a pay event.
		pay(plugin, "1");
		pay(plugin, "");
		pay(plugin, "abc");

		String fail = "onPayResult IAPMMBilling code = " + PayResultCode.kPayFail + " msg = ";
		assertEquals(Arrays.asList(
				fail + "PayResult:" + Purchase.getReason(Purchase.CODE_UNPAID) + " ,code = " + Purchase.CODE_UNPAID,
				fail + "product id error",
				fail + "Pay failed"), logs("IAPWrapper"));
		assertTrue(logs("UMGameAgent").isEmpty());
	}

	@Test
	public void levelStateStartsFailsOrFinishesTheLevel() throws Exception {
		IAPMMBilling plugin = load(null);
		// Param1 gives the level, named level_ plus its number, and Param2 picks the event: 0
		// starts, 1 fails, 2 finishes it.
		for (int state = 0; state < 3; state++) {
			plugin.levelInfo(new JSONObject().put("Param1", 4).put("Param2", state));
		}
		assertEquals(Arrays.asList("startLevel level_4", "failLevel level_4", "finishLevel level_4"), logs("UMGameAgent"));
	}

	@Test
	public void carrierComesFromTheImsi() {
		// The 15-digit IMSIs from 46000, 46001 and 46003 give sources 5, 6 and 7; a foreign one,
		// the 8-digit 46000123 and null are all unknown with source 9, so the prefix alone does
		// not decide.
		String[] imsis = {"460001234567890", "460011234567890", "460031234567890", "310001234567890", "46000123", null};
		int[] carriers = {IAPMMBilling.CARRIET_TYPE_CM, IAPMMBilling.CARRIET_TYPE_CU, IAPMMBilling.CARRIET_TYPE_CT,
				IAPMMBilling.CARRIET_TYPE_UNKNOWN, IAPMMBilling.CARRIET_TYPE_UNKNOWN, IAPMMBilling.CARRIET_TYPE_UNKNOWN};
		int[] sources = {5, 6, 7, 9, 9, 9};
		for (int i = 0; i < imsis.length; i++) {
			IAPMMBilling plugin = load(imsis[i]);
			assertEquals(imsis[i], carriers[i], plugin.getCarrietType());
			assertEquals(imsis[i], sources[i], plugin.getPayRes());
		}
	}

	@Test
	public void keyCheckFindsThisBuildUnsigned() {
		assertTrue(load(null).isChangeKey());
	}

	@Test
	public void showHintToastsTheText() {
		load(null).showHint("Hello");
		idle();
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionsAndDebugMode() throws Exception {
		IAPMMBilling plugin = load(null);
		assertEquals("0.1", plugin.getPluginVersion());
		assertEquals(Purchase.getInstance().getSDKVersion(app), plugin.getSDKVersion());

		plugin.setDebugMode(false);
		// Clearing drops the lines load wrote, so only the levelInfo call made with debug off is
		// checked for silence.
		ShadowLog.clear();
		plugin.levelInfo(new JSONObject().put("Param1", 4).put("Param2", 0));
		assertTrue(logs("IAPMMBilling").isEmpty());
	}
}
