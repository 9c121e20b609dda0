// Stand-in for the Umeng share SDK's WeChat callback activity, which no registry here serves: it
// logs the answer that WeChat opened it with and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WXCallbackActivity", "answer: " + getIntent().getExtras());
        finish();
    }
}
