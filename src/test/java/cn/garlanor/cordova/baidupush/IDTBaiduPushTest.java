/*
 * Tests the Baidu push plugin as the running app hosts it. Each test starts Fcdapp under
 * Robolectric, then drives the plugin through execute with a Callback that keeps the last result,
 * and plays the push server by broadcasting events that the app's push receiver turns into
 * callbacks. The order is always start, then push or call. The plugin's queued events and stored
 * ids are read back through the static IDTBaiduPushUtils and the shared application context.
 */
package cn.garlanor.cordova.baidupush;

import static com.baidu.frontia.api.FrontiaPushMessageReceiver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import cn.garlanor.fcdapp.Callback;
import cn.garlanor.fcdapp.Fcdapp;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IDTBaiduPushTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so that a test can pause the activity and put the app in the background.
     */
    private ActivityController<Fcdapp> app;
    /**
     * Taken from the app's plugin manager rather than built here, so it is the instance the page
     * talks to.
     */
    private IDTBaiduPush plugin;

    /** Starts the app as a new process would, and lets the push service answer its bind. */
    private void start() {
        // The stack is static and outlives each test's activity. Clearing it keeps events queued
        // by an earlier test out of this test's pushCheck answers.
        IDTBaiduPushUtils.messageStack.clear();
        app = Robolectric.buildActivity(Fcdapp.class).setup();
        // The push service posts its bind answer to the main looper. Idling the looper delivers
        // that answer before the test calls pushCheck.
        shadowOf(Looper.getMainLooper()).idle();
        plugin = (IDTBaiduPush) IDTBaiduPush.getApplicationWebview().getPluginManager().getPlugin("IDTBaiduPush");
    }

    /** Sends a push event as the push service does. */
    private void push(String event, Object... extras) {
        // setPackage keeps the broadcast to the app's own receivers.
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName()).putExtra(EXTRA_EVENT, event);
        // extras alternate name and value, so their count must be even. For example,
        // push(LIST_TAGS, EXTRA_TAGS, new String[] {"a", "d"}) adds one extra.
        for (int i = 0; i < extras.length; i += 2) {
            // A String value goes in as a string extra. Any other value must be a String[], which
            // goes in as a string ArrayList extra so the receiver can read it as a tag list;
            // another type throws ClassCastException.
            if (extras[i + 1] instanceof String) {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            } else {
                intent.putStringArrayListExtra((String) extras[i], new ArrayList<>(Arrays.asList((String[]) extras[i + 1])));
            }
        }
        context.sendBroadcast(intent);
        // sendBroadcast only queues the intent, so idling here makes the receiver run before push
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the action with no arguments, fails unless execute returns true, and gives back the
     * callback holding the result sent.
     */
    private Callback call(String action) throws Exception {
        Callback callback = new Callback();
        assertTrue(plugin.execute(action, new JSONArray(), callback));
        return callback;
    }

    @Test
    public void bindStoresTheIdsThatTheIdActionsReturn() throws Exception {
        start();

        JSONObject bind = call("pushCheck").json();
        assertEquals("bind", bind.getString("type"));
        assertEquals(0, bind.getInt("errorCode"));
        assertEquals(1, bind.getInt("status"));
        for (String id : new String[] {"userId", "channelId", "appId"}) {
            // Builds the getter from the id name, so "userId" becomes "getUserId".
            String action = "get" + Character.toUpperCase(id.charAt(0)) + id.substring(1);
            JSONObject result = call(action).json();
            assertEquals(action, result.getString("type"));
            assertEquals(1, result.getInt("status"));
            assertNotEquals("", result.getString(id));
            assertEquals(bind.getString(id), result.getString(id));
        }
    }

    @Test
    public void bindWithoutApiKeyFailsAndStoresNoIds() throws Exception {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.remove("api_key");
        start();

        assertNotEquals(0, call("pushCheck").json().getInt("errorCode"));
        assertEquals("", call("getUserId").json().getString("userId"));
        assertEquals("", IDTBaiduPushUtils.getChannelId(context));
        assertEquals("", IDTBaiduPushUtils.getAppId(context));
    }

    @Test
    public void badgeNumberIsANoOpAndUnknownActionsFail() throws Exception {
        start();

        // Setting the badge number only answers OK. An unknown action makes execute return false
        // and sends an ERROR naming the action.
        assertEquals(PluginResult.Status.OK.ordinal(), call("setApplicationIconBadgeNumber").result.getStatus());
        Callback unknown = new Callback();
        assertFalse(plugin.execute("nope", new JSONArray(), unknown));
        assertEquals(PluginResult.Status.ERROR.ordinal(), unknown.result.getStatus());
        assertEquals("nope() Method Not Found", unknown.result.getStrMessage());
    }

    @Test
    public void eventsInFrontAreQueuedNewestFirstAndThePageIsTold() throws Exception {
        start();
        call("pushCheck");
        // The page's cordova.js opens the bridge (mode 1: JavaScript through loadUrl) at start.
        WebView view = (WebView) IDTBaiduPush.getApplicationWebview().getView();
        shadowOf(view).getWebChromeClient().onJsPrompt(view, "https://localhost/", "", "gap_init:1", new JsPromptResult(r -> { }));

        // The first event is expected to make the plugin call IDTBaiduPush.pushCheck() in the
        // page, which shows up as the view's last loaded URL.
        push(MESSAGE, EXTRA_MESSAGE, "{\"title\":\"T\"}", EXTRA_CUSTOM_CONTENT, "{\"k\":1}");
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("IDTBaiduPush.pushCheck()"));
        push(MESSAGE, EXTRA_MESSAGE, "plain text");
        push(NOTIFICATION_CLICKED, EXTRA_TITLE, "T", EXTRA_DESCRIPTION, "D");
        push(SET_TAGS, EXTRA_SUCCESS_TAGS, new String[] {"a"}, EXTRA_FAIL_TAGS, new String[] {"b"});
        push(DEL_TAGS, EXTRA_SUCCESS_TAGS, new String[] {"c"}, EXTRA_FAIL_TAGS, new String[0]);
        push(LIST_TAGS, EXTRA_TAGS, new String[] {"a", "d"});

        // Events come out newest first: list, del, set, click, then the JSON message. The
        // plain-text message is expected to leave no entry, because after those five the next
        // pushCheck answers {"status":0}.
        assertEquals("[\"a\",\"d\"]", call("pushCheck").json().getJSONArray("tags").toString());
        JSONObject delTags = call("pushCheck").json();
        assertEquals("del_tag", delTags.getString("type"));
        assertEquals("c", delTags.getJSONArray("successTags").getString(0));
        JSONObject setTags = call("pushCheck").json();
        assertEquals("set_tag", setTags.getString("type"));
        assertEquals("b", setTags.getJSONArray("failTags").getString(0));
        JSONObject click = call("pushCheck").json();
        assertEquals("notify", click.getString("type"));
        assertEquals("D", click.getString("description"));
        JSONObject message = call("pushCheck").json();
        assertEquals("T", message.getJSONObject("message").getString("title"));
        assertEquals(1, message.getJSONObject("custom").getInt("k"));
        // An empty queue answers a bare status of 0.
        assertEquals("{\"status\":0}", call("pushCheck").result.getMessage());

        // An unbind event is expected to queue an "unbind" entry and clear all three stored ids.
        push(UNBIND);
        assertEquals("unbind", call("pushCheck").json().getString("type"));
        assertEquals("", IDTBaiduPushUtils.getUserId(context));
        assertEquals("", IDTBaiduPushUtils.getChannelId(context));
        assertEquals("", IDTBaiduPushUtils.getAppId(context));
    }

    @Test
    public void messagesInTheBackgroundPostOneNotificationThatOpensTheApp() throws Exception {
        start();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // The notification posted here is expected to be gone once the activity pauses.
        notifications.notify(1, new Notification());
        app.pause();
        assertEquals(0, shadowOf(notifications).size());

        // In the background, the second message's title and description are expected in the one
        // notification, tag "Fcdapp" and id 0xffff. So each message replaces the last one, and the
        // click and tag events add none.
        push(MESSAGE, EXTRA_MESSAGE, "{\"title\":\"T1\",\"description\":\"D1\"}");
        push(MESSAGE, EXTRA_MESSAGE, "{\"title\":\"T2\",\"description\":\"D2\"}");
        push(NOTIFICATION_CLICKED, EXTRA_TITLE, "T3", EXTRA_DESCRIPTION, "D3");
        push(SET_TAGS, EXTRA_SUCCESS_TAGS, new String[] {"a"});

        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getNotification("Fcdapp", 0xffff);
        assertEquals("T2", shadowOf(shown).getContentTitle());
        assertEquals("D2", shadowOf(shown).getContentText());
        // Tapping the notification is expected to open Fcdapp.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Fcdapp.class.getName(), tap.getComponent().getClassName());
    }
}
