/*
 * Cordova plugin handling the getRealPath action: it passes the first argument and the cordova
 * interface to FileHelper.getRealPath and returns the result through the callback.
 */
package net.garlanor.xiangxue.ideahelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class IdeaHelperPlugin extends CordovaPlugin {
	
	public static final String ACTION_GET_REALPATH = "getRealPath";
	
	private static final String LOG_TAG = "IdeaHelperPlugin";
	
	CallbackContext callbackContext = null;

	@Override
	public boolean execute(String action, JSONArray args,
            final CallbackContext callbackContext) {
		this.callbackContext = callbackContext;
		boolean isOK = false;
		 if (action.equals(ACTION_GET_REALPATH)) {
			 try {
				 String url = args.getString(0);
				 this.callbackContext.success(FileHelper.getRealPath(url, this.cordova));
				 isOK = true;
			 } catch (Exception e) {
			 }
	        }

	        // False for any other action, or when reading the argument or resolving the path
	        // throws.
	        return isOK;
	}
}
