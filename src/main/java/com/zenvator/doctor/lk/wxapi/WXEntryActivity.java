/*
 * Reuses the shared WeChat entry activity, unchanged, under this package.
 */
package com.zenvator.doctor.lk.wxapi;

public class WXEntryActivity extends com.zenvator.wxapi.WXEntryActivity {
}
