/*
 * Stand-in server: accounts and sessions. Doctors are state.doctors (phone, password as the MD5 hex
 * the app sends, uid, imid, name, avatar, status, and the rest of state.newDoctor); SMS codes are kept by phone and type; a login,
 * registration or refresh opens a session whose tokens go back AES-encrypted with the request's t.
 * A login from another client id marks the account's earlier sessions as logged in elsewhere.
 */
package com.zenvator.server;

import com.zenvator.image.CipherUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class AccountEndpoints {
    private static final SecureRandom random = new SecureRandom();

    static void register(final StandInServer server) {
        final Map<String, String> smsCodes = server.smsCodes;

        server.onEncrypted("v36/m/mobile/code", call -> {
            String phone = call.param("usercode");
            String type = call.param("type");
            boolean exists = findDoctor(server, phone) != null;
            if ("REG".equals(type) && exists) {
                throw new StandInServer.ApiError("100201", "该手机号已注册");
            }
            if (!"REG".equals(type) && !exists) {
                throw new StandInServer.ApiError("100202", "该手机号未注册");
            }
            smsCodes.put(phone + ":" + type, String.format("%06d", random.nextInt(1000000)));
            return null;
        });

        server.onEncrypted("v36/m/login", call -> {
            JSONObject doctor = findDoctor(server, call.param("usercode"));
            if (doctor == null || !doctor.getString("password").equals(call.param("credentials"))) {
                throw new StandInServer.ApiError("100101", "用户名或密码错误");
            }
            return openSession(server, call, doctor);
        });

        server.onEncrypted("v36/m/reg/mobile", call -> {
            String phone = call.param("usercode");
            checkCode(smsCodes, phone, "REG", call.param("validCode"));
            if (findDoctor(server, phone) != null) {
                throw new StandInServer.ApiError("100201", "该手机号已注册");
            }
            JSONArray doctors = server.state.getJSONArray("doctors");
            // A new doctor's record takes the shape of state.newDoctor: an empty profile, account
            // and columns, and the status of a profile still to complete.
            JSONObject doctor = new JSONObject(server.state.getJSONObject("newDoctor").toString())
                    .put("uid", "d" + (1001 + doctors.length()))
                    .put("imid", "im" + (1001 + doctors.length()))
                    .put("phone", phone)
                    .put("password", call.param("credentials"));
            doctors.put(doctor);
            call.msg = "注册成功";
            return openSession(server, call, doctor);
        });

        server.onEncrypted("v36/m/user/password/reset", call -> {
            String phone = call.param("phone");
            checkCode(smsCodes, phone, call.param("type"), call.param("validCode"));
            JSONObject doctor = findDoctor(server, phone);
            if (doctor == null) {
                throw new StandInServer.ApiError("100202", "该手机号未注册");
            }
            doctor.put("password", call.param("npw"));
            call.msg = "密码修改成功";
            return null;
        });

        server.on("v36/m/login/refresh", call -> {
            JSONObject old = server.sessionByRefreshToken(call.param("raw"));
            if (old == null || old.optBoolean("elsewhere")) {
                throw new StandInServer.ApiError("100102", "登录已过期");
            }
            server.sessions.remove(old.getString("accessToken"));
            return openSession(server, call, findDoctorByUid(server, old.getString("uid")));
        });

        server.on("v36/m/logout", call -> {
            if (call.session != null) {
                server.sessions.remove(call.session.getString("accessToken"));
            }
            return null;
        });

        server.on("api-web/doctor/simpleInfoV2", call -> {
            JSONObject doctor = findDoctorByUid(server, StandInServer.uid(call));
            return new JSONObject().put("imid", doctor.getString("imid")).put("uid", doctor.getString("uid"))
                    .put("name", doctor.getString("name")).put("avatar", doctor.getString("avatar"))
                    .put("status", doctor.getString("status"));
        });
    }

    private static void checkCode(Map<String, String> smsCodes, String phone, String type, String code)
            throws StandInServer.ApiError {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone + ":" + type))) {
            throw new StandInServer.ApiError("100203", "验证码错误");
        }
        smsCodes.remove(phone + ":" + type);
    }

    /** Opens a session for the doctor; the answer's resp is the encrypted token JSON. */
    private static JSONObject openSession(StandInServer server, StandInServer.Call call, JSONObject doctor)
            throws Exception {
        String clientId = call.headers.getOrDefault("x-client-id", "");
        synchronized (server.sessions) {
            for (JSONObject session : new ArrayList<>(server.sessions.values())) {
                if (session.getString("uid").equals(doctor.getString("uid"))
                        && !session.getString("clientId").equals(clientId)) {
                    session.put("elsewhere", true);
                }
            }
        }
        JSONObject session = new JSONObject()
                .put("uid", doctor.getString("uid"))
                .put("clientId", clientId)
                .put("accessToken", token())
                .put("refreshToken", token())
                .put("sessionSecret", token());
        server.sessions.put(session.getString("accessToken"), session);
        JSONObject tokens = new JSONObject()
                .put("accessToken", session.getString("accessToken"))
                .put("refreshToken", session.getString("refreshToken"))
                .put("session_secret", session.getString("sessionSecret"))
                .put("openId", doctor.getString("uid"));
        String t = call.form.get("t");
        return new JSONObject().put("resp",
                CipherUtils.encrypt(tokens.toString(), t.substring(t.length() - 3), CipherUtils.KeyType.PASSWORD));
    }

    private static String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    static JSONObject findDoctor(StandInServer server, String phone) throws JSONException {
        JSONArray doctors = server.state.getJSONArray("doctors");
        for (int i = 0; i < doctors.length(); i++) {
            if (doctors.getJSONObject(i).getString("phone").equals(phone)) {
                return doctors.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject findDoctorByUid(StandInServer server, String uid) throws JSONException {
        JSONArray doctors = server.state.getJSONArray("doctors");
        for (int i = 0; i < doctors.length(); i++) {
            if (doctors.getJSONObject(i).getString("uid").equals(uid)) {
                return doctors.getJSONObject(i);
            }
        }
        return null;
    }
}
