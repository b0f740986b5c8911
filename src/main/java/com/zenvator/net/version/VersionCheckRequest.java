/*
 * Asks the version endpoint whether an update exists. A forced check sends "1" as update;
 * otherwise the ignored versions from app info are sent. Codes 200001 and 200002 fail with data
 * and 2002, and any other failure uses detail and 2001.
 */
package com.zenvator.net.version;

import android.content.Context;

import com.zenvator.network.ApiRequest;
import com.zenvator.library.R;

public class VersionCheckRequest extends ApiRequest<Void> {

    public VersionCheckRequest(Context context, boolean isForceCheck) {
        super(context, "ip_port", "api-web/", "v35/version/check/update");
        putParam("update", isForceCheck ? "1" : getAppInfo().getIgnoreVersions());
    }

    @Override
    protected void onSuccess(String code, String data, String message, String detail) {
        notifySuccess(message, getString(R.string.yb_version_new_toast), null);
    }

    @Override
    protected void onFailure(String code, String data, String message, String detail) {
        if ("200001".equals(code)|| "200002".equals(code)){
            notifyFailure(message,data,2002);
        }else {
            notifyFailure(message, detail,2001);
        }
    }

}
