/*
 * Carries one account's registration snapshot (account, active flag, expiry in seconds, status
 * code, online flag) so Android components can pass it as a Parcelable. The Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.zenvator.im.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountStateInfo implements Parcelable {
    private String account;
    private boolean isActive;//Register state  registration status.
    private int expiresSec;//Registration expiration time in seconds
    private int status;// Account Registration Status
    private boolean onlineStatus;//Online status

    public AccountStateInfo(String account, boolean isActive, int expiresSec, int status, boolean onlineStatus) {
        this.account = account;
        this.isActive = isActive;
        this.expiresSec = expiresSec;
        this.status = status;
        this.onlineStatus = onlineStatus;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Booleans travel as one byte,
     * and any nonzero value means true.
     */
    protected AccountStateInfo(Parcel in) {
        account = in.readString();
        isActive = in.readByte() != 0;
        expiresSec = in.readInt();
        status = in.readInt();
        onlineStatus = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeByte((byte) (isActive ? 1 : 0));
        dest.writeInt(expiresSec);
        dest.writeInt(status);
        dest.writeByte((byte) (onlineStatus ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel; newArray only
     * allocates an empty typed array.
     */
    public static final Creator<AccountStateInfo> CREATOR = new Creator<AccountStateInfo>() {
        @Override
        public AccountStateInfo createFromParcel(Parcel in) {
            return new AccountStateInfo(in);
        }

        @Override
        public AccountStateInfo[] newArray(int size) {
            return new AccountStateInfo[size];
        }
    };
}
