/*
 * Stand-in server: the payment core. Orders to pay (state.payOrders, by id: the doctor, the total,
 * "unpaid", "paid" or "expired"), the ways to pay them (state.payTypes), and what each payment SDK
 * is handed. A
 * balance payment is taken from the doctor's balance at once; the others are settled by the
 * payment service, which the app asks after (payQueryInstitution).
 */
package com.zenvator.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;

class PayEndpoints {

    static void register(final StandInServer server) {
        server.on("pay-core-web/pay/getPayTypeInfo", call -> {
            JSONObject doctor = AccountEndpoints.findDoctorByUid(server, StandInServer.uid(call));
            JSONObject order = order(server, call.param("id"));
            boolean enough = new BigDecimal(doctor.getJSONObject("account").getString("docAccount"))
                    .compareTo(new BigDecimal(order.getString("total"))) >= 0;
            JSONArray types = new JSONArray();
            JSONArray all = server.state.getJSONArray("payTypes");
            for (int i = 0; i < all.length(); i++) {
                JSONObject type = new JSONObject(all.getJSONObject(i).toString());
                types.put(type.put("isEnough", "balance".equals(type.getString("payType")) ? (enough ? "1" : "0") : "1"));
            }
            return new JSONObject().put("payTypeInfolist", types);
        });
        StandInServer.Endpoint pay = call -> {
            JSONObject doctor = AccountEndpoints.findDoctorByUid(server, StandInServer.uid(call));
            String id = call.param("orderId");
            JSONObject order = order(server, id);
            if ("expired".equals(order.getString("status"))) {
                throw new StandInServer.ApiError("IB5009", "订单已超时");
            }
            order.put("payType", call.param("payType"));
            switch (call.param("payType")) {
                case "2":
                    BigDecimal balance = new BigDecimal(doctor.getJSONObject("account").getString("docAccount"));
                    BigDecimal total = new BigDecimal(order.getString("total"));
                    if (balance.compareTo(total) < 0) {
                        throw new StandInServer.ApiError("IB5010", "余额不足");
                    }
                    doctor.getJSONObject("account").put("docAccount", balance.subtract(total).toPlainString());
                    order.put("status", "paid");
                    return new JSONObject().put("orderId", id);
                case "4":
                    return new JSONObject().put("orderId", id).put("orderString", "out_trade_no=" + id + "&total_amount=" + order.getString("total"));
                case "15":
                    return new JSONObject().put("orderId", id).put("prepayId", "wx" + id).put("partnerId", "1900000109")
                            .put("nonceStr", Long.toHexString(System.nanoTime())).put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000))
                            .put("package", "Sign=WXPay").put("sign", "stand-in");
                case "3":
                    return new JSONObject().put("orderId", id).put("tn", "tn" + id);
                default:
                    throw new StandInServer.ApiError("IB5011", "不支持的支付方式");
            }
        };
        server.on("pay-core-web/v40/pay/payOrder", pay);
        server.on("pay-core-web/pay/payOrder", pay);
        server.on("pay-core-web/pay/payQueryInstitution", call -> {
            StandInServer.uid(call);
            order(server, call.param("orderId")).put("queried", true);
            return null;
        });
    }

    static JSONObject order(StandInServer server, String id) throws Exception {
        JSONObject order = server.state.getJSONObject("payOrders").optJSONObject(id);
        if (order == null) {
            throw new StandInServer.ApiError("IB5008", "订单不存在");
        }
        return order;
    }
}
