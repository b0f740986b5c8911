/*
 * Drives the payment sheet under Robolectric. sheet() opens BottomPayActivity from the home screen
 * for a 30.00 order, and choose() opens the list of ways to pay and clicks one row. Each test then
 * presses confirm and waits for the status text in tvPayText to move between the confirm, failure,
 * success and timeout strings. The tests read payOrders in the server state to check which pay
 * type the app recorded for the order. After a failure the tests call ready(), because the sheet
 * takes a new confirm only once its text is back to the confirm string.
 */
package com.zenvator.base;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.AppRun;
import com.zenvator.area.PayBean;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoHomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();

    /** The payment sheet for the order, opened by the intent its extras describe. */
    static BottomPayActivity sheet(YibaoHomeActivity home, String orderId) {
        // The bean holds the amounts the sheet shows; the first test reads totalView back from
        // tvTotalView, and isEnough is set to "1".
        PayBean bean = new PayBean();
        bean.setTotal("30.00");
        bean.setTotalView("¥30.00");
        bean.setIsEnough("1");
        // The id extra is also the key the tests read under payOrders in the server state, so po1
        // there is the order this sheet pays.
        home.startActivity(new Intent(home, BottomPayActivity.class).putExtra("type", 1).putExtra("id", orderId)
                .putExtra("payBean", bean));
        // AppRun.next returns the BottomPayActivity this start produced, so callers get the live
        // sheet rather than the intent.
        return AppRun.next(BottomPayActivity.class);
    }

    static String text(android.app.Activity activity, int id) {
        // A view with this id that is not a TextView throws ClassCastException here.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user waits until a failed payment's sheet has reset itself (4 s after each answer). */
    static void ready(BottomPayActivity sheet) {
        // Moving the main looper's clock on by 4 seconds runs the sheet's delayed reset without
        // real waiting; the wait that follows confirms the text is back to the confirm string
        // before the caller clicks again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        AppRun.waitFor("the sheet ready", () -> text(sheet, R.id.tvPayText).equals(sheet.getString(R.string.yb_pay_confirm)));
    }

    /** Picks the way to pay at the position on the sheet's second page. */
    static void choose(BottomPayActivity sheet, int position) {
        AppRun.click(sheet, R.id.llPayType);
        ListView types = (ListView) sheet.findViewById(R.id.lvPayTypeInfo);
        // The wait for exactly four rows makes sure the list is filled before the click. The tests
        // use row 0 for Alipay, 1 for WeChat and 2 for UnionPay.
        AppRun.waitFor("the ways to pay", () -> types.getAdapter().getCount() == 4);
        // The position is passed as both the position and the id of the clicked row.
        types.performItemClick(AppRun.row(types, position), position, position);
    }

    @Test
    public void alipayIsMissingThenCancelledThenPaysTheOrder() throws Exception {
        AppRun run = new AppRun();
        BottomPayActivity sheet = sheet(run.home(), "po1");
        assertEquals("¥30.00", text(sheet, R.id.tvTotalView));
        // Before anything is chosen the sheet shows the balance option; choosing row 0 switches
        // the title to Alipay.
        assertEquals(sheet.getString(R.string.yb_balance), text(sheet, R.id.tvPayTitle));
        choose(sheet, 0);
        assertEquals(sheet.getString(R.string.yb_alipay), text(sheet, R.id.tvPayTitle));
        // No app yet answers the alipays scheme, so this confirm only raises the yb_no_alipay
        // toast.
        AppRun.click(sheet, R.id.btnPayConfirm);
        AppRun.waitForToast(sheet.getString(R.string.yb_no_alipay));

        // Alipay on the phone: the stand-in answers that the payer cancelled, then, as the test asks, paid.
        android.content.pm.ResolveInfo alipay = new android.content.pm.ResolveInfo();
        alipay.activityInfo = new android.content.pm.ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "com.eg.android.AlipayGphone.AlipayLogin";
        alipay.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        alipay.activityInfo.applicationInfo.packageName = alipay.activityInfo.packageName;
        // Registering a ResolveInfo for the alipays VIEW intent makes the package manager report
        // the app as present, so the next confirm goes on to pay instead of showing the toast.
        shadowOf(AppRun.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        // The sheet must show its confirm text again before the second press.
        AppRun.waitFor("the sheet ready", () -> text(sheet, R.id.tvPayText).equals(sheet.getString(R.string.yb_pay_confirm)));
        AppRun.click(sheet, R.id.btnPayConfirm);
        AppRun.waitFor("the payment cancelled", () -> text(sheet, R.id.tvPayText).equals(sheet.getString(R.string.yb_pay_failure)));
        ready(sheet);
        // answerNextPaid makes PayTask's next answer a paid one, so only the third confirm
        // succeeds.
        com.alipay.sdk.app.PayTask.answerNextPaid();
        AppRun.click(sheet, R.id.btnPayConfirm);
        AppRun.waitFor("paid", () -> text(sheet, R.id.tvPayText).equals(sheet.getString(R.string.yb_pay_success)));
        // The sheet returns orderStatus "1" for a paid order; the timeout case below returns "2".
        assertEquals("1", shadowOf(sheet).getResultIntent().getStringExtra("orderStatus"));
        JSONObject order = run.server.state.getJSONObject("payOrders").getJSONObject("po1");
        // The query comes after the success text, so the test waits for the server to mark the
        // order queried. payType "4" is what the server recorded for Alipay.
        AppRun.waitFor("the payment asked after", () -> order.optBoolean("queried"));
        assertEquals("4", order.getString("payType"));
    }

    @Test
    public void weChatPaysThroughItsAnswerAndAnExpiredOrderTimesOut() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = run.home();
        BottomPayActivity sheet = sheet(home, "po1");
        choose(sheet, 1);
        AppRun.click(sheet, R.id.btnPayConfirm);
        // payType "15" on po1 shows that the app asked the server to prepare a WeChat payment
        // before the answer comes back.
        AppRun.waitFor("handed to WeChat", () -> "15".equals(run.server.state.optJSONObject("payOrders").optJSONObject("po1").optString("payType")));
        // WeChat comes back to the app's payment entry with its answer.
        com.tencent.mm.opensdk.modelpay.PayResp answer = new com.tencent.mm.opensdk.modelpay.PayResp();
        // errCode 0 marks the answer as a successful payment.
        answer.errCode = 0;
        answer.prepayId = "wxpo1";
        android.os.Bundle extras = new android.os.Bundle();
        // toBundle writes the answer's fields into the bundle, and the entries below are added
        // beside them.
        answer.toBundle(extras);
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        extras.putString("_mmessage_content", "weixin://pay");
        extras.putInt("_mmessage_sdkVersion", 638058496);
        extras.putString("_mmessage_appPackage", "com.tencent.mm");
        extras.putByteArray("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("weixin://pay", 638058496, "com.tencent.mm"));
        // The entry activity is built and shown with the bundle as its launch extras, as if WeChat
        // had returned to it; the sheet that is still open then turns to the success text.
        AppRun.show(org.robolectric.Robolectric.buildActivity(com.zenvator.doctor.lk.wxapi.WXPayEntryActivity.class,
                new Intent().putExtras(extras)));
        AppRun.waitFor("paid", () -> text(sheet, R.id.tvPayText).equals(sheet.getString(R.string.yb_pay_success)));

        // po2 is a second order opened from the same home screen. No choose() call follows, so it
        // is confirmed with the default balance option.
        BottomPayActivity late = sheet(home, "po2");
        AppRun.click(late, R.id.btnPayConfirm);
        AppRun.waitFor("timed out", () -> text(late, R.id.tvPayText).equals(late.getString(R.string.yb_pay_timeout)));
        // A timed-out order returns orderStatus "2" to the caller.
        assertEquals("2", shadowOf(late).getResultIntent().getStringExtra("orderStatus"));
    }

    @Test
    public void unionPayIsMissingThenItsSheetIsCancelledThenPays() throws Exception {
        AppRun run = new AppRun();
        BottomPayActivity sheet = sheet(run.home(), "po1");
        choose(sheet, 2);
        AppRun.click(sheet, R.id.btnPayConfirm);
        // Without the plugin the sheet shows a MessageDialog rather than a toast, so the test
        // waits for the dialog by its type.
        AppRun.waitFor("the plugin missing", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.zenvator.widget.MessageDialog);
        android.app.Dialog missing = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(sheet.getString(R.string.yb_no_install_unionpay_app_toast), ((TextView) missing.findViewById(R.id.tv_content)).getText().toString());
        // The negative button dismisses the dialog and leaves the sheet open for the next try.
        AppRun.tap(missing.findViewById(R.id.b_negative));

        // The plugin on the phone: its sheet is cancelled, then, as the test asks, paid.
        com.unionpay.UPPayAssistEx.install();
        AppRun.click(sheet, R.id.btnPayConfirm);
        // With the plugin installed, confirm opens UPPayAssistEx.Sheet; returnTo hands its
        // cancelled result back to the payment sheet.
        AppRun.returnTo(sheet, AppRun.next(com.unionpay.UPPayAssistEx.Sheet.class));
        AppRun.waitFor("the payment cancelled", () -> text(sheet, R.id.tvPayText).equals(sheet.getString(R.string.yb_pay_failure)));
        // By the time the cancel is shown, the server has recorded payType "3" for po1.
        assertEquals("3", run.server.state.getJSONObject("payOrders").getJSONObject("po1").getString("payType"));
        com.unionpay.UPPayAssistEx.answerNextPaid();
        ready(sheet);
        AppRun.click(sheet, R.id.btnPayConfirm);
        com.unionpay.UPPayAssistEx.Sheet plugin = AppRun.next(com.unionpay.UPPayAssistEx.Sheet.class);
        // The plugin's sheet carries the trade number for po1 in its tn extra.
        assertEquals("tnpo1", plugin.getIntent().getStringExtra("tn"));
        AppRun.returnTo(sheet, plugin);
        AppRun.waitFor("paid", () -> text(sheet, R.id.tvPayText).equals(sheet.getString(R.string.yb_pay_success)));
    }
}
