/*
 * Static helpers for an instant-messaging layer that build outgoing message JSON from the
 * signed-in user's UserConfig values, turn incoming JSON strings back into ImMessage and CardBean
 * beans, cut a name part out of an IM id and fetch a remote file into local storage.
 * buildVoiceContent starts from buildTextContent's object and adds voice keys, so both message
 * kinds share one set of base keys, which parseImContent reads back along with keys the sender
 * never writes. The methods keep no state between calls, and downloadFile builds a new HTTP client
 * each time.
 */
package com.zenvator.im.util;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;
import android.text.TextUtils;

import com.zenvator.config.UserConfig;
import com.zenvator.im.bean.ImMessage;
import com.zenvator.im.bean.CardBean;

import com.zenvator.image.FileUtils;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * im消息处理 工具
 */
public class ImMessageUtils {


    /**
     * 生成唯一id
     *
     * @return 去掉"-"的UUID
     */
    public static String generateId() {
        //生成id
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        // UUID.toString gives 36 characters with four dashes; stripping them leaves a 32-character
        // hex id.
        return uuid;
    }

    /**
     * 组装文本消息JSON串
     *
     * @param config      config配置
     * @param id          消息唯一id
     * @param receiver    接收者
     * @param contentType 消息内容类型,如txt,pic,voice...
     * @param content     内容, 文字或者图片url地址
     * @param cType       内容类型, 如text,image...
     * @param autoInfo    是否添加消息发送者基本信息
     * @return JSONObject
     */
    public static JSONObject buildTextContent(UserConfig config, String id, String receiver,
                                              String contentType, String content,
                                              String cType, boolean autoInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The id key is left out when empty; buildVoiceContent passes "" here, so voice
            // messages carry no id.
            if (!TextUtils.isEmpty(id)) {
                jsonObject.put("id", id);
            }
            // Sender details are read from config on every call; a null config throws
            // NullPointerException, which the JSONException handler below does not catch.
            jsonObject.put("name", config.getString("userName"));
            jsonObject.put("sender", config.getString("userImid"));
            jsonObject.put("receiver", receiver);
            jsonObject.put("contentType", contentType);
            // Null content is turned into "" so the key is always written, since JSONObject.put
            // with a null value removes the key instead.
            jsonObject.put("content", TextUtils.isEmpty(content) ? "" : content);
            // String.valueOf turns a null cType into the text "null" rather than dropping the key.
            jsonObject.put("cType", String.valueOf(cType));

            // info joins three config values with commas, e.g. userType "2", userId "1001" and
            // avatar "a.png" give "2,1001,a.png", the layout noted in parseImContent.
            if (autoInfo) {
                //类型,userId,头像
                StringBuilder builder = new StringBuilder();
                builder.append(config.getString("userType")).append(",");
                builder.append(config.getString("userId")).append(",");
                builder.append(config.getString("userAvatar"));
                jsonObject.put("info", builder.toString());
            }
        } catch (JSONException e) {
            // On a JSON error the partly filled object is still logged and returned, never null.
            Logger.logException(e);
        }
        Logger.logDebug("IMRequestUtil", "zw========generateTextContent=" + jsonObject.toString());
        return jsonObject;
    }

    /**
     * 组装语音消息JSON串
     *
     * @param config      config配置
     * @param receiver    接收者
     * @param contentType 消息内容类型,如txt,pic,voice...
     * @param content     内容, 文字或者图片url地址
     * @param cType       内容类型, 如text,image...
     * @param oLen        oLen字段, 为空时不添加
     * @param tLen        tLen字段, 为空时不添加
     * @param times       语音长度
     * @param autoInfo    是否添加消息发送者基本信息
     * @return JSONObject
     */
    public static JSONObject buildVoiceContent(UserConfig config, String receiver,
                                               String contentType, String content,
                                               String cType, String oLen, String tLen,
                                               int times, boolean autoInfo) {
        // Reuses the text builder with an empty id, so the base keys match text messages and no id
        // key is set.
        JSONObject jsonObject = buildTextContent(config, "", receiver, contentType, content, cType, autoInfo);
        try {
            // tLen and oLen are added only when non-empty; times is always added as text, e.g. 7
            // becomes "7".
            if (!TextUtils.isEmpty(tLen)) {
                jsonObject.put("tLen", tLen);
            }
            if (!TextUtils.isEmpty(oLen)) {
                jsonObject.put("oLen", oLen);
            }
            jsonObject.put("times", String.valueOf(times));
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return jsonObject;
    }

    /**
     * 解析后台消息json字符串, 生成消息实体类bean
     *
     * @param content json内容
     * @return ImMessage, 解析失败时为null
     */
    public static ImMessage parseImContent(String content) {
        // Null or empty input yields null without logging.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // imBean is set only after every field is read, so any exception, from malformed JSON or a
        // setter, leaves the result null rather than half filled.
        ImMessage imBean = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            ImMessage message = new ImMessage();
            message.setImContent(content);
            message.setId(JsonUtils.getString(jsonObject, "id"));
            message.setName(JsonUtils.getString(jsonObject, "name"));
            message.setSender(JsonUtils.getString(jsonObject, "sender"));
            message.setReceiver(JsonUtils.getString(jsonObject, "receiver"));
            message.setContentType(JsonUtils.getString(jsonObject, "contentType"));
            message.setContent(JsonUtils.getString(jsonObject, "content"));
            message.setrType(JsonUtils.getString(jsonObject, "rType"));
            message.setcType(JsonUtils.getString(jsonObject, "cType"));
            message.setoUrl(JsonUtils.getString(jsonObject, "oUrl"));
            message.settUrl(JsonUtils.getString(jsonObject, "tUrl"));
            message.setTimes(JsonUtils.getString(jsonObject, "times"));
            message.setSendTime(JsonUtils.getString(jsonObject, "sendTime"));
            message.setCallid(JsonUtils.getString(jsonObject, "callid"));
            message.setAdviceId(JsonUtils.getString(jsonObject, "adviceId"));
            //info格式：类型,userId,头像url
            message.setInfo(JsonUtils.getString(jsonObject, "info"));
            imBean = message;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return imBean;
    }

    /**
     * 生成用户信息json串
     *
     * @return String
     */
    public static String buildUserInfo(String uid, String type, String name, String title,
                                String troom, String hospital, String goodAt, String avator) {

        JSONObject jsonObject = new JSONObject();

        try {
            // uid is skipped when empty; the other keys are put as given, so a null argument
            // leaves its key out because put with null removes the mapping.
            if (!TextUtils.isEmpty(uid)) {
                jsonObject.put("uid", uid);
            }
            jsonObject.put("type", type);
            jsonObject.put("name", name);
            jsonObject.put("title", title);
            jsonObject.put("troom", troom);
            jsonObject.put("hospital", hospital);
            jsonObject.put("goodAt", goodAt);
            jsonObject.put("avator", avator);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        // Returns the JSON text even after a JSON error, holding whatever keys were put before it.
        return jsonObject.toString();
    }

    /**
     * 解析用户信息消息时, 返回用户信息实体类
     *
     * @param content json内容
     * @return CardBean
     */
    public static CardBean parseUserInfo(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // Created before parsing, so unlike parseImContent a malformed string still returns a
        // CardBean, holding only the fields set before the failure.
        CardBean userInfo = new CardBean();
        try {
            JSONObject jsonObject = new JSONObject(content);
            userInfo.setUid(JsonUtils.getString(jsonObject, "uid"));
            userInfo.setType(JsonUtils.getString(jsonObject, "type"));
            userInfo.setName(JsonUtils.getString(jsonObject, "name"));
            userInfo.setTitle(JsonUtils.getString(jsonObject, "title"));
            userInfo.setTroom(JsonUtils.getString(jsonObject, "troom"));
            userInfo.setHospital(JsonUtils.getString(jsonObject, "hospital"));
            userInfo.setGoodAt(JsonUtils.getString(jsonObject, "goodAt"));
            userInfo.setAvator(JsonUtils.getString(jsonObject, "avator"));
        } catch (Exception e) {
            Logger.logException(e);
        }
        return userInfo;
    }


    /**
     * 将im id转换为用户id
     *
     * @param imid 用户im唯一id
     * @return 用户id
     */
    public static String extractUsername(String imid) {
        if (TextUtils.isEmpty(imid)) {
            return "";
        }
        // The result lies between the last ':' and the last '@'. For "xmpp:user123@host" pos1 is 4
        // and pos2 is 12, so the substring runs from 5 to 12 and gives "user123".
        int pos1 = imid.lastIndexOf(":");
        int pos2 = imid.lastIndexOf("@");
        // start is the exclusive end index and end the begin index: a missing '@', or one at index
        // 0, runs to the string's end, and a missing ':' or one at index 0 begins at 0. If the
        // last ':' follows the last '@', as in "a@b:c", begin exceeds end and substring throws
        // StringIndexOutOfBoundsException.
        int start = pos2 > 0 ? pos2 : imid.length();
        int end = pos1 > 0 ? pos1 + 1 : 0;

        return imid.substring(end, start);
    }


    /**
     * 根据 url地址下载文件到本地
     *
     * @param context
     * @param downloadUrl 下载地址
     * @param fileName    文件名
     * @param fileType    文件类型,影响文件保存路径,如voice pic...
     * @return 是否下载成功
     */
    public static boolean downloadFile(Context context, String downloadUrl,
                                       String fileName, String fileType) {

        try {
            // Request headers come from the UserConfig singleton, plus a millisecond timestamp in
            // the t header.
            UserConfig config = UserConfig.getInstance();
            Request request = new Request.Builder().url(downloadUrl)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("X-Client-Id", config.getDeviceIdHash())
                    .addHeader("X-Request-With", config.getUserAgentTag())
                    .addHeader("User-Agent", config.getUserAgent())
                    .addHeader("t", String.valueOf(System.currentTimeMillis()))
                    .build();

            // A fresh client per call with a 30-second connect timeout; the other timeouts stay at
            // OkHttp's defaults.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(30L, TimeUnit.SECONDS)
                    .build();

            // execute() blocks until the response arrives, so this method must not run on the main
            // thread.
            Response response = httpClient.newCall(request).execute();
            int responseCode = response.code();
            Logger.logDebug("IMRequestUtil", "--responseCode--" + responseCode);
            //请求成功
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // FileUtils picks the directory from fileName and fileType, and the file keeps
                // fileName inside it.
                String path = FileUtils.getHashedDir(context, fileName, fileType, false);
                String fielPath = path + File.separator + fileName;
                Logger.logDebug("IMRequestUtil", "zw====== downloadFile path = " + fielPath);
                File file = new File(fielPath);
                if (file.exists()) {//先删除本地文件
                    file.delete();
                }
                // Copies the body in 1024-byte chunks, flushing after each write.
                byte[] buffer = new byte[1024];
                InputStream ins = response.body().byteStream();

                FileOutputStream fos = new FileOutputStream(fielPath);
                int len;
                while ((len = ins.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    fos.flush();
                }
                fos.close();
                return true;
            }

        } catch (Exception e) {
            // Any failure, network or write, is printed and reported as false; bytes already
            // written stay in the file.
            e.printStackTrace();
        }
        return false;
    }
}
