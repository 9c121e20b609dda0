package cn.garlanor.fcdapp;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/** Catches what a plugin of the running app sends back to the page. */
public class Callback extends CallbackContext {
    public PluginResult result;

    public Callback() {
        // No web view is needed, since sendPluginResult is overridden and never forwards the
        // result.
        super("test", null);
    }

    @Override
    public void sendPluginResult(PluginResult pluginResult) {
        // Only the latest result is kept; an earlier one is overwritten.
        result = pluginResult;
    }

    public JSONObject json() throws JSONException {
        return new JSONObject(result.getMessage());
    }
}
