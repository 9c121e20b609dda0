package net.garlanor.xiangxue.ideahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import cn.garlanor.cordova.baidupush.IDTBaiduPush;
import cn.garlanor.fcdapp.Callback;
import cn.garlanor.fcdapp.Fcdapp;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdeaHelperPluginTest {
    /** The phone's media store, which the app does not hold: item N is the file /sdcard/DCIM/N.jpg. */
    public static class MediaStore extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_data"});
            cursor.addRow(new Object[] {1, "/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private CordovaPlugin start() {
        Robolectric.buildActivity(Fcdapp.class).setup();
        // The plugin is reached through IDTBaiduPush's static web view after the activity has set
        // up.
        return IDTBaiduPush.getApplicationWebview().getPluginManager().getPlugin("IdeaHelperPlugin");
    }

    private String realPath(CordovaPlugin plugin, String url) throws Exception {
        Callback callback = new Callback();
        assertTrue(plugin.execute("getRealPath", new JSONArray().put(url), callback));
        // The result's message is taken as the path string.
        return callback.result.getStrMessage();
    }

    @Test
    public void getRealPathAnswersFileAndMediaUrlsWithTheirPaths() throws Exception {
        Robolectric.setupContentProvider(MediaStore.class, "media");
        CordovaPlugin plugin = start();

        // The file URL's path comes back decoded, so %20 becomes a space.
        assertEquals("/sdcard/a b.jpg", realPath(plugin, "file:///sdcard/a%20b.jpg"));
        // The last segment "7" goes into the provider's row, giving "/sdcard/DCIM/7.jpg".
        assertEquals("/sdcard/DCIM/7.jpg", realPath(plugin, "content://media/external/images/media/7"));
    }

    @Test
    public void getRealPathWithoutAUrlSendsNothing() throws Exception {
        Callback callback = new Callback();

        // With an empty argument array, execute is expected to return false and send no result,
        // which leaves result null.
        assertFalse(start().execute("getRealPath", new JSONArray(), callback));
        assertNull(callback.result);
    }
}
