package com.letv.statistics;

import com.common.net.http.request.HttpCallback;
import com.common.net.http.request.HttpRequest;
import com.letv.recorder.log.LogMode;
import com.letv.recorder.log.Logger;

/**
 * The response body is ignored. A status other than 200 is only logged as a warning and nothing is
 * retried.
 */
final class StopCallback
        implements HttpCallback
{
    final StatisticsReporter owner;

    StopCallback(StatisticsReporter param)
    {
        this.owner = param;
    }

    @Override
    public final void onResponse(HttpRequest httpRequest, Object resultMsg)
    {
        if (httpRequest.getStatusCode() != 200)
            Logger.warn(LogMode.KLogConsoleFile, "Statistics", "注意,Stop状态发送失败!!");
    }
}
