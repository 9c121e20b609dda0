/*
 * Shared helpers link the push receiver, the Cordova plugin and Android services. messageStack is
 * the hand-off point: receiver callbacks push events, the plugin's pushCheck pops them, and
 * pushCallback picks the delivery route from the plugin's foreground flag. Bind results live in
 * the default SharedPreferences under bind_flag, bind_userId, bind_channelId and bind_appId. Only
 * setBind writes them, and the getters read them. startPushManager reads the api_key meta-data and
 * begins the asynchronous bind whose result arrives in the receiver's onBind.
 */
package cn.garlanor.cordova.baidupush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.garlanor.fcdapp.Fcdapp;

import com.baidu.android.pushservice.PushManager;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class IDTBaiduPushUtils {
    public static final String LOG_TAG = "IDTBaiduPushUtils";
    /**
     * A LIFO stack of the push events, shared by the receiver and the plugin; Stack methods
     * are synchronized.
     */
    public static Stack<Object> messageStack = new Stack<Object>();
 
    /**
	 * Retrieves the application name.
	 *
	 * @param context The applications context.
	 * @return The name of the application.
	 */
    public static String getAppName(Context context) {
		PackageManager packageManager = context.getPackageManager();
        return (String) packageManager.getApplicationLabel(context.getApplicationInfo());
    }
    
    public static void startPushManager(Context context) {
        // login type 0: authenticate with the api key from the manifest meta-data
        PushManager.startWork(context, 0, IDTBaiduPushUtils.getMetaValue(context, "api_key"));
    }
    
    public static void sendJavascript(String js) {
        // isActive is true from the plugin's initialize until its onDestroy. Once the web view is
        // gone, the script is dropped and the event simply waits on the stack.
        if (IDTBaiduPush.isActive()) {
            Log.d(LOG_TAG, "sendJavascript called on "+ IDTBaiduPush.LOG_TAG);
            IDTBaiduPush.getApplicationWebview().sendJavascript(js);
        }
    }
    
    public static void pushCallback (Context context, JSONObject json) {
        if (IDTBaiduPush.isInForeground()) {
            // Only a prompt is sent: the page must call pushCheck, which pops the newest event.
            // The json argument itself is never passed to JavaScript.
            sendJavascript("IDTBaiduPush.pushCheck()");
        } else {
            try {
                // In the background the event stays on the stack for a later pushCheck. A
                // notification appears only for "message" events.
                createNotification(context, json);
            } catch (JSONException e) {
                e.printStackTrace();
            } 
        }
    }
    
    public static void createNotification(Context context, JSONObject json) throws JSONException {
        
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        String appName = getAppName(context);
        
        Log.d(LOG_TAG, "The app name is " + appName);
        
        // With one fixed id and the app name as tag, each new message notification replaces the
        // previous one. cancelAll also removes any other notification the app is showing.
        int notify_id = 0xffff;
        
        if (json.getString("type").equals("message")) {
            nm.cancelAll();
            
            // The "message" field holds the payload object parsed by the receiver; getString
            // returns its text, which is parsed again here. A missing message, title or
            // description throws JSONException, and pushCallback catches it.
            JSONObject info = new JSONObject(json.getString("message"));
            
            // Tapping opens the Fcdapp activity. Request code 0 with FLAG_UPDATE_CURRENT reuses a
            // single PendingIntent, and auto-cancel clears the notification after the tap.
            NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis())
                .setTicker(info.getString("title"))
                .setContentTitle(info.getString("title"))
                .setContentText(info.getString("description"))
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, Fcdapp.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true); 

            nm.notify(appName, notify_id, notification.build());
        }
    }
    
    /**
	 * Gets the hidden meta tag value.
	 * 
	 * @param context The android content
	 * @param name meta tag name
	 * @return meta tag value
	 */
	public static String getMetaValue(Context context, String name) {
        String value = null;
        
		// Returns null when context or name is null, the package lookup fails, the app has no
		// meta-data, or the key is absent. In that case startPushManager passes null as the api
		// key.
		if (context != null && name != null) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                
	            Bundle meta = null;
                if (ai != null) {
                    meta = ai.metaData;
                }
                
                if (meta != null) {
                    value = meta.getString(name);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                value = null;
            }
		}
		return value;
	}

    public static boolean hasBind(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String flag = sp.getString("bind_flag", "");
        
        // The match ignores case. The "" default on a never-bound install and the "not" written on
        // unbind both yield false.
        return "ok".equalsIgnoreCase(flag);
    }
    
    public static String getUserId(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string, never the stored null, both before any successful bind and
        // after an unbind.
        return sp.getString("bind_userId", "");
    }
    
    public static String getChannelId(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("bind_channelId", "");
    }
    
    public static String getAppId(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("bind_appId", "");
    }
    
    public static void setBind(Context context, String userId, String channelId, String appId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        
        // Every branch tests userId alone. A non-null userId marks the bind "ok" and stores
        // channelId and appId as given, while a null userId resets all three ids to "" and the
        // flag to "not".
        if (userId != null) {
            editor.putString("bind_flag", "ok");
        } else {
            editor.putString("bind_flag", "not");
        }

        if (userId != null) {
            editor.putString("bind_userId", userId);
        } else {
            editor.putString("bind_userId", "");
        }

        if (userId != null) {
            editor.putString("bind_channelId", channelId);
        } else {
            editor.putString("bind_channelId", "");
        }

        if (userId != null) {
            editor.putString("bind_appId", appId);
        } else {
            editor.putString("bind_appId", "");
        }

        // commit applies the edits synchronously before returning, so a getUserId call made right
        // after onBind sees the new ids.
        editor.commit();    
    }
}
