/*
 * Stand-in server: the version check and the new version's APK. The current version is
 * state.version; an app whose version name is older is offered it, by the check and by any
 * request that sends its ignore list (update), unless its inner version is in that list (a forced
 * check, update "1", ignores the list).
 */
package com.zenvator.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

class VersionEndpoints {

    static void register(final StandInServer server) {
        server.on("api-web/v35/version/check/update", call -> {
            JSONObject version = server.state.getJSONObject("version");
            String update = call.param("update");
            if (isOlder(call.appVersionName(), version.getString("versionNumber"))
                    && ("1".equals(update) || !Arrays.asList(update.split(",")).contains(version.getString("innerVersion")))) {
                throw newVersion(version);
            }
            return null;
        });
    }

    /** Answers any request that sends the ignore list with the newer version, when there is one. */
    static void offerNewerVersion(StandInServer server, StandInServer.Call call) throws JSONException,
            StandInServer.ApiError {
        JSONObject version = server.state.getJSONObject("version");
        String ignored = call.form.get("update");
        if (ignored != null && !call.path.equals("api-web/v35/version/check/update")
                && isOlder(call.appVersionName(), version.getString("versionNumber"))
                && !Arrays.asList(ignored.split(",")).contains(version.getString("innerVersion"))) {
            throw newVersion(version);
        }
    }

    /** Serves the APK of the current version and names its address in state.version.fileName. */
    static void serveApk(StandInServer server) throws JSONException {
        byte[] apk = new byte[64 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        server.files.put("files/doctor.apk", apk);
        server.state.getJSONObject("version").put("fileName", server.baseUrl() + "files/doctor.apk");
    }

    static StandInServer.ApiError newVersion(JSONObject version) throws JSONException {
        String code = "1".equals(version.getString("isImportant")) ? "200002" : "200001";
        return new StandInServer.ApiError(code, "发现新版本", new JSONObject().put("version", version));
    }

    /** Compares dotted version names part by part. */
    static boolean isOlder(String name, String than) {
        String[] a = name.split("\\.");
        String[] b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }
}
