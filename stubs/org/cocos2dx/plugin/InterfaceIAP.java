// Stand-in for the cocos2d-x plugin framework's IAP interface (the engine is not rebuilt): the
// methods that IAPMMBilling overrides.
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceIAP {
	void configDeveloperInfo(Hashtable<String, String> cpInfo);

	void payForProduct(Hashtable<String, String> cpInfo);

	void setDebugMode(boolean debug);

	String getSDKVersion();

	String getPluginVersion();
}
