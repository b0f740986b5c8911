/*
 * Carries the HTTP status and, for a 200, the body text; any other outcome keeps a generic
 * user-facing message as its body.
 */
package com.zenvator.network;

/**
 * 网络请求结果 code , body
 */
public class ApiResponse {
    //响应码
    private int code ;
    /**
     * Left in place when only a code is given, so it becomes the reported error text.
     */
    private String body = "服务器开小差了，请稍后再试";

    public ApiResponse(int code) {
        this.code = code;
    }

    public ApiResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
