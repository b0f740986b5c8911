/*
 * Turns the result of a log file upload into a RecordCallback success or failure, and clears
 * Logger's uploading flag on every response. A null request is treated as an upload that ran past
 * its allowed time and is reported as code -2. Status 200 counts as success, and any other status
 * is passed on as the failure code.
 */
package com.letv.statistics;

import com.common.net.http.request.HttpCallback;
import com.common.net.http.request.HttpRequest;
import com.letv.recorder.callback.RecordCallback;
import com.letv.recorder.log.Logger;

final class UploadCallback implements HttpCallback{
	final RecordCallback callback;
	UploadCallback(RecordCallback callback){
		this.callback = callback;
	}
	@Override
	public final void onResponse(HttpRequest httpRequest, Object resultMsg) {
		Logger.setUploading(false);
		if (httpRequest == null) {
			Logger.error("文件上传超出允许时间");
			// A null callback only skips the notification; the outcome is still logged.
			if(callback == null)return;
			callback.onFailure(-2, resultMsg.toString());
			return;
		}
		// The upload URL is logged for every status except -1.
		if (httpRequest.getStatusCode() != -1) {
			Logger.info("错误文件上报地址:" + (httpRequest != null ? httpRequest.getUrl() : ""));
		}
		if (httpRequest.getStatusCode() == 200) {
			Logger.info("上报日志文件成功");
			if(callback == null)return;
			callback.onSuccess("错误文件上报成功");
		} else {
			// 上报失败
			Logger.error("错误文件上报失败" + ",httpRequest.getStatusCode():" + httpRequest.getStatusCode() + ",错误原因："
					+ (resultMsg != null ? resultMsg.toString() : null));
			// Without a callback a failed upload is only logged.
			if(callback == null)return;
			callback.onFailure(httpRequest != null ? httpRequest.getStatusCode() : -1, "错误文件上报失败"
					+ ",错误码：" + httpRequest.getStatusCode());
		}
	}
}
