package com.zenvator.im;

/**
 * Call-state callbacks. Declared here for IIMService; its Java is written by hand beside it.
 */
interface IIMCallBack {
    void onCallState(String callID, int nType, int nSubType);
    void onCallStart(String callID, long lCurrentTime);
    void onCallMediaState(String callID, int nMediaType);
    void onCaptureStreamStartBefore(String callID);
}
