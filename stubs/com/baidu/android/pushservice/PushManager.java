// Stand-in for the Baidu push SDK's PushManager, which no registry here serves. startWork is the
// bind request: the answer comes later on the main looper as the bind event broadcast to the
// app's FrontiaPushMessageReceiver, with ids computed from the api key and the installation.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.UUID;

public class PushManager {
    /** The bind's error code when no api key is given. */
    private static final int ERROR_NO_API_KEY = 10002;

    public static void startWork(final Context context, int loginType, final String apiKey) {
        final String requestId = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent bind = new Intent(FrontiaPushMessageReceiver.ACTION).setPackage(context.getPackageName())
                        .putExtra(FrontiaPushMessageReceiver.EXTRA_EVENT, FrontiaPushMessageReceiver.BIND)
                        .putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, requestId);
                if (TextUtils.isEmpty(apiKey)) {
                    bind.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, ERROR_NO_API_KEY);
                } else {
                    String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                            + context.getPackageName();
                    bind.putExtra(FrontiaPushMessageReceiver.EXTRA_APP_ID, id(apiKey))
                            .putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, id(apiKey + device))
                            .putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, id(device));
                }
                context.sendBroadcast(bind);
            }
        });
    }

    /** A decimal id that is the same for the same text. */
    private static String id(String text) {
        return Long.toString(UUID.nameUUIDFromBytes(text.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
    }
}
