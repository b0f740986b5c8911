/*
 * Starts payments through the Alipay, WeChat Pay and UnionPay SDKs from an order JSON string
 * supplied by the caller. Each method returns that order's orderId, or an empty string when the
 * payment could not be started. The Alipay call runs on a new background thread and reports back
 * through the caller's Handler, while the WeChat and UnionPay calls hand off to their SDK and
 * return at once. parseOrderInfo separately extracts url and orderId from an order JSON.
 */
package com.zenvator.image;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.zenvator.config.UserConfig;
import com.zenvator.library.R;
import com.zenvator.widget.MessageDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtils {


    /**
     * On valid JSON both keys are present, each as an empty string if missing; on invalid JSON the
     * map is empty.
     */
    public static Map<String, String> parseOrderInfo(String orderInfoData) {
        Map<String, String> resultParams = new HashMap<String, String>();
        JSONObject orderInfo;
        try {
            orderInfo = new JSONObject(orderInfoData);
            resultParams.put("url", JsonUtils.getString(orderInfo, "url"));
            resultParams.put("orderId", JsonUtils.getString(orderInfo, "orderId"));
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return resultParams;
    }

    /**
     * 判断手机中是否已安装支付宝客户端
     */
    public static boolean isAlipayInstalled(Context context) {
        // Resolves an activity for a VIEW intent on the Alipay scheme URI; a null result means no
        // installed app handles it.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }


    /**
     * 调用支付宝支付
     * @param payOrderJson 支付相关参数
     */
    public static String payWithAlipay(final Activity activity, String url, String payOrderJson, final Handler handler) {
        // Handler message codes: what=1 means the app is missing, and what=0 carries the SDK's
        // result string in obj after payment.
        if (!isAlipayInstalled(activity)) {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
            return "";
        }
        try {
            JSONObject orderInfoJsonObject = new JSONObject(payOrderJson);
            final String orderInfo = JsonUtils.getString(orderInfoJsonObject, "orderString");
            // Payment runs on a new thread, so this method returns the orderId before the result
            // message reaches the handler.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    com.alipay.sdk.app.PayTask aliPay = new com.alipay.sdk.app.PayTask(activity);
                    String result = aliPay.pay(orderInfo, true);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
            return JsonUtils.getString(orderInfoJsonObject, "orderId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 调用微信支付
     */
    public static String payWithWechat(Context context, String payOrderJson) {
        try {
            // The request's appId comes from UserConfig rather than the order JSON. The remaining
            // fields are copied from the JSON keys named below, each empty if missing.
            String appId = UserConfig.getInstance().getWxAppId();
            com.tencent.mm.opensdk.openapi.IWXAPI api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, appId);
            com.tencent.mm.opensdk.modelpay.PayReq req = new com.tencent.mm.opensdk.modelpay.PayReq();
            req.appId = appId;
            JSONObject payOrderJsonObject = new JSONObject(payOrderJson);
            req.sign = JsonUtils.getString(payOrderJsonObject, "sign");
            req.timeStamp = JsonUtils.getString(payOrderJsonObject, "timeStamp");
            req.packageValue = JsonUtils.getString(payOrderJsonObject, "package");
            req.partnerId = JsonUtils.getString(payOrderJsonObject, "partnerId");
            req.nonceStr = JsonUtils.getString(payOrderJsonObject, "nonceStr");
            req.prepayId = JsonUtils.getString(payOrderJsonObject, "prepayId");
            req.extData = "app data";
            api.sendReq(req);
            // The outcome of sendReq is not awaited; only the orderId is returned.
            return JsonUtils.getString(payOrderJsonObject, "orderId");
        } catch (JSONException e) {
            Logger.logException(e);
            return "";
        }
    }

    /**
     * 银联操作
     */
    public static String payWithUnionPay(final Context context, String payOrderJson) {

        try {
            JSONObject orderInfoJsonObject = new JSONObject(payOrderJson);
            String tn = JsonUtils.getString(orderInfoJsonObject, "tn");
            // The return value of startPay picks the branch. -1 shows a two-button dialog whose
            // positive button calls installUPPayPlugin, then ends with an empty string. 0 and
            // every other value return orderId.
            int state = com.unionpay.UPPayAssistEx.startPay(context, null, null, tn, "00");
            switch (state) {
                case -1:
                    MessageDialog.showTwoButtons(context, context.getString(R.string.yb_tips),
                            context.getString(R.string.yb_no_install_unionpay_app_toast),
                            context.getString(R.string.yb_cancel),
                            context.getString(R.string.yb_ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            com.unionpay.UPPayAssistEx.installUPPayPlugin(context);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            }
                    );
                    break;
                case 0:
                    return JsonUtils.getString(orderInfoJsonObject, "orderId");
                default:
                    return JsonUtils.getString(orderInfoJsonObject, "orderId");
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return "";
    }


}
