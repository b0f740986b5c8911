/*
 * Stand-in server: the IM server's HTTP side. addr/getinfo gives a doctor's IM id and the IM and
 * file server addresses (this server); offline messages wait in state.offline until their receiver
 * fetches and confirms them; uploaded files are kept and served back by the message content they
 * come with; device/register keeps the push registration.
 */
package com.zenvator.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class ImEndpoints {

    static void register(final StandInServer server) throws Exception {
        if (!server.state.has("offline")) {
            server.state.put("offline", new JSONArray());
        }
        if (!server.state.has("devices")) {
            server.state.put("devices", new JSONObject());
        }
        final AtomicInteger sequences = new AtomicInteger();
        final Map<String, JSONArray> fetched = new ConcurrentHashMap<>();

        server.onIm("addr/getinfo", call -> {
            JSONObject doctor = AccountEndpoints.findDoctor(server, call.param("user"));
            if (doctor == null || !doctor.getString("password").equals(call.param("password"))) {
                throw new StandInServer.ApiError("300101", "用户名或密码错误");
            }
            return new JSONObject().put("IMID", doctor.getString("imid")).put("IMIP", "127.0.0.1")
                    .put("IMport", "5060").put("FileUrl", server.baseUrl() + "im")
                    .put("mobileCode", doctor.getString("phone")).put("email", "");
        });

        server.onIm("im/offline/getOfflineList", call -> {
            String receiver = call.param("receiver");
            JSONArray offline = server.state.getJSONArray("offline");
            JSONArray list = new JSONArray();
            synchronized (offline) {
                for (int i = 0; i < offline.length(); i++) {
                    JSONObject message = offline.getJSONObject(i);
                    if (receiver.equals(message.optString("receiver"))) {
                        list.put(message);
                    }
                }
            }
            String sequence = String.valueOf(sequences.incrementAndGet());
            fetched.put(sequence, list);
            return new JSONObject().put("sequence", sequence).put("more", "0").put("list", list);
        });

        server.onIm("im/offline/offlineListAffirm", call -> {
            JSONArray confirmed = fetched.remove(call.param("sequence"));
            if (confirmed == null) {
                throw new StandInServer.ApiError("300201", "no such sequence");
            }
            JSONArray offline = server.state.getJSONArray("offline");
            synchronized (offline) {
                for (int i = offline.length() - 1; i >= 0; i--) {
                    for (int j = 0; j < confirmed.length(); j++) {
                        if (offline.get(i) == confirmed.get(j)) {
                            offline.remove(i);
                            break;
                        }
                    }
                }
            }
            return null;
        });

        server.onIm("im/file/uploadFile", call -> {
            StandInServer.Upload original = call.uploads.get("oFile");
            if (original == null) {
                throw new StandInServer.ApiError("300301", "no file");
            }
            String id = String.valueOf(System.nanoTime());
            String oPath = "im/files/" + id + "-" + original.fileName;
            server.files.put(oPath, original.bytes);
            JSONObject content = call.params;
            content.put("oUrl", server.baseUrl() + oPath);
            StandInServer.Upload thumbnail = call.uploads.get("tFile");
            if (thumbnail != null) {
                String tPath = "im/files/" + id + "-t-" + thumbnail.fileName;
                server.files.put(tPath, thumbnail.bytes);
                content.put("tUrl", server.baseUrl() + tPath);
            }
            return content.toString();
        });

        server.onIm("device/register", call -> {
            server.state.getJSONObject("devices").put(call.param("deviceId"), call.params);
            return null;
        });
        // The push token of the signed-in doctor.
        server.on("api-web/v34/common/jpush/sendKey", call -> {
            server.state.getJSONObject("devices").put(StandInServer.uid(call), call.params);
            return null;
        });
    }
}
