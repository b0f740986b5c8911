/*
 * Stand-in server: the education section. Columns (state.columns, "fixed" ones always shown;
 * each doctor's chosen ones in "columns"), articles (state.articles: type 0 text, 1 video, with
 * their columns, likes, favourites, comments and status), and rewards paid from the doctor's
 * balance ("account"). An article that is gone answers ef1000 (IB7A01 for a text article).
 */
package com.zenvator.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class EducationEndpoints {

    static void register(final StandInServer server) {
        server.on("api-web/v33/doctor/article/getColumnList", call -> {
            JSONObject doctor = AccountEndpoints.findDoctorByUid(server, StandInServer.uid(call));
            JSONArray columns = server.state.getJSONArray("columns");
            JSONArray mine = doctor.getJSONArray("columns");
            JSONArray fixed = new JSONArray(), my = new JSONArray(), more = new JSONArray();
            java.util.Set<Integer> chosen = new java.util.HashSet<>();
            for (int i = 0; i < mine.length(); i++) {
                my.put(column(columns, mine.getInt(i)));
                chosen.add(mine.getInt(i));
            }
            for (int i = 0; i < columns.length(); i++) {
                JSONObject c = columns.getJSONObject(i);
                JSONObject item = new JSONObject().put("columnId", c.getInt("columnId")).put("columnName", c.getString("columnName"));
                if (c.optBoolean("fixed")) {
                    fixed.put(item);
                } else if (!chosen.contains(c.getInt("columnId"))) {
                    more.put(item);
                }
            }
            return new JSONObject().put("stationaryColumn", fixed).put("myColumn", my).put("moreColumn", more);
        });
        server.on("api-web/v33/doctor/article/column/updateColumn", call -> {
            JSONObject doctor = AccountEndpoints.findDoctorByUid(server, StandInServer.uid(call));
            JSONArray ids = new JSONArray(call.param("columnStr"));
            for (int i = 0; i < ids.length(); i++) {
                column(server.state.getJSONArray("columns"), ids.getInt(i));
            }
            doctor.put("columns", ids);
            return null;
        });
        server.on("api-web/v33/doctor/article/column/article/list", call -> {
            StandInServer.uid(call);
            int columnId = call.params.getInt("columnId");
            String cursor = call.params.optInt("articleId") == 0 ? null : call.param("effecttime") + call.params.getInt("articleId");
            List<JSONObject> found = new ArrayList<>();
            JSONArray articles = server.state.getJSONArray("articles");
            for (int i = 0; i < articles.length(); i++) {
                JSONObject a = articles.getJSONObject(i);
                if ("1".equals(a.getString("status")) && a.getJSONArray("columns").toString().matches(".*\\b" + columnId + "\\b.*")
                        && (cursor == null || (a.getString("effecttime") + a.getInt("articleId")).compareTo(cursor) < 0)) {
                    found.add(a);
                }
            }
            found.sort((x, y) -> (y.optString("effecttime") + y.optInt("articleId")).compareTo(x.optString("effecttime") + x.optInt("articleId")));
            JSONArray list = new JSONArray();
            for (int i = 0; i < found.size() && i < 10; i++) {
                JSONObject a = found.get(i);
                list.put(new JSONObject().put("articleId", a.getInt("articleId")).put("title", a.getString("title"))
                        .put("titlePicture", a.getString("titlePicture")).put("bigPicture", a.getString("bigPicture"))
                        .put("readCount", a.getInt("readCount")).put("type", a.getInt("type")).put("price", a.getString("price"))
                        .put("date", a.getString("date")).put("effecttime", a.getString("effecttime")));
            }
            return new JSONObject().put("list", list);
        });
        server.on("api-web/v33/doctor/article/textArticle/info", call -> {
            String uid = StandInServer.uid(call);
            JSONObject a = article(server, call.params.getLong("articleId"), "IB7A01");
            a.put("readCount", a.getInt("readCount") + 1);
            return detail(a, uid);
        });
        server.on("api-web/v33/doctor/article/videoArticle/info", call -> {
            String uid = StandInServer.uid(call);
            JSONObject a = article(server, call.params.getLong("articleId"), "IB7A01");
            a.put("readCount", a.getInt("readCount") + 1);
            JSONObject info = detail(a, uid);
            JSONArray others = new JSONArray();
            JSONArray articles = server.state.getJSONArray("articles");
            for (int i = 0; i < articles.length() && others.length() < 4; i++) {
                JSONObject o = articles.getJSONObject(i);
                if (o.getInt("type") == 1 && o.getInt("articleId") != a.getInt("articleId") && "1".equals(o.getString("status"))) {
                    others.put(new JSONObject().put("articleId", o.getInt("articleId") + "").put("title", o.getString("title"))
                            .put("readCount", o.getInt("readCount") + "").put("titlePicture", o.getString("titlePicture")));
                }
            }
            return info.put("otherList", others).put("commentList", page(a, uid, "", ""));
        });
        server.on("api-web/v33/doctor/article/article/pride", call -> {
            String uid = StandInServer.uid(call);
            JSONObject a = article(server, call.params.getLong("articleId"), "ef1000");
            if (!a.getJSONArray("prides").toString().contains("\"" + uid + "\"")) {
                a.getJSONArray("prides").put(uid);
            }
            return new JSONObject().put("articleId", a.getInt("articleId") + "").put("prideCount", a.getJSONArray("prides").length() + "");
        });
        server.on("api-web/v33/doctor/article/article/comment/list", call -> {
            String uid = StandInServer.uid(call);
            JSONObject a = article(server, call.params.getLong("articleId"), "ef1000");
            return new JSONObject().put("commentCount", a.getJSONArray("comments").length() + "")
                    .put("list", page(a, uid, call.param("commentId"), call.param("createtime")));
        });
        server.on("api-web/v33/doctor/article/article/comment/add", call -> {
            JSONObject doctor = AccountEndpoints.findDoctorByUid(server, StandInServer.uid(call));
            JSONObject a = article(server, call.params.getLong("articleId"), "ef1000");
            if (call.param("content").trim().isEmpty()) {
                throw new StandInServer.ApiError("ef1001", "评论内容不能为空");
            }
            JSONObject comment = new JSONObject().put("commentId", "c" + System.nanoTime()).put("userId", doctor.getString("uid"))
                    .put("userType", "1").put("userName", doctor.getString("name")).put("avatar", doctor.getString("avatar"))
                    .put("createtime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())).put("content", call.param("content"))
                    .put("prides", new JSONArray());
            a.getJSONArray("comments").put(comment);
            return new JSONObject(comment.toString()).put("commentTime", comment.getString("createtime")).put("prideCount", "0")
                    .put("commentCount", a.getJSONArray("comments").length() + "");
        });
        server.on("api-web/v33/doctor/article/article/comment/pride", call -> {
            String uid = StandInServer.uid(call);
            JSONArray articles = server.state.getJSONArray("articles");
            for (int i = 0; i < articles.length(); i++) {
                JSONArray comments = articles.getJSONObject(i).getJSONArray("comments");
                for (int j = 0; j < comments.length(); j++) {
                    JSONObject c = comments.getJSONObject(j);
                    if (c.getString("commentId").equals(call.param("commentId"))) {
                        if (!c.getJSONArray("prides").toString().contains("\"" + uid + "\"")) {
                            c.getJSONArray("prides").put(uid);
                        }
                        return new JSONObject().put("commentId", c.getString("commentId")).put("prideCount", c.getJSONArray("prides").length() + "");
                    }
                }
            }
            throw new StandInServer.ApiError("ef1000", "评论不存在");
        });
        server.on("api-web/v33/doctor/article/article/store", call -> {
            String uid = StandInServer.uid(call);
            JSONObject a = article(server, call.params.getLong("articleId"), "ef1000");
            a.getJSONObject("stores").put(uid, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            return null;
        });
        server.on("api-web/v33/doctor/article/article/store/cancle", call -> {
            String uid = StandInServer.uid(call);
            for (String id : call.param("articleId").split(",")) {
                article(server, Long.parseLong(id.trim()), "ef1000").getJSONObject("stores").remove(uid);
            }
            return null;
        });
        server.on("api-web/v33/doctor/article/my/store/article/list", call -> {
            String uid = StandInServer.uid(call);
            List<JSONObject> stored = new ArrayList<>();
            JSONArray articles = server.state.getJSONArray("articles");
            String cursor = call.param("storeTime") + call.param("articleId");
            for (int i = 0; i < articles.length(); i++) {
                JSONObject a = articles.getJSONObject(i);
                String time = a.getJSONObject("stores").optString(uid);
                if (!time.isEmpty() && (call.param("articleId").isEmpty() || (time + a.getInt("articleId")).compareTo(cursor) < 0)) {
                    stored.add(new JSONObject().put("articleId", a.getInt("articleId") + "").put("title", a.getString("title"))
                            .put("titlePicture", a.getString("titlePicture")).put("readCount", a.getInt("readCount") + "")
                            .put("type", a.getInt("type") + "").put("price", a.getString("price")).put("storeTime", time)
                            .put("date", a.getString("date")));
                }
            }
            stored.sort((x, y) -> (y.optString("storeTime") + y.optString("articleId")).compareTo(x.optString("storeTime") + x.optString("articleId")));
            return new JSONObject().put("list", new JSONArray(stored.subList(0, Math.min(20, stored.size()))));
        });
        server.on("api-web/v33/doctor/article/my/article/list", call -> {
            String uid = StandInServer.uid(call);
            List<JSONObject> mine = new ArrayList<>();
            JSONArray articles = server.state.getJSONArray("articles");
            String cursor = call.param("createtime") + call.param("articleId");
            for (int i = 0; i < articles.length(); i++) {
                JSONObject a = articles.getJSONObject(i);
                if (a.getString("authorId").equals(uid) && !"5".equals(a.getString("status"))
                        && (call.param("articleId").isEmpty() || (a.getString("createtime") + a.getInt("articleId")).compareTo(cursor) < 0)) {
                    mine.add(new JSONObject().put("articleId", a.getInt("articleId") + "").put("title", a.getString("title"))
                            .put("titlePicture", a.getString("titlePicture")).put("bigPicture", a.getString("bigPicture"))
                            .put("description", a.getString("description")).put("readCount", a.getInt("readCount") + "")
                            .put("type", a.getInt("type") + "").put("price", a.getString("price")).put("status", a.getString("status"))
                            .put("createtime", a.getString("createtime")).put("date", a.getString("date"))
                            .put("effecttime", a.getString("effecttime")).put("expand", a.optString("expand"))
                            .put("wordsCount", a.getString("content").length() + ""));
                }
            }
            mine.sort((x, y) -> (y.optString("createtime") + y.optString("articleId")).compareTo(x.optString("createtime") + x.optString("articleId")));
            return new JSONObject().put("list", new JSONArray(mine.subList(0, Math.min(20, mine.size()))));
        });
        server.on("api-web/v33/doctor/article/article/delete", call -> {
            String uid = StandInServer.uid(call);
            JSONObject a = article(server, Long.parseLong(call.param("articleId")), "ef1000");
            if (!a.getString("authorId").equals(uid) || !"2".equals(a.getString("status"))) {
                throw new StandInServer.ApiError("ef1001", "只能删除自己的草稿");
            }
            a.put("status", "5");
            return null;
        });
        server.on("api-web/v33/doctor/article/article/add", call -> {
            JSONObject doctor = AccountEndpoints.findDoctorByUid(server, StandInServer.uid(call));
            JSONArray articles = server.state.getJSONArray("articles");
            JSONObject a = new JSONObject(articles.getJSONObject(0).toString()).put("articleId", 700 + articles.length())
                    .put("authorId", doctor.getString("uid")).put("authorName", doctor.getString("name")).put("columns", new JSONArray())
                    .put("prides", new JSONArray()).put("stores", new JSONObject()).put("comments", new JSONArray()).put("readCount", 0);
            articles.put(write(a, call));
            return new JSONObject().put("articleId", a.getInt("articleId") + "").put("updatetime", a.getString("createtime"));
        });
        server.on("api-web/v33/doctor/article/article/modify", call -> {
            String uid = StandInServer.uid(call);
            JSONObject a = article(server, call.params.getLong("articleId"), "ef1000");
            if (!a.getString("authorId").equals(uid)) {
                throw new StandInServer.ApiError("ef1001", "只能修改自己的文章");
            }
            write(a, call);
            return new JSONObject().put("articleId", a.getInt("articleId") + "").put("updatetime", a.getString("createtime"));
        });
        server.on("api-web/v33/doctor/article/article/reward", call -> {
            JSONObject doctor = AccountEndpoints.findDoctorByUid(server, StandInServer.uid(call));
            JSONObject a = article(server, Long.parseLong(call.param("articleId")), "ef1000");
            BigDecimal price = new BigDecimal(call.param("price"));
            BigDecimal balance = new BigDecimal(doctor.getJSONObject("account").getString("docAccount"));
            if (a.getString("authorId").equals(doctor.getString("uid"))) {
                throw new StandInServer.ApiError("ef1001", "不能赞赏自己的文章");
            }
            if (price.signum() <= 0 || price.compareTo(balance) > 0) {
                throw new StandInServer.ApiError("ef1001", "您的余额不足");
            }
            doctor.getJSONObject("account").put("docAccount", balance.subtract(price).toPlainString());
            a.getJSONArray("rewards").put(new JSONObject().put("from", doctor.getString("uid")).put("price", price.toPlainString()));
            return null;
        });
    }

    /** The title and content sent, now waiting for review. */
    static JSONObject write(JSONObject a, StandInServer.Call call) throws Exception {
        if (call.param("title").trim().isEmpty() || call.param("content").trim().isEmpty()) {
            throw new StandInServer.ApiError("ef1001", "标题和正文不能为空");
        }
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return a.put("title", call.param("title")).put("content", call.param("content")).put("type", 0).put("status", "3")
                .put("createtime", now).put("date", now).put("effecttime", now);
    }

    static JSONObject column(JSONArray columns, int columnId) throws Exception {
        for (int i = 0; i < columns.length(); i++) {
            if (columns.getJSONObject(i).getInt("columnId") == columnId) {
                return new JSONObject().put("columnId", columnId).put("columnName", columns.getJSONObject(i).getString("columnName"));
            }
        }
        throw new StandInServer.ApiError("ef1001", "栏目不存在");
    }

    /** The article with the id; a deleted or pulled-off one answers the code given. */
    static JSONObject article(StandInServer server, long id, String goneCode) throws Exception {
        JSONArray articles = server.state.getJSONArray("articles");
        for (int i = 0; i < articles.length(); i++) {
            JSONObject a = articles.getJSONObject(i);
            if (a.getInt("articleId") == id && !"5".equals(a.getString("status"))) {
                return a;
            }
        }
        throw new StandInServer.ApiError(goneCode, "文章不存在");
    }

    static JSONObject detail(JSONObject a, String uid) throws Exception {
        JSONObject info = new JSONObject(a.toString());
        for (String key : new String[]{"columns", "prides", "stores", "comments", "rewards"}) {
            info.remove(key);
        }
        return info.put("articleId", a.getInt("articleId") + "").put("readCount", a.getInt("readCount") + "")
                .put("type", a.getInt("type") + "").put("prideCount", a.getJSONArray("prides").length() + "")
                .put("commentCount", a.getJSONArray("comments").length() + "")
                .put("isStore", a.getJSONObject("stores").has(uid) ? "1" : "0")
                .put("isPrided", a.getJSONArray("prides").toString().contains("\"" + uid + "\"") ? "1" : "0");
    }

    /** Ten comments, newest first, older than the comment given. */
    static JSONArray page(JSONObject a, String uid, String commentId, String createtime) throws Exception {
        JSONArray comments = a.getJSONArray("comments");
        JSONArray list = new JSONArray();
        boolean after = commentId.isEmpty();
        for (int i = comments.length() - 1; i >= 0 && list.length() < 10; i--) {
            JSONObject c = comments.getJSONObject(i);
            if (after) {
                list.put(new JSONObject(c.toString()).put("prideCount", c.getJSONArray("prides").length() + "")
                        .put("isPride", c.getJSONArray("prides").toString().contains("\"" + uid + "\"") ? "1" : "0"));
            }
            after |= c.getString("commentId").equals(commentId);
        }
        return list;
    }
}
