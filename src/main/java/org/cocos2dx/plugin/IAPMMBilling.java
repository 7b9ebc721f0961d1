/*
 * Connects a cocos2d-x in-app purchase interface to the Purchase SDK and reports each outcome
 * through IAPWrapper. The constructor obtains the Purchase instance later, on the main thread.
 * configDeveloperInfo must then run setAppInfo and init before payForProduct can place an order.
 * payForProduct maps the numeric "payCode" to an SDK pay code and records the price, product name
 * and coin count in fields. When a success code arrives, the shared listener reads those fields
 * and reports the sale to UMGameAgent, together with a value derived from the carrier. Helper
 * methods read the IMSI to classify the carrier, hash the signing certificate, forward level
 * events and show toasts.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.game.UMGameAgent;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Hashtable;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPMMBilling implements InterfaceIAP {
	private static final String LOG_TAG = "IAPMMBilling";

	/**
	 * Game-side product indexes, matched against the integer parsed from the "payCode" entry in
	 * addPayment.
	 */
	public static final int PAY_INDEX_DIAMOND1 = 1;
	public static final int PAY_INDEX_DIAMOND2 = 2;
	public static final int PAY_INDEX_DIAMOND3 = 3;
	public static final int PAY_INDEX_DIAMOND4 = 4;
	public static final int PAY_INDEX_DIAMOND5 = 5;

	public static final int PAY_INDEX_FISH_LIBAO = 6;
	public static final int PAY_INDEX_EXIT_LIBAO = 7;
	public static final int PAY_INDEX_FISH_LIBAO2 = 8;
	public static final int PAY_INDEX_FISH_LIBAO3 = 9;
	public static final int PAY_INDEX_DENGLU_LIBAO = 10;
	public static final int PAY_INDEX_FIRST_LIBAO = 11;
	public static final int PAY_INDEX_MAINMENU_LIBAO = 12;
	public static final int PAY_INDEX_MIDWAY_LIBAO = 13;
	public static final int PAY_INDEX_ONECENT = 14;
	public static final int PAY_INDEX_PAUSE_LIBAO = 15;
	public static final int PAY_TYPE_NEW_FISH = 16;

	/**
	 * SDK pay codes passed to Purchase.order. The switch in addPayment maps each index to one of
	 * these codes, and several indexes share the same code.
	 */
	public static final String PAY_TYPE_DIAMOND1 = "30000913561705";
	public static final String PAY_TYPE_DIAMOND2 = "30000913561701";
	public static final String PAY_TYPE_DIAMOND3 = "30000913561702";
	public static final String PAY_TYPE_DIAMOND4 = "30000913561703";
	public static final String PAY_TYPE_DIAMOND5= "30000913561704";

	public static final String PAY_TYPE_FISH_LIBAO = "30000913561707";
	public static final String PAY_TYPE_EXIT_LIBAO = "30000913561706";
	public static final String PAY_TYPE_FISH_LIBAO2 = "30000913561708";
	public static final String PAY_TYPE_FISH_LIBAO3 = "30000913561709";
	public static final String PAY_TYPE_DENGLU_LIBAO = "30000913561706";
	public static final String PAY_TYPE_FIRST_LIBAO = "30000913561706";
	public static final String PAY_TYPE_MAINMENU_LIBAO = "30000913561706";
	public static final String PAY_TYPE_MIDWAY_LIBAO = "30000913561706";
	public static final String PAY_TYPE_ONECENT = "30000913561706";
	public static final String PAY_TYPE_PAUSE_LIBAO = "30000913561706";
	public static final String PAY_TYPE_NEW_FISH_LIBAO = "30000913561707";
	
	private Purchase mPurchase = null;

	/**
	 * One listener is passed to both init and order, so the init callback and the billing
	 * callbacks for every product all arrive here.
	 */
	protected OnPurchaseListener mOnPurchaseListener = new OnPurchaseListener() {
		
		@Override
		public void onInitFinish(String code) {
			// The init outcome is only logged and is not reported to IAPWrapper.
			String result = "Init Result:" + Purchase.getReason(code);
			LogD("mOnPurchaseListener onInitFinish " + result);
		}

		@Override
		public void onBillingFinish(String code, HashMap<String, Object> arg1) {
			String result = "PayResult: code = " + code;
	        // The three listed codes count as success. Any other code reports kPayFail with the
	        // SDK's reason text appended.
	        if("1030000".equalsIgnoreCase(code)|| "1020000".equalsIgnoreCase(code)||"1090003".equalsIgnoreCase(code)){
	    		 // Each optional field is appended only when it is present and not blank. For
	    		 // example, an OrderId of "A1" extends the message to "PayResult: code =
	    		 // ...,OrderID : A1".
	    		 if(arg1 != null){
	    			 String leftday = (String)arg1.get("LeftDay");
	    			 if(leftday !=null && leftday.trim().length() !=0){
	    				 result = result+"," + "Remain Time: "+leftday; 
	    			 }
	    			 String orderID = (String)arg1.get("OrderId");
	    			 if(orderID !=null && orderID.trim().length() !=0){
	    				 result = result+"," + "OrderID : "+orderID; 
	    			 }
	    			 String paycode = (String)arg1.get("Paycode");
	    			 if(paycode !=null && paycode.trim().length() !=0){
	    				 result = result+"," + "Paycode:"+ paycode; 
	    			 }
	    			 String tradeID = (String)arg1.get("TradeID");
	    			 if(tradeID !=null && tradeID.trim().length() !=0){
	    				 result = result+"," + "tradeID:"+ tradeID; 
	    			 }
	    			 String ordertype = (String)arg1.get("OrderType");
	    			 if(ordertype !=null && ordertype.trim().length() !=0){
	    				 result = result+"," + "ORDERTYPE:"+ ordertype; 
	    			 }
	    		 }
	    		 //友盟统计支付
	    		 UMGameAgent.pay(price, pro, 1, coin, getPayRes());
	    		 // The analytics call just above uses price, pro and coin as last set by
	    		 // addPayment, plus the carrier value from getPayRes. payResult then notifies
	    		 // IAPWrapper.
	    		 payResult(PayResultCode.kPaySuccess, result);
	        }else{
	        	result = "PayResult:"+Purchase.getReason(code) +" ,code = "+code;
	            payResult(PayResultCode.kPayFail, result);
	        }
	        LogD(result);
		}

		// The query, download, apply and unsubscribe callbacks do nothing.
		@Override
		public void onQueryFinish(String arg0, HashMap<String, Object> arg1) {
			
		}
		
		@Override
		public void onBeforeDownload() {
			
		}
		
		@Override
		public void onBeforeApply() {
			
		}
		
		@Override
		public void onAfterDownload() {
			
		}

		@Override
		public void onAfterApply() {
			
		}

		@Override
		public void onUnsubscribeFinish(String arg0) {
			
		}

	};

	/**
	 * Holds the most recently constructed instance. The static payResult reports through it, so
	 * results are attributed to that plugin.
	 */
	private static IAPMMBilling mMmBilling = null;
	private Context mContext = null;
	
	/**
	 * Credentials sent by setAppInfo in configDeveloperInfo, whatever cpInfo contains.
	 */
	private static final String APPID = "YOUR_APP_ID";
	private static final String APPKEY = "YOUR_APP_KEY";
	/**
	 * Expected Base64 certificate digest. isChangeKey compares it with the value getKeyId computes
	 * at construction.
	 */
	private static final String KEYID ="mkn9HIr3t+MhkGwFgxaXsn1YxYk=";
	/**
	 * Static, so setDebugMode on any instance switches logging for all of them. Logging is on by
	 * default.
	 */
	private static boolean mbDebug = true;
	private static String mScurrentKeyId = null;
	
	/**
	 * Values of "Param2" in levelInfo. Any value other than these first two is treated as a
	 * finish.
	 */
	private static final int LEVEL_ENTER =0;
	private static final int LEVEL_FAILED =1;
	private static final int LEVEL_EXIT =2;
	
	/**
	 * Product info from the latest payForProduct call. The posted runnable reads it at the moment
	 * it runs.
	 */
	private static Hashtable<String, String> curProductInfo = null;
	
	IAPMMBilling(Context context) {
		mContext = context;
		mMmBilling = this;
		// The signing-key digest is computed once here and cached for isChangeKey.
		mScurrentKeyId = getKeyId();
		if(mPurchase == null){
	      	// mPurchase is set only when this runnable executes on the main thread. Any use before
	      	// then sees null, and the try blocks in configDeveloperInfo, addPayment and
	      	// getSDKVersion catch the resulting exception.
	      	PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                    	try{
                    		mPurchase = Purchase.getInstance();
                    	}catch(Exception e) {
                    		LogE("IAPMMBilling init is wrong!e = "+e.getLocalizedMessage());
                    	}
                    }
            });
		}
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		// cpInfo is only logged. If it is null, toString throws here before anything is posted.
		LogD("IAPMMBilling configDeveloperInfo " + cpInfo.toString());
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	try{
            		// setAppInfo must come before init, and init before any order. The init result
            		// arrives in onInitFinish.
            		mPurchase.setAppInfo(APPID, APPKEY, 1);
                	mPurchase.init(mContext, mOnPurchaseListener);
            	}catch(Exception e) {
            		LogE("Developer info is wrong!e = "+e.getLocalizedMessage());
            	}
            }
        });
	}

	@Override
	public void payForProduct(Hashtable<String, String> cpInfo) {
		curProductInfo = cpInfo;
        // Returns at once; the order itself is placed later on the main thread.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                addPayment(curProductInfo);
            }
        });
	}

	/**
	 * Details of the product being ordered. Every addPayment call overwrites them, and
	 * onBillingFinish reads them for analytics.
	 */
	private float price = 0.f;
    private String pro = "default_pro";
    private int coin = 0;
	protected void addPayment(Hashtable<String, String> cpInfo) {
		String id;
		try {
			LogD("IAPMMBilling addPayment " + cpInfo.toString());
			curProductInfo = cpInfo;
			id = curProductInfo.get("payCode");
			int proIndex;
			String payId = PAY_TYPE_DIAMOND1;
			// A missing or empty payCode fails immediately without contacting the SDK.
			if (id == null || id.length() == 0) {
				payResult(PayResultCode.kPayFail, "product id error");
				return;
			}
			// A non-numeric payCode throws NumberFormatException here, and the catch turns it into
			// a kPayFail "Pay failed" result. For example, "3" selects PAY_INDEX_DIAMOND3, setting
			// price 6, pro "126coin" and coin 126.
			proIndex = Integer.valueOf(id);
			switch (proIndex) {
			case PAY_INDEX_DIAMOND1:
				payId = PAY_TYPE_DIAMOND1;
                price = 28.f;
                pro = "900coin";
                coin = 900;
				break;
			case PAY_INDEX_DIAMOND2:
				payId = PAY_TYPE_DIAMOND2;
                price = 4.f;
                pro = "72coin";
                coin = 72;
				break;
			case PAY_INDEX_DIAMOND3:
				payId = PAY_TYPE_DIAMOND3;
                price = 6.f;
                pro = "126coin";
                coin = 126;
				break;
			case PAY_INDEX_DIAMOND4:
				payId = PAY_TYPE_DIAMOND4;
                price = 8.f;
                pro = "192coin";
                coin = 192;
				break;
			case PAY_INDEX_DIAMOND5:
				payId = PAY_TYPE_DIAMOND5;
                price = 10.f;
                pro = "270coin";
                coin = 270;
				break;
			case PAY_INDEX_FISH_LIBAO:
				payId = PAY_TYPE_FISH_LIBAO;
                price = 0.01f;
                pro = "0.01yuan";
                coin = 1;
				break;
			case PAY_INDEX_EXIT_LIBAO:
				payId = PAY_TYPE_EXIT_LIBAO;
                price = 18.f;
                pro = "libao";
                coin = 1292;
				break;
			case PAY_INDEX_FISH_LIBAO2:
				payId = PAY_TYPE_FISH_LIBAO2;
                price = 0.1f;
                pro = "0.1yuan";
                coin = 10;
				break;
			case PAY_INDEX_FISH_LIBAO3:
				payId = PAY_TYPE_FISH_LIBAO3;
                price = 1.f;
                pro = "1yuan";
                coin = 100;
				break;
			case PAY_INDEX_DENGLU_LIBAO:
				payId = PAY_TYPE_DENGLU_LIBAO;
                price = 18.f;
                pro = "libao";
                coin = 1292;
				break;
			case PAY_INDEX_FIRST_LIBAO:
				payId = PAY_TYPE_FIRST_LIBAO;
                price = 18.f;
                pro = "libao";
                coin = 1292;
				break;
			case PAY_INDEX_MAINMENU_LIBAO:
				payId = PAY_TYPE_MAINMENU_LIBAO;
                price = 18.f;
                pro = "libao";
                coin = 1292;
				break;
			case PAY_INDEX_MIDWAY_LIBAO:
				payId = PAY_TYPE_MIDWAY_LIBAO;
                price = 18.f;
                pro = "libao";
                coin = 1292;
				break;
			case PAY_INDEX_ONECENT:
				payId = PAY_TYPE_ONECENT;
                price = 18.f;
                pro = "libao";
                coin = 1292;
				break;
			case PAY_INDEX_PAUSE_LIBAO:
				payId = PAY_TYPE_PAUSE_LIBAO;
                price = 18.f;
                pro = "libao";
                coin = 1292;
				break;	
				
			case PAY_TYPE_NEW_FISH:
				payId = PAY_TYPE_NEW_FISH_LIBAO;
                price = 0.1f;
                pro = "newfishlibao";
                coin = 18;
				break;
			default:
				break;
			}
	         
			// The quantity is always 1. The outcome arrives asynchronously in onBillingFinish
			// rather than being returned here.
			mPurchase.order(mContext, payId, 1, mOnPurchaseListener);

			                      
		} catch (Exception e) {
			LogE("Error during payment e"+e.getLocalizedMessage());
			payResult(PayResultCode.kPayFail, "Pay failed");
		} 
	}
	
	/**
	 * Reports to IAPWrapper first, then logs. It is static so the listener can call it, and it
	 * names mMmBilling as the source plugin.
	 */
	private static void payResult(int ret, String msg) {
		IAPWrapper.onPayResult(mMmBilling, ret, msg);
		LogD("IAPMMBilling payResult : " + ret + " msg : " + msg);
	}

	@Override
	public void setDebugMode(boolean debug) {
		mbDebug = debug;
	}

	@Override
	public String getSDKVersion() {
		// Fallback returned when the SDK call throws, for example while mPurchase is still null.
		String version = "3.1.9";
		try {
			version = mPurchase.getSDKVersion(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public String getPluginVersion() {
        return "0.1";
    }
	
	/**
	 * Static so that payResult and the listener can log. Both loggers stay silent when mbDebug is
	 * false.
	 */
	protected static void LogD(String msg) {
        if (mbDebug) {
            Log.d(LOG_TAG, msg);
        }
    }
	
	protected void LogE(String msg) {
        if (mbDebug) {
            Log.e(LOG_TAG, msg);
        }
    }
	
	/**
	 * The runnable captures hint, so the toast is shown on the main thread whichever thread calls
	 * this method.
	 */
	public void showHint(String hint) {
		LogD("showHint invoked! event : ");
		try {
			PluginWrapper.runOnMainThread(new Runnable() {
				
			@Override
              public void run() {
				Toast.makeText(mContext,hint,Toast.LENGTH_SHORT ).show();
			}
		});
		}catch(Exception e) {
			LogE("Exception in initializeAppUsGameNameSpCp e = " + e.getLocalizedMessage());
		}
	}

    /**
     * If "Param1" is missing, the exception is printed and both values stay 0, giving
     * startLevel("level_0"). For example, Param1 3 with Param2 1 gives failLevel("level_3"), and
     * Param2 2 or any other value gives finishLevel.
     */
    protected void levelInfo(JSONObject eventInfo) {
        int level=0;
        int levelState=0;
        try {
            level = eventInfo.getInt("Param1");
            levelState = eventInfo.getInt("Param2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String levelStr = "level_" + level;
        if (levelState == LEVEL_ENTER) {
            UMGameAgent.startLevel(levelStr);
        } else if (LEVEL_FAILED == levelState) {
            UMGameAgent.failLevel(levelStr);
        }else{
            UMGameAgent.finishLevel(levelStr);
        }
        LogD("levelInfo invoked! event level = " + level + " , levelState = " +  levelState);
    }
    
    /**
     * Cached IMSI. null means it has not been read yet, and "" means it was unavailable.
     */
    public String mSubscriberId = null;
    //运营商id
    public static int mCarrietType;
    //未知运营商
    public static int CARRIET_TYPE_UNKNOWN = 0;
    //移动
    public static int CARRIET_TYPE_CM = 1;
    //联通
    public static int CARRIET_TYPE_CU = 2;
    //电信
    public static int CARRIET_TYPE_CT = 3;
    
    /**
     * Reads the IMSI, stores "" when the IMSI is null, then classifies the carrier. If an
     * exception occurs, the carrier becomes unknown without classification.
     */
    public void getSubscriberId(){
	      //获取IMSI
   		try {
   			 TelephonyManager tm = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE); 
   			 mSubscriberId = tm.getSubscriberId();
   			 Log.i("IAPMMPay", "getSubscriberId mSubscriberId = "+mSubscriberId);
   			 if(mSubscriberId == null)
   				 mSubscriberId = "";
   			 //获取运营商类型
   			 getCarrietType();
   		}catch(Exception e) {
   			 mSubscriberId = "";
   			 Log.e("IAPMMPay", "getSubscriberId Exception e = "+e.getLocalizedMessage());
   			 mCarrietType = CARRIET_TYPE_UNKNOWN;
   		 }
    }
    
    /**
     * Classifies the carrier from the IMSI. The first three digits must be "460", and the next two
     * choose CM, CU or CT. For example, "46001..." gives MNC 1 and CARRIET_TYPE_CU. An IMSI
     * shorter than 10 characters or with another prefix gives unknown. An MNC outside the three
     * lists leaves mCarrietType unchanged.
     */
    public int getCarrietType(){
    	//获取手机运营商信息
        
	       if(mSubscriberId == null){
	    	   // getSubscriberId calls back into this method only after making mSubscriberId
	    	   // non-null, so the recursion stops after one level.
	    	   getSubscriberId();
	       }
	       if(mSubscriberId.length() == 0){
	    	   mCarrietType = CARRIET_TYPE_UNKNOWN;
	       }else if(mSubscriberId != null && mSubscriberId.length() >= 10){
		         String mcc = mSubscriberId.substring(0, 3); 
		         String mnc = mSubscriberId.substring(3, 5);
		         if(!mcc.equals("460")){
		           	mCarrietType = CARRIET_TYPE_UNKNOWN;
		         }else{
		                  int nMNC;
		                try{
		                  	nMNC = Integer.parseInt(mnc);
		                    if (0 == nMNC || 2 == nMNC || 7 == nMNC)
		                    {
		                    	mCarrietType = CARRIET_TYPE_CM; 
		                    }else if (1 == nMNC || 6 == nMNC) {
		                    	mCarrietType = CARRIET_TYPE_CU; 
		                    }else if (3 == nMNC || 5 == nMNC || 11 == nMNC) {
		                    	mCarrietType = CARRIET_TYPE_CT; 
		                    }
		                }catch(Exception e){
		                	mCarrietType = CARRIET_TYPE_UNKNOWN;
		                }
		         }
	       }else{
	    	   mCarrietType = CARRIET_TYPE_UNKNOWN;
	       }
       return mCarrietType;
    }
    
    //获取KeyId
    public String  getKeyId(){
    	           // Computes the SHA-1 digest of the first signing certificate, Base64-encoded
    	           // with spaces and newlines removed. It returns "" when there are no signatures
    	           // or any step throws.
    	           String result = "";
	               try
	               {
	            	    PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
	                    Signature[] signatures = info.signatures;
	                    if (signatures.length != 0)
	                    {
	                     Signature signature = signatures[0];
	                     MessageDigest localMessageDigest = MessageDigest.getInstance("SHA");
	                     localMessageDigest.update(signature.toByteArray());
	                     String temp = Base64.encodeToString(localMessageDigest.digest(),Base64.DEFAULT);
	                     // Base64.DEFAULT adds line breaks, so removing them makes the result
	                     // comparable to the single-line KEYID.
	                     result = temp.replaceAll(" ","");
	                     result = result.replaceAll("\n",""); 
	                     LogD("getKeyId result = " + result);
	                     return result;
	                    }
	               }
	               catch (Exception localException)
	               {
	            	   
	               }
	               LogD("getKeyId result = " + result);
	               return result;
    }
  
    /**
     * Returns true when the computed digest differs from KEYID, including when getKeyId returned
     * "".
     */
    public boolean isChangeKey(){
	  	        boolean isSame = (KEYID.equals(mScurrentKeyId));
	  	        LogD("getKeyId isChangeKey = " + !isSame);
	  	        return !isSame;
    }
    
    //运营商类型
    public int getPayRes(){
      	// Maps the carrier to the value sent to UMGameAgent.pay: CM gives 5, CU 6, CT 7 and
      	// anything else 9. Before any carrier lookup, mCarrietType is 0 (unknown), so the result
      	// is 9.
      	return mCarrietType == CARRIET_TYPE_CM?5:mCarrietType==CARRIET_TYPE_CT?7:mCarrietType==CARRIET_TYPE_CU?6:9;
    }
}
