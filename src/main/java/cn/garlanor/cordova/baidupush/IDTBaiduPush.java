package cn.garlanor.cordova.baidupush;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges Baidu push events to JavaScript. State is static so the push receiver, which runs
 * outside this plugin instance, can reach the web view and foreground flag.
 */
public class IDTBaiduPush extends CordovaPlugin {
    public static final String LOG_TAG = "IDTBaiduPush";
    
    public static final String PUSH_CHECK = "pushCheck";
    public static final String GET_USER_ID = "getUserId";
    public static final String GET_CHANNEL_ID = "getChannelId";
    public static final String GET_APP_ID = "getAppId";
    public static final String SET_APPLICATION_ICON_BADGE_NUMBER = "setApplicationIconBadgeNumber";
      
    private static CordovaInterface appInterface;
	private static CordovaWebView appWebView;
	private static boolean appInForeground = false;

    /**
     * Throws if initialize has not yet run, because appInterface is still null.
     */
    public static Context getApplicationContext() {
        return IDTBaiduPush.appInterface.getActivity().getApplicationContext();
    }
    
    public static Context getApplicationActivity() {
        return IDTBaiduPush.appInterface.getActivity();
	}

	public static CordovaWebView getApplicationWebview() {
        return IDTBaiduPush.appWebView;
    }
    
    public static boolean isInForeground() {
        return IDTBaiduPush.appInForeground;
    }	

    /**
     * True from initialize until onDestroy; receivers check this before calling into the web view.
     */
    public static boolean isActive() {
        return IDTBaiduPush.appWebView != null;
    }
    
    /**
	 * Sets the context of the Command. This can then be used to do things like
	 * get file paths associated with the Activity.
	 * 
	 * @param cordova
	 *            The context of the main Activity.
	 * @param webView
	 *            The CordovaWebView Cordova is running in.
	 */
	@Override
	public void initialize(final CordovaInterface cordova, CordovaWebView webView) {		
        super.initialize(cordova, webView);
        
        // The foreground flag is set before the push service starts, so early bind callbacks ping
        // JavaScript instead of posting a notification.
        IDTBaiduPush.appInForeground = true;
        IDTBaiduPush.appInterface = cordova;
        IDTBaiduPush.appWebView = webView;
        
        // start Baidu push service
        IDTBaiduPushUtils.startPushManager(getApplicationContext());
        Log.d (LOG_TAG, "Push userId:"+IDTBaiduPushUtils.getUserId(getApplicationContext()));
		Log.d(LOG_TAG, "initialize called on " + LOG_TAG);
	}
		
	/**
	 * Called when the system is about to start resuming a previous activity. 
	 * 
	 * @param multitasking		Flag indicating if multitasking is turned on for app
	 */
	@Override
	public void onPause(boolean multitasking) {
		super.onPause(multitasking);

        // Once cleared, pushCallback posts status bar notifications instead of pinging JavaScript.
        IDTBaiduPush.appInForeground = false;
		
		// clean all status bar notification
		NotificationManager notificationManager = (NotificationManager)getApplicationActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		// Dismisses every notification from this app, including ones this plugin did not post.
		notificationManager.cancelAll();
        
		Log.d(LOG_TAG, "onPause called on " + LOG_TAG);
	}			
	
	/**
	 * Called when the activity will start interacting with the user. 
	 * 
	 * @param multitasking 		Flag indicating if multitasking is turned on for app
	 */
	@Override
	public void onResume(boolean multitasking) {
        super.onResume(multitasking);

        IDTBaiduPush.appInForeground = true;
        
		Log.d(LOG_TAG, "onResume called on " + LOG_TAG);
	}
	
	/**
	 * Called when the plugin is destroyed. 
	 */
	@Override
	public void onDestroy() {
        super.onDestroy();

        IDTBaiduPush.appInForeground = false;
        // Clearing the web view makes isActive false, so late push events skip sendJavascript.
        IDTBaiduPush.appWebView = null;

        Log.d(LOG_TAG, "onDestroy called on " + LOG_TAG);	
	}
	
	private JSONObject getUserId() throws JSONException {
        
		JSONObject result = new JSONObject();
		
		result.put("status", 1);
		result.put("type", IDTBaiduPush.GET_USER_ID);
		result.put("userId", IDTBaiduPushUtils.getUserId(getApplicationContext()));
		
		return result;
	}
	
	private JSONObject getChannelId() throws JSONException {
        
		JSONObject result = new JSONObject();
		
		result.put("status", 1);
		result.put("type", IDTBaiduPush.GET_CHANNEL_ID);
		result.put("channelId", IDTBaiduPushUtils.getChannelId(getApplicationContext()));
		
		return result;
	}
	
	private JSONObject getAppId() throws JSONException {
        
		JSONObject result = new JSONObject();
		
		result.put("status", 1);
		result.put("type", IDTBaiduPush.GET_APP_ID);
		result.put("appId", IDTBaiduPushUtils.getAppId(getApplicationContext()));
		
		return result;
	}
	
	/**
	 * Returns the most recently pushed event first, as events are kept on a stack, with status 1, or
	 * status 0 with no other fields when empty. JavaScript has to call repeatedly to drain older
	 * events.
	 */
	private JSONObject pushCheck() throws JSONException {
		
        JSONObject result = new JSONObject();
        
        if (!IDTBaiduPushUtils.messageStack.isEmpty()) {
        	// The popped object is returned with status added; it is removed from the stack, so
        	// each event is delivered once.
        	result = (JSONObject) IDTBaiduPushUtils.messageStack.pop();
        	result.put("status", 1);
        } else {
        	result.put("status", 0);
        }
        
        return result;
	}
	
	/**
	 * Executes the request.
	 * 
	 * @param action			The action to execute.
	 * @param args				JSONArry of arguments for the plugin.
	 * @param callbackContext	The callback context used when calling back into JavaScript.
	 * @return					True if the action was valid, or false if not.
	 * @throws JSONException
	 */
	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException
	{
		boolean result = false;

		switch (action) {
			case IDTBaiduPush.PUSH_CHECK:
				Log.d(LOG_TAG, action + "() called!");
				result = true;
				callbackContext.success(pushCheck());
				break;
			
			case IDTBaiduPush.GET_USER_ID:
				Log.d(LOG_TAG, action + "() called!");
				result = true;
				callbackContext.success(getUserId());
				break;
				
			case IDTBaiduPush.GET_CHANNEL_ID:
				Log.d(LOG_TAG, action + "() called!");
				result = true;
				callbackContext.success(getChannelId());
				break;
				
			case IDTBaiduPush.GET_APP_ID:
				Log.d(LOG_TAG, action + "() called!");
				result = true;
				callbackContext.success(getAppId());
				break;
				
			// Accepted as a no-op so the shared JavaScript API does not get an error on Android.
			case IDTBaiduPush.SET_APPLICATION_ICON_BADGE_NUMBER:
				Log.d(LOG_TAG, action + "() is not supported on android yet!");
				result = true;
				callbackContext.success();
				break;		
			default:
				Log.d(LOG_TAG, action + "() Method Not Found!");
				result = false;
				callbackContext.error(action + "() Method Not Found");
		}
		return result;
	}
}
