// Stand-in for the "my" area's endpoints of the app's API server (phone change, the doctor-read permission,
// feedback): part of the replacement server, keeping its state on the users that ReplacementServer holds.
package com.zenmevel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenmevel.stub.server.ReplacementServer.ApiException;
import com.zenmevel.stub.server.ReplacementServer.Call;

class MyApis {
    private final ReplacementServer server;

    MyApis(ReplacementServer server) {
        this.server = server;
        server.apis.put("sizhen_tCCustomer/updatePhone.do", this::updatePhone);
        server.apis.put("sizhen_tCCustomer/setAllow.do", this::setAllow);
        server.apis.put("sizhen_tCCustomer/queryAllow.do", this::queryAllow);
        server.apis.put("sizhen_feedback/add.do", this::addFeedback);
    }

    /** Moves the member to a new phone number, with the SMS code that was sent to it (type alter). */
    private Object updatePhone(Call call) throws ApiException {
        JsonObject user = server.member(call);
        String oldPhone = user.get("phone").getAsString();
        String newPhone = call.param("newPhone");
        if (!oldPhone.equals(call.param("oldPhone"))) {
            throw new ApiException(ReplacementServer.CODE_FAIL, "原手机号不正确");
        }
        if (newPhone == null || !newPhone.matches("1\\d{10}")) {
            throw new ApiException(ReplacementServer.CODE_FAIL, "手机号码格式错误");
        }
        if (server.phones.containsKey(newPhone)) {
            throw new ApiException(ReplacementServer.CODE_FAIL, "该手机号已注册");
        }
        String code = call.param("sms_code");
        if (code == null || !code.equals(server.smsCodes.get(newPhone))) {
            throw new ApiException(ReplacementServer.CODE_FAIL, "验证码错误");
        }
        server.smsCodes.remove(newPhone);
        server.phones.remove(oldPhone);
        server.phones.put(newPhone, user.get("id").getAsString());
        user.addProperty("phone", newPhone);
        return "修改成功";
    }

    /** Whether doctors may read the member's reports: "1" or "0". */
    private Object setAllow(Call call) throws ApiException {
        JsonObject user = server.member(call);
        String allow = call.param("allow");
        if (!"1".equals(allow) && !"0".equals(allow)) {
            throw new ApiException(ReplacementServer.CODE_FAIL, "参数错误");
        }
        user.addProperty("allow", allow);
        return "1".equals(allow) ? "已允许医生查看报告" : "已禁止医生查看报告";
    }

    private Object queryAllow(Call call) throws ApiException {
        JsonObject user = server.member(call);
        return user.has("allow") ? user.get("allow").getAsString() : "0";
    }

    /** Keeps the member's feedback (type 0 other, 1 suggestion, 2 performance) on the member. */
    private Object addFeedback(Call call) throws ApiException {
        JsonObject user = server.member(call);
        String type = call.param("type");
        String content = call.param("content");
        if (type == null || !type.matches("[012]")) {
            throw new ApiException(ReplacementServer.CODE_FAIL, "反馈类型错误");
        }
        if (content == null) {
            throw new ApiException(ReplacementServer.CODE_FAIL, "反馈内容不能为空");
        }
        JsonObject feedback = new JsonObject();
        feedback.addProperty("type", Integer.parseInt(type));
        feedback.addProperty("content", content);
        feedback.addProperty("time", System.currentTimeMillis());
        if (!user.has("feedback")) {
            user.add("feedback", new JsonArray());
        }
        user.getAsJsonArray("feedback").add(feedback);
        return "提交成功，感谢您的反馈";
    }
}
