// Part of the stand-in for the app's servers (see ReplacementServer): family members and doctors'
// messages. Members are the server's users, linked to the main account that added them; messages
// are those that ReplacementServer.addMessage posted for a member (doctors use another program).
package com.zenmevel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SocialApis {
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private final ReplacementServer server;
    private final Map<String, List<String>> friends = new HashMap<>();   // main user id -> member ids

    SocialApis(ReplacementServer server) {
        this.server = server;
        server.apis.put("sizhen_friend/queryFriend.do", this::queryFriend);
        server.apis.put("sizhen_friend/addFriend.do", this::addFriend);
        server.apis.put("sizhen_tCCustomer/queryByPhone.do", this::queryByPhone);
        server.apis.put("sizhen_sendmessage/appgetmessage.do", this::messages);
        server.rawApis.put("file/moblieUploadFilePublic", this::uploadPublic);
    }

    private List<String> friendsOf(JsonObject main) {
        String id = main.get("id").getAsString();
        if (!friends.containsKey(id)) {
            friends.put(id, new ArrayList<String>());
        }
        return friends.get(id);
    }

    private Object queryFriend(ReplacementServer.Call call) throws ReplacementServer.ApiException {
        JsonArray list = new JsonArray();
        for (String id : friendsOf(server.member(call))) {
            list.add(server.users.get(id).deepCopy());
        }
        return list;
    }

    /** The account of a phone number, or an empty object when there is none. */
    private Object queryByPhone(ReplacementServer.Call call) throws ReplacementServer.ApiException {
        server.member(call);
        String id = server.phones.get(call.param("telephone"));
        return id == null ? new JsonObject() : server.users.get(id).deepCopy();
    }

    private Object addFriend(ReplacementServer.Call call) throws ReplacementServer.ApiException {
        JsonObject main = server.member(call);
        String phone = call.param("phone", "telephone");
        String code = call.param("smsCode", "sms_code");
        String idcard = call.param("idcard");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new ReplacementServer.ApiException(ReplacementServer.CODE_FAIL, "手机号码格式错误");
        }
        if (code == null || !code.equals(server.smsCodes.get(phone))) {
            throw new ReplacementServer.ApiException(ReplacementServer.CODE_FAIL, "验证码错误");
        }
        if (!validIdcard(idcard)) {
            throw new ReplacementServer.ApiException(ReplacementServer.CODE_FAIL, "身份证号码有误");
        }
        String id = server.phones.get(phone);
        List<String> members = friendsOf(main);
        if (main.get("id").getAsString().equals(id)) {
            throw new ReplacementServer.ApiException(ReplacementServer.CODE_FAIL, "不能添加自己");
        }
        if (members.contains(id)) {
            throw new ReplacementServer.ApiException(ReplacementServer.CODE_FAIL, "该亲友已添加");
        }
        if (id != null && server.users.get(id).has("idcard")
                && !idcard.equalsIgnoreCase(server.users.get(id).get("idcard").getAsString())) {
            throw new ReplacementServer.ApiException(ReplacementServer.CODE_FAIL, "身份证号与该账号不符");
        }
        server.smsCodes.remove(phone);
        if (id == null) {
            id = String.valueOf(server.nextUserId++);
            JsonObject user = new JsonObject();
            user.addProperty("id", id);
            user.addProperty("phone", phone);
            user.addProperty("idcard", idcard);
            for (String key : new String[]{"nick", "name", "sex", "birthday", "height", "weight", "photo"}) {
                user.addProperty(key, call.param(key));
            }
            server.users.put(id, user);
            server.phones.put(phone, id);
        }
        members.add(id);
        main.addProperty("friendNum", members.size());
        return "添加成功";
    }

    /** 18 digits with the check character of GB 11643, or the old 15 digits. */
    private static boolean validIdcard(String idcard) {
        if (idcard == null || !idcard.matches("\\d{17}[\\dXx]")) {
            return idcard != null && idcard.matches("\\d{15}");
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(idcard.charAt(17));
    }

    /** A member's messages, newest first, one page (pageIndex from 1). */
    private Object messages(ReplacementServer.Call call) throws ReplacementServer.ApiException {
        List<JsonObject> all = new ArrayList<>(server.messages.getOrDefault(
                server.member(call).get("id").getAsString(), new ArrayList<JsonObject>()));
        Collections.reverse(all);
        int page;
        int size;
        try {
            page = Integer.parseInt(call.param("pageIndex"));
            size = Integer.parseInt(call.param("pageSize"));
        } catch (NumberFormatException e) {
            throw new ReplacementServer.ApiException(ReplacementServer.CODE_FAIL, "分页参数错误");
        }
        JsonArray result = new JsonArray();
        for (int i = Math.max(page - 1, 0) * size; i < Math.min(page * size, all.size()); i++) {
            result.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("result", result);
        data.addProperty("total", all.size());
        return data;
    }

    /** The web pages' recording upload: stores the file and answers its address, without envelope. */
    private Object uploadPublic(ReplacementServer.Call call) throws ReplacementServer.ApiException {
        JsonObject reply = new JsonObject();
        reply.addProperty("url", server.baseUrl() + ((JsonArray) server.uploadImg(call)).get(0).getAsString());
        return reply;
    }
}
