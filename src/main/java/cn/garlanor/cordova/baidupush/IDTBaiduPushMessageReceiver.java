/*
 * Turns each asynchronous push-service callback into a JSON event and hands it to the plugin side.
 * Every handler follows the same path. It logs the raw values and builds a JSONObject whose "type"
 * field names the event ("bind", "message", "notify", "set_tag", "del_tag", "list_tag" or
 * "unbind"). It pushes that object onto the shared IDTBaiduPushUtils.messageStack, then calls
 * pushCallback, which either tells the page to drain the stack or raises a status-bar
 * notification. Only onBind and onUnbind also change stored state, writing or clearing the bind
 * values that the plugin's getUserId, getChannelId and getAppId read.
 */
package cn.garlanor.cordova.baidupush;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。 onBind用来处理startWork返回值；
 * onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调； onUnbind是stopWork接口的返回值回调
 */

public class IDTBaiduPushMessageReceiver extends FrontiaPushMessageReceiver {
	public static final String LOG_TAG = "IDTBaiduPushMessageReceiver";
	/**
	 * 调用PushManager.startWork后，sdk将对push
	 * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appId="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		
		Log.d (LOG_TAG, responseString);
		
		// 绑定成功，设置已绑定flag
		if (errorCode == 0) {
			// Only errorCode 0 stores the ids. A failed bind still produces a "bind" event
			// carrying the error code, and it leaves any previously stored ids untouched.
			IDTBaiduPushUtils.setBind(context, userId, channelId, appid);
		}
      
        JSONObject result = new JSONObject();
        
        // The push sits inside the try, so if building the event throws, the stack keeps no copy
        // of it. The pushCallback below still runs with whatever fields were set before the
        // failure.
        try {
	        result.put("type", "bind");
	        result.put("errorCode", errorCode);
	        result.put("appId", appid);
	        result.put("userId", userId);
	        result.put("channelId", channelId);
	        result.put("requestId", requestId);    
	    
	        IDTBaiduPushUtils.messageStack.push(result);
	    } catch (JSONException e) {
	        e.printStackTrace();
	   	}   
        
        // In the background this "bind" event raises no notification, because createNotification
        // acts only on "message" events. It stays on the stack until the page's next pushCheck.
        IDTBaiduPushUtils.pushCallback (context, result);
	}
	
	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "透传消息 message=\"" + message
				+ "\" customContentString=" + customContentString;
		
		Log.d (LOG_TAG, messageString);
		
        JSONObject result = new JSONObject();
        
        try {
        	result.put("type", "message");      
		   	// Non-empty message and custom strings must be JSON object text; plain text throws
		   	// JSONException, which skips the stack push. A null or empty string is simply left
		   	// out, so an event can carry only its "type".
		   	if (!TextUtils.isEmpty(message))
		     	result.put("message", new JSONObject(message));
		   	if (!TextUtils.isEmpty(customContentString))
		   		result.put("custom", new JSONObject(customContentString));
		    
		    IDTBaiduPushUtils.messageStack.push(result);
		} catch (JSONException e) {
		    e.printStackTrace();
		} 
		
		IDTBaiduPushUtils.pushCallback (context, result);
	}
	
	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		Log.d(LOG_TAG, notifyString);
		
        JSONObject result = new JSONObject();
        
        try {
        	result.put("type", "notify");
        	result.put("title", title);
        	result.put("description", description);      
		   	// Title and description are stored as the raw strings given, and only the custom
		   	// content is parsed as JSON. This event goes to the stack like the others.
		   	if (!TextUtils.isEmpty(customContentString))
		   		result.put("custom", new JSONObject(customContentString));
		    
		    IDTBaiduPushUtils.messageStack.push(result); 
		} catch (JSONException e) {
		    e.printStackTrace();
		} 
		
		IDTBaiduPushUtils.pushCallback (context, result);
	}
	
	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " successTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		
		Log.d (LOG_TAG, responseString);
		
		JSONObject result = new JSONObject();
        
        try {
	        result.put("type", "set_tag");
	        result.put("errorCode", errorCode);
	        // The tag lists are copied into JSON arrays, one string entry per tag, so the page
	        // receives the succeeded and failed tags separately under the same requestId.
	        result.put("successTags", new JSONArray(sucessTags));
	        result.put("failTags", new JSONArray(failTags));    
	        result.put("requestId", requestId);    
	    
	        IDTBaiduPushUtils.messageStack.push(result); 
	    } catch (JSONException e) {
	        e.printStackTrace();
	   	}   
        
        IDTBaiduPushUtils.pushCallback (context, result);
	}
	
	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " successTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		
		Log.d (LOG_TAG, responseString);
		
        JSONObject result = new JSONObject();
        
        try {
	        result.put("type", "del_tag");
	        result.put("errorCode", errorCode);
	        result.put("successTags", new JSONArray(sucessTags));
	        result.put("failTags", new JSONArray(failTags));    
	        result.put("requestId", requestId);    
	    
	        IDTBaiduPushUtils.messageStack.push(result); 
	    } catch (JSONException e) {
	        e.printStackTrace();
	   	}   
        
        IDTBaiduPushUtils.pushCallback (context, result);
	}
	
	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		
		Log.d (LOG_TAG, responseString);
		
		JSONObject result = new JSONObject();
        
        try {
	        result.put("type", "list_tag");
	        result.put("errorCode", errorCode);
	        // The event carries requestId even though the log line above omits it.
	        result.put("tags", new JSONArray(tags));    
	        result.put("requestId", requestId);    
	    
	        IDTBaiduPushUtils.messageStack.push(result); 
	    } catch (JSONException e) {
	        e.printStackTrace();
	   	}   
        
        IDTBaiduPushUtils.pushCallback (context, result);
	}
	
	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		
		Log.d (LOG_TAG, responseString);
		
		// 解绑定成功，设置未绑定flag，
		if (errorCode == 0) {
			// A null userId makes setBind reset the flag to "not" and all three ids to empty
			// strings. After that the plugin's id getters return "" until the next successful
			// bind.
			IDTBaiduPushUtils.setBind(context, null, null, null);
		}
		
		JSONObject result = new JSONObject();
        
        try {
	        result.put("type", "unbind");
	        result.put("errorCode", errorCode);
	        result.put("requestId", requestId);    
	    
	        IDTBaiduPushUtils.messageStack.push(result);  
	    } catch (JSONException e) {
	        e.printStackTrace();
	   	}   
        
        IDTBaiduPushUtils.pushCallback (context, result);
	}	
}
