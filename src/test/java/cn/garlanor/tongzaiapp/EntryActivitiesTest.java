/*
 * Checks that the WeChat and Yixin share callback activities can be opened from another app and
 * close once they have handled the answer.
 */
package cn.garlanor.tongzaiapp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import cn.garlanor.tongzaiapp.wxapi.WXEntryActivity;
import cn.garlanor.tongzaiapp.yxapi.YXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntryActivitiesTest {
    @Test
    public void shareCallbacksOpenFromAnOutsideAppAndClose() {
        for (Class<? extends Activity> entry : new Class[] {WXEntryActivity.class, YXEntryActivity.class}) {
            // The class is named under the app's package, as an outside app must name it.
            Intent answer = new Intent().setClassName("cn.garlanor.fcdapp", entry.getName()).putExtra("answer", "ok");
            ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(answer, 0);
            // An activity that is not exported cannot be started by the outside app.
            assertTrue(found.activityInfo.exported);

            // isFinishing right after setup means the activity closed itself during creation.
            assertTrue(Robolectric.buildActivity(entry, answer).setup().get().isFinishing());
        }
    }
}
