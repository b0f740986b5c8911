/*
 * Resets a forgotten password on the v36/m/user/password/reset path of the user_security_port
 * host. submit hashes the new password, derives the timestamp from the hash and fills the phone,
 * code and type parameters, so it must be called before the request starts.
 */
package com.zenvator.d.user;

import android.content.Context;

import com.zenvator.e.digest.DigestUtils;
import com.zenvator.image.CipherUtils;
import com.zenvator.network.ApiRequest;

/**
 * <p>Title: PasswordResetRequest</p>
 * <p>Description: 找回密码</p>
 */
public class PasswordResetRequest extends ApiRequest<Void> {

    public PasswordResetRequest(Context context) {
        super(context, "user_security_port", "v36/m/user/password/reset");
        setEncryptMode(CipherUtils.KeyType.PASSWORD);
    }

    public void submit(String password, String code, String userType, String mobile) {
        // The new password travels only as its hex digest under npw.
        String sha1 = DigestUtils.digestStringHex(password);
        setTimestamp(generateNonce(sha1));
        putParam("npw", sha1);
        putParam("validCode", code);
        putParam("type", userType);
        putParam("phone", mobile);
        putParam("extcode", "+86");
        // loginTime carries the nonce-derived timestamp set just above, so setTimestamp must stay
        // before this call.
        putParam("loginTime", getTimestamp());
    }

    @Override
    protected void onSuccess(String returncode, String encryptParam, String tag, String message) {
        notifySuccess(tag, message, null);
    }

    @Override
    protected void onFailure(String returncode, String encryptParam, String tag, String message) {
        notifyFailure(tag, message, 2001);
    }
}
