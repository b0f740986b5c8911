/*
 * Reuses the shared WeChat pay entry activity, unchanged, under this package.
 */
package com.zenvator.doctor.lk.wxapi;

public class WXPayEntryActivity extends com.zenvator.wxapi.WXPayEntryActivity {
}
