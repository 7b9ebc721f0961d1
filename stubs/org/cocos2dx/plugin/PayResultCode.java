// Stand-in for the cocos2d-x plugin framework's pay result codes (the engine is not rebuilt).
package org.cocos2dx.plugin;

public class PayResultCode {
	public static final int kPaySuccess = 0;
	public static final int kPayFail = 1;
}
