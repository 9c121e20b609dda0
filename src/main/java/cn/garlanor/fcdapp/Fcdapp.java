package cn.garlanor.fcdapp;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's start: loads the launch page of res/xml/config.xml, whose plugins Cordova registers.
 */
public class Fcdapp extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate reads config.xml, which sets launchUrl, so it must run before the load.
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
