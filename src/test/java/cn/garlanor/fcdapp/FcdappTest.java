/*
 * Starts Fcdapp under Robolectric and checks what its start leaves behind. The push plugin should
 * be active, the web view should have loaded the launch page, both plugins should be registered,
 * and the page and cordova.js should be packaged in the assets.
 */
package cn.garlanor.fcdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import cn.garlanor.cordova.baidupush.IDTBaiduPush;

import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FcdappTest {
    @Test
    public void startLoadsTheLaunchPageAndRegistersBothPlugins() throws Exception {
        Fcdapp app = Robolectric.buildActivity(Fcdapp.class).setup().get();

        // IDTBaiduPush's static web view is the test's only way to reach the app's view and plugin
        // manager.
        assertTrue(IDTBaiduPush.isActive());
        WebView view = (WebView) IDTBaiduPush.getApplicationWebview().getView();
        assertEquals("https://localhost/index.html", shadowOf(view).getLastLoadedUrl());
        PluginManager plugins = IDTBaiduPush.getApplicationWebview().getPluginManager();
        assertTrue(plugins.getPlugin("IDTBaiduPush") instanceof IDTBaiduPush);
        assertNotNull(plugins.getPlugin("IdeaHelperPlugin"));
        // AssetManager.open throws IOException for a missing file, so these lines fail the test
        // unless both files are packaged.
        app.getAssets().open("www/index.html").close();
        app.getAssets().open("www/cordova.js").close();
    }
}
