/*
 * Stand-in for the native IM engine's codec names (see IMApi).
 */
package com.zenvator.im.api;

public enum IM_SUPPORTED_CODECS {
    IM_CODEC_H264
}
