/*
 * Holds the state of one audio or video call so Android components can pass it as a Parcelable:
 * ids, direction, timing, frame size, a result code and whether the local side hung up. The public
 * constructor fills only the identifying fields, and code, start, size and the hangup flag are set
 * later through setters. The whole object round-trips through writeToParcel and the private Parcel
 * constructor, which must list fields in the same order.
 */
package com.zenvator.im.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CallInfo implements Parcelable {
    private String callId;
    private String imid;
    private boolean isVideoCall;
    private int state;
    private boolean isIncoming;
    private String consultType;
    private String date;
    private String name;
    private int code;
    private long start;
    private int width;
    private int height;
    /**
     * Stays false unless setHangupBySelf(true) is called or a parcel carries a nonzero byte for
     * it.
     */
    private boolean hangupBySelf = false;
    /**
     * Has no setter and the public constructor leaves it 0, so only a parcel can carry a nonzero
     * value.
     */
    private int mediaType;

    /**
     * Reachable only through CREATOR. It reads fourteen values in writeToParcel's order, so a new
     * field must go at the same position in both methods or every later value shifts.
     */
    private CallInfo(Parcel in) {
        callId = in.readString();
        imid = in.readString();
        isVideoCall = in.readByte() != 0;
        state = in.readInt();
        isIncoming = in.readByte() != 0;
        consultType = in.readString();
        date = in.readString();
        name = in.readString();
        code = in.readInt();
        start = in.readLong();
        width = in.readInt();
        height = in.readInt();
        hangupBySelf = in.readByte() != 0;
        mediaType = in.readInt();
    }

    /**
     * Leaves code, start, width, height and mediaType at 0 and hangupBySelf false.
     */
    public CallInfo(String callId, String imid, boolean isVideoCall, int state, boolean isIncoming, String consultType, String date, String name) {
        this.callId = callId;
        this.imid = imid;
        this.isVideoCall = isVideoCall;
        this.state = state;
        this.isIncoming = isIncoming;
        this.consultType = consultType;
        this.date = date;
        this.name = name;
    }

    public String getCallId() {
        return callId;
    }

    public String getImid() {
        return imid;
    }


    public boolean isVideoCall() {
        return isVideoCall;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isIncoming() {
        return isIncoming;
    }

    public String getConsultType() {
        return consultType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isHangupBySelf() {
        return hangupBySelf;
    }

    public void setHangupBySelf(boolean hangupBySelf) {
        this.hangupBySelf = hangupBySelf;
    }


    public int getMediaType() {
        return mediaType;
    }

    /**
     * Booleans are written as byte 1 or 0 and start as a long, matching the reads in the Parcel
     * constructor. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callId);
        dest.writeString(imid);
        dest.writeByte((byte) (isVideoCall ? 1 : 0));
        dest.writeInt(state);
        dest.writeByte((byte) (isIncoming ? 1 : 0));
        dest.writeString(consultType);
        dest.writeString(date);
        dest.writeString(name);
        dest.writeInt(code);
        dest.writeLong(start);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeByte((byte) (hangupBySelf ? 1 : 0));
        dest.writeInt(mediaType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable contract requires this exact name; createFromParcel delegates to the private
     * constructor.
     */
    public static final Creator<CallInfo> CREATOR = new Creator<CallInfo>() {
        @Override
        public CallInfo createFromParcel(Parcel in) {
            return new CallInfo(in);
        }

        @Override
        public CallInfo[] newArray(int size) {
            return new CallInfo[size];
        }
    };
}
