/*
 * Stand-in server: the "me" tab's settings and money. Each doctor's outpatient duty week
 * ("depart": a bit mask a day, 1 morning, 2 afternoon, 4 night) and online consultation windows
 * ("onlineCalendar"), the push messages sent (state.pushes), the reply templates
 * (state.templates), the orders of income and expense (state.orders), the balance ("account"),
 * the banks (state.banks) and the cash withdrawals (state.withdrawals).
 */
package com.zenvator.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;

class CenterEndpoints {
    static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};

    static void register(final StandInServer server) {
        server.on("api-web/depart/doctor/dtinfo", call -> {
            StandInServer.uid(call);
            JSONObject doctor = AccountEndpoints.findDoctorByUid(server, call.param("uid"));
            return new JSONObject().put("departinfo", doctor.optJSONObject("depart") == null ? new JSONObject() : doctor.getJSONObject("depart"));
        });
        server.on("api-web/depart/doctor/updatedeparttime", call -> {
            JSONObject doctor = AccountEndpoints.findDoctorByUid(server, StandInServer.uid(call));
            JSONObject depart = new JSONObject();
            for (String day : DAYS) {
                int mask = Integer.parseInt(call.param(day));
                if (mask < 0 || mask > 7) {
                    throw new StandInServer.ApiError("IB0101", "排班有误");
                }
                depart.put(day, String.valueOf(mask));
            }
            doctor.put("depart", depart);
            return null;
        });
        server.on("api-web/v32/doctor/doctorOnline/doctorOnlineChatList", call ->
                AccountEndpoints.findDoctorByUid(server, StandInServer.uid(call)).getJSONObject("onlineCalendar"));
        server.on("api-web/v32/doctor/doctorOnline/updateDoctorOnlineInfo", call -> {
            JSONObject doctor = AccountEndpoints.findDoctorByUid(server, StandInServer.uid(call));
            JSONObject week = call.params.getJSONObject("weekendInfo");
            for (int day = 1; day <= 7; day++) {
                for (int period = 1; period <= 3; period++) {
                    JSONObject window = week.getJSONObject(day + "").getJSONObject(period + "");
                    String begin = window.optString("beginTime");
                    if (begin.isEmpty() != window.optString("endTime").isEmpty()
                            || !begin.isEmpty() && minutes(begin) >= minutes(window.getString("endTime"))) {
                        throw new StandInServer.ApiError("IB0102", "咨询时间有误");
                    }
                }
            }
            doctor.put("onlineCalendar", call.params);
            return null;
        });
        server.onService("DoctorClient/Control.do", "IPatientMessageService_findPushMessage", call -> {
            String doctorId = StandInServer.uid(call);
            JSONObject page = call.params.getJSONObject("data").getJSONObject("page");
            int size = page.getInt("pagesize");
            int skip = (page.getInt("curpage") - 1) * size;
            JSONArray pushes = server.state.getJSONArray("pushes");
            JSONArray list = new JSONArray();
            for (int i = pushes.length() - 1; i >= 0 && list.length() < size; i--) {
                JSONObject push = pushes.getJSONObject(i);
                if (push.getString("doctorId").equals(doctorId) && skip-- <= 0) {
                    list.put(new JSONObject().put("createTime", push.getString("createTime")).put("messContent", push.getString("content"))
                            .put("pat_name", PatientEndpoints.patient(server, push.getString("patientId")).getString("name")));
                }
            }
            return new JSONObject().put("messageList", list);
        });
        server.onService("DoctorClient/Control.do", "ITemplateService_updateAlltemplate", call -> {
            String doctorId = StandInServer.uid(call);
            JSONObject data = call.params.getJSONObject("data");
            JSONArray templates = server.state.getJSONArray("templates");
            JSONArray deleted = data.getJSONArray("delList");
            for (int i = 0; i < deleted.length(); i++) {
                for (int j = templates.length() - 1; j >= 0; j--) {
                    if (templates.getJSONObject(j).getString("id").equals(deleted.getJSONObject(i).getString("id"))) {
                        templates.remove(j);
                    }
                }
            }
            String[] groups = {"YuYue", "BingQing", "ZiXun"};
            JSONArray changed = data.getJSONArray("mList");
            for (int i = 0; i < changed.length(); i++) {
                JSONObject t = changed.getJSONObject(i);
                JSONObject stored = null;
                for (int j = 0; j < templates.length() && t.has("id"); j++) {
                    if (templates.getJSONObject(j).getString("id").equals(t.getString("id"))) {
                        stored = templates.getJSONObject(j);
                    }
                }
                if (stored == null) {
                    stored = new JSONObject().put("id", "t" + System.nanoTime()).put("doctorId", doctorId);
                    templates.put(stored);
                }
                stored.put("content", t.getString("content")).put("type", t.getString("type"))
                        .put("group", groups[Integer.parseInt(t.getString("type"))]);
            }
            return null;
        });
        server.on("api-web/v34/doctor/order/findDocIncomeOrder", call -> orders(server, call, "income"));
        server.on("api-web/v34/doctor/order/findDocPayOrder", call -> orders(server, call, "pay"));
        server.onService("DoctorClient/Control.do", "IDictionaryService_find", call -> {
            StandInServer.uid(call);
            return server.state.getJSONArray("banks");
        });
        server.onService("DoctorClient/Control.do", "IDictionaryService_findBank", call -> {
            StandInServer.uid(call);
            String typed = call.params.getJSONObject("data").getJSONObject("model").optString("view");
            JSONArray banks = server.state.getJSONArray("banks");
            JSONArray found = new JSONArray();
            for (int i = 0; i < banks.length(); i++) {
                if (banks.getJSONObject(i).getString("view").contains(typed)) {
                    found.put(banks.getJSONObject(i));
                }
            }
            return found;
        });
        server.onService("DoctorClient/Control.do", "IApplyTakecashService_add", call -> {
            JSONObject doctor = AccountEndpoints.findDoctorByUid(server, StandInServer.uid(call));
            JSONObject model = call.params.getJSONObject("data").getJSONObject("model");
            BigDecimal money = new BigDecimal(model.getString("money"));
            BigDecimal balance = new BigDecimal(doctor.getJSONObject("account").getString("docAccount"));
            if (money.signum() <= 0 || money.compareTo(balance) > 0) {
                throw new StandInServer.ApiError("IB0201", "提现金额超出余额");
            }
            doctor.getJSONObject("account").put("docAccount", balance.subtract(money).toPlainString());
            server.state.getJSONArray("withdrawals").put(new JSONObject(model.toString()).put("doctorId", doctor.getString("uid")));
            server.state.getJSONArray("orders").put(new JSONObject().put("id", String.valueOf(900 + server.state.getJSONArray("orders").length()))
                    .put("doctorId", doctor.getString("uid")).put("kind", "pay").put("createTime", StandInServer.now())
                    .put("totalView", "-" + money.toPlainString()).put("balanceStatusName", "提现中")
                    .put("serviceTypeName", "提现").put("serviceName", model.getString("bankName")).put("isDetail", "0")
                    .put("paidAmount", money.toPlainString()));
            call.msg = "提现申请已提交";
            return null;
        });
    }

    static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** The doctor's orders of the kind, newest first, ten a page after the order "id" given. */
    static JSONObject orders(StandInServer server, StandInServer.Call call, String kind) throws Exception {
        JSONObject doctor = AccountEndpoints.findDoctorByUid(server, StandInServer.uid(call));
        JSONArray orders = server.state.getJSONArray("orders");
        JSONArray list = new JSONArray();
        boolean after = call.param("id").isEmpty();
        for (int i = orders.length() - 1; i >= 0 && list.length() < 10; i--) {
            JSONObject order = orders.getJSONObject(i);
            if (order.getString("doctorId").equals(doctor.getString("uid")) && order.getString("kind").equals(kind)) {
                if (after) {
                    list.put(order);
                }
                after |= order.getString("id").equals(call.param("id"));
            }
        }
        return new JSONObject().put("orderList", list).put("doctor", doctor.getJSONObject("account"));
    }
}
