/*
 * A plain holder filled by the machine-info parser; status is read from the JSON as an int.
 */
package com.letv.recorder.bean;

/** One machine position of a cloud live activity: its state (0 usable) and its push URL. */
public class LiveInfo {
    public int status;
    public String pushUrl;
}
