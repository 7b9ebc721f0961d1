// Stand-in for the MM purchase SDK's listener, which no registry serves: the callbacks that
// IAPMMBilling's listener overrides.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onInitFinish(String code);

	void onBillingFinish(String code, HashMap<String, Object> info);

	void onQueryFinish(String code, HashMap<String, Object> info);

	void onBeforeDownload();

	void onBeforeApply();

	void onAfterDownload();

	void onAfterApply();

	void onUnsubscribeFinish(String code);
}
