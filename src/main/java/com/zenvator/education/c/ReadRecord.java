/*
 * A serializable holder for one read-record id, reachable both as the public field and through its
 * getter and setter.
 */
package com.zenvator.education.c;

import java.io.Serializable;

public class ReadRecord implements Serializable {

    private static final long serialVersionUID = 6424999148875162723L;
    public String ReadId;    // 已读记录id

    public String getReadId() {
        return ReadId;
    }

    public void setReadId(String readId) {
        ReadId = readId;
    }

}
