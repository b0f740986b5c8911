/*
 * Stand-in for the native IM engine's account state (see IMApi).
 */
package com.zenvator.im.api;

public class IMAccountStateInfo {
    private final String account;
    private final boolean regIsActive;
    private final int regExpiresSec;
    private final boolean onlineStatus;

    IMAccountStateInfo(String account, boolean regIsActive, int regExpiresSec, boolean onlineStatus) {
        this.account = account;
        this.regIsActive = regIsActive;
        this.regExpiresSec = regExpiresSec;
        this.onlineStatus = onlineStatus;
    }

    public String getAccount() {
        return account;
    }

    public boolean getRegIsActive() {
        return regIsActive;
    }

    public int getRegExpiresSec() {
        return regExpiresSec;
    }

    public boolean getOnlineStatus() {
        return onlineStatus;
    }
}
