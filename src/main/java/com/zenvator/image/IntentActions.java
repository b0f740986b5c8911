/*
 * Holds broadcast and service action names, each built by appending a fixed suffix to
 * BaseApplication.processName so that the names differ with the process name.
 */
package com.zenvator.image;

import com.zenvator.base.BaseApplication;

/**
 * 广播
 */
public interface IntentActions {
    /**
     * Fields here are implicitly public static final, and each value is fixed when Actions is
     * first initialized, so processName must already be set before any of them is read.
     */
    public static interface Actions {
        //IM 服务intent
        String imServiceAction = BaseApplication.processName + ".service.IMService";

        //来电
        String inCallAction = BaseApplication.processName + ".INCALL";

        //消息
        String msgAction = BaseApplication.processName + ".MSG";

        //强制注销
        String outsideLoginAction = BaseApplication.processName + ".login.outside";

        //登录超时
        String loginTimeoutAction = BaseApplication.processName + ".login.outtime";

        //注销
        String logoutAction = BaseApplication.processName + ".logout";

        //刷新token
        String refreshTokenAction = BaseApplication.processName + ".refresh.token";

        //支付结果
        String tenPayResultAction = BaseApplication.processName + ".ten.pay.result";

        //电子病历图片上传成功
        String healthRecordUploadImgSuccessAction = BaseApplication.processName + ".health.record.upload.img.success";

    }
}
