// Stand-in for the Umeng share SDK's Yixin callback activity, which no registry here serves: it
// logs the answer that Yixin opened it with and closes.
package com.umeng.socialize.yixin.controller.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class YXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("YXCallbackActivity", "answer: " + getIntent().getExtras());
        finish();
    }
}
