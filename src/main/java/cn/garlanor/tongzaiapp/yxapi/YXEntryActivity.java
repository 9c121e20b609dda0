/*
 * Inherits all behavior from YXCallbackActivity; declares no members itself.
 */
package cn.garlanor.tongzaiapp.yxapi;

import com.umeng.socialize.yixin.controller.activity.YXCallbackActivity;

public class YXEntryActivity extends YXCallbackActivity
{
}
