// Stand-in for the Baidu push SDK's receiver, which no registry here serves. The stand-in push
// service (PushManager), or a test or a try playing the push server, sends ACTION to the app's
// package with EXTRA_EVENT naming the callback and the other extras as its arguments.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.baidu.android.pushservice.action.EVENT";
    public static final String EXTRA_EVENT = "event";
    public static final String BIND = "bind", MESSAGE = "message", NOTIFICATION_CLICKED = "notificationClicked",
            SET_TAGS = "setTags", DEL_TAGS = "delTags", LIST_TAGS = "listTags", UNBIND = "unbind";
    public static final String EXTRA_ERROR_CODE = "errorCode", EXTRA_APP_ID = "appId", EXTRA_USER_ID = "userId",
            EXTRA_CHANNEL_ID = "channelId", EXTRA_REQUEST_ID = "requestId", EXTRA_MESSAGE = "message",
            EXTRA_CUSTOM_CONTENT = "customContent", EXTRA_TITLE = "title", EXTRA_DESCRIPTION = "description",
            EXTRA_SUCCESS_TAGS = "successTags", EXTRA_FAIL_TAGS = "failTags", EXTRA_TAGS = "tags";

    @Override
    public void onReceive(Context context, Intent intent) {
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        String requestId = intent.getStringExtra(EXTRA_REQUEST_ID);
        String custom = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        List<String> successTags = intent.getStringArrayListExtra(EXTRA_SUCCESS_TAGS);
        List<String> failTags = intent.getStringArrayListExtra(EXTRA_FAIL_TAGS);

        switch (String.valueOf(intent.getStringExtra(EXTRA_EVENT))) {
            case BIND:
                onBind(context, errorCode, intent.getStringExtra(EXTRA_APP_ID), intent.getStringExtra(EXTRA_USER_ID),
                        intent.getStringExtra(EXTRA_CHANNEL_ID), requestId);
                break;
            case MESSAGE:
                onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), custom);
                break;
            case NOTIFICATION_CLICKED:
                onNotificationClicked(context, intent.getStringExtra(EXTRA_TITLE),
                        intent.getStringExtra(EXTRA_DESCRIPTION), custom);
                break;
            case SET_TAGS:
                onSetTags(context, errorCode, successTags, failTags, requestId);
                break;
            case DEL_TAGS:
                onDelTags(context, errorCode, successTags, failTags, requestId);
                break;
            case LIST_TAGS:
                onListTags(context, errorCode, intent.getStringArrayListExtra(EXTRA_TAGS), requestId);
                break;
            case UNBIND:
                onUnbind(context, errorCode, requestId);
                break;
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
            String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
            String customContentString);

    public abstract void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
            String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
            String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);
}
