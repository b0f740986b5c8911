/*
 * Builds a signed form and posts it through the app's HTTP layer, then parses the answer into a
 * MachineInfo. The result is handed to the MachineCallback on the main thread. cancel only stops
 * delivery: the request itself still runs.
 */
package com.letv.cloud.api.client;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.common.net.http.request.HttpCallback;
import com.common.net.http.request.HttpRequest;
import com.letv.recorder.bean.LiveInfo;
import com.letv.recorder.bean.MachineInfo;
import com.letv.recorder.controller.MachineCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Asks the LeCloud open API for the machine positions of a cloud live activity (method
 * lecloud.cloudlive.activity.getPushUrl, signed like the app's own activity search: the MD5 of
 * the parameters sorted by name, each name followed by its value, then the secret key). The
 * answer reaches the callback on the main thread, unless cancelled.
 */
public class MachineClient {
    /**
     * Moves delivery to the main thread, whatever thread the HTTP layer answers on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because cancel may run on any thread while the main thread reads it at delivery.
     */
    private volatile boolean cancelled;

    public void requestMachineInfo(String userId, String secretKey, String activityId, final MachineCallback callback) {
        // A TreeMap keeps the names in String order: activityId, method, timestamp, userid, ver.
        // That is the order the signature is built in.
        final Map<String, String> form = new TreeMap<String, String>();
        form.put("method", "lecloud.cloudlive.activity.getPushUrl");
        form.put("ver", "4.1");
        form.put("userid", userId);
        form.put("timestamp", String.valueOf(System.currentTimeMillis()));
        form.put("activityId", activityId);
        StringBuilder text = new StringBuilder();
        // For example, activity "a1" and user "u1" give
        // "activityIda1methodlecloud.cloudlive.activity.getPushUrltimestamp…useridu1ver4.1", and
        // then the secret key is appended.
        for (Map.Entry<String, String> param : form.entrySet()) {
            text.append(param.getKey()).append(param.getValue());
        }
        // The signature is added only after its text is built, so "sign" is never part of its own
        // input and secretKey is never sent.
        form.put("sign", md5(text.append(secretKey).toString()));
        HttpRequest request = new HttpRequest() {
            @Override
            public Uri.Builder getUriBuilder() {
                return Uri.parse("http://api.open.lecloud.com/live/execute").buildUpon();
            }

            @Override
            public Map<String, String> getParams() {
                // Each call gets a fresh copy, so the HTTP layer cannot change the signed form.
                return new HashMap<String, String>(form);
            }
        };
        request.setRequestType(1);
        request.setCallback(new HttpCallback() {
            @Override
            public void onResponse(HttpRequest request, final Object result) {
                // A null request, a status other than 200, or a body that does not parse all give
                // null, which is reported through onError with code -1 and the raw result as the
                // message.
                final MachineInfo info = request == null || request.getStatusCode() != 200 ? null : parse(String.valueOf(result));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked at delivery time, so an answer that arrives after cancel is
                        // dropped silently, even a successful one.
                        if (cancelled) {
                            return;
                        }
                        if (info == null) {
                            callback.onError(-1, String.valueOf(result));
                        } else {
                            callback.onMachineInfo(info);
                        }
                    }
                });
            }
        });
        request.execute();
    }

    /** {"lives": [{"status", "pushUrl"}]}; anything else is a failure. */
    private static MachineInfo parse(String body) {
        try {
            // A missing "lives" key, a missing field or a wrong type throws JSONException, which
            // makes the whole answer a failure. An empty array still succeeds, with no positions.
            JSONArray lives = new JSONObject(body).getJSONArray("lives");
            MachineInfo info = new MachineInfo();
            for (int i = 0; i < lives.length(); i++) {
                LiveInfo live = new LiveInfo();
                live.status = lives.getJSONObject(i).getInt("status");
                live.pushUrl = lives.getJSONObject(i).getString("pushUrl");
                info.livesInfos.add(live);
            }
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    private static String md5(String text) {
        try {
            // %032x puts back the leading zeros that BigInteger drops; a digest starting 0x0a
            // gives "0a…". A signum of 1 keeps the value positive.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void cancel() {
        cancelled = true;
    }
}
