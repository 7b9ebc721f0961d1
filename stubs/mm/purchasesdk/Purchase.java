// Stand-in for the MM purchase SDK, a billing service that is not rebuilt. It answers every order
// unpaid unless a test's own call to answerPaidForTest has set it to answer paid.
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {
	public static final String CODE_INIT_OK = "100";
	public static final String CODE_PAID = "1020000";
	public static final String CODE_UNPAID = "401";
	public static final String SDK_VERSION = "stand-in-1.0";

	private static final Purchase INSTANCE = new Purchase();

	private boolean answerPaid = false;
	private String appId;
	private int orderCount = 0;

	public static Purchase getInstance() {
		return INSTANCE;
	}

	/** Only a test calls this. */
	public void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	public void setAppInfo(String appId, String appKey, int mode) {
		this.appId = appId;
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(CODE_INIT_OK);
	}

	public void order(Context context, String payCode, int quantity, OnPurchaseListener listener) {
		if (!answerPaid) {
			listener.onBillingFinish(CODE_UNPAID, null);
			return;
		}
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("Paycode", payCode);
		info.put("OrderId", appId + "-" + (++orderCount));
		listener.onBillingFinish(CODE_PAID, info);
	}

	public String getSDKVersion(Context context) {
		return SDK_VERSION;
	}

	public static String getReason(String code) {
		if (CODE_INIT_OK.equals(code)) {
			return "init ok";
		}
		if (CODE_PAID.equals(code)) {
			return "paid";
		}
		if (CODE_UNPAID.equals(code)) {
			return "not paid";
		}
		return "unknown code " + code;
	}
}
