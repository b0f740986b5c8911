/*
 * Stand-in server: the version check. The current version is state.version; an app whose version
 * name is older is offered it, unless its inner version is in the ignore list the app sends
 * (a forced check, update "1", ignores that list).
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
