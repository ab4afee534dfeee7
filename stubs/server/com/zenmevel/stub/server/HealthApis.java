// Part of the stand-in for the app's servers (see ReplacementServer): the health tab's list of recent days,
// computed from the band days that the app synced (BandApis; sizhen_sport/getdaysdata.do), and doctors' check
// sheets (addCheck, as the doctors' program would send one) with what of them is done, from the readings saved
// with their checkId (sizhen_checkitem/getmodel.do).
package com.zenmevel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HealthApis {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * The items a sheet can ask for: the kind of reading that does it, its name in the sheet's flags (isX,
     * isFinishX), then reading field:sheet field for the values shown.
     */
    private static final String[][] ITEMS = {
            {"blood", "Blood", "shrink:shrink", "diastole:diastole"},
            {"glucose", "Glucose", "glucose:glucose", "typeTime:glucoseType"},
            {"heart", "Heart", "staticRate:staticHeartrate", "dynamicRate:dynamicHeartrate"},
            {"temperature", "Temperature", "temperature:temperature", "part:temperatureType"},
            {"weight", "Weight", "height:height", "weight:weight"},
            {"sleep", "Sleep", "sleepTime:sleepTime", "sleepGrade:sleepGrade"},
            {"sport", "Sport", "sportTime:sportTime", "rpeGrade:sportRpe"},
    };

    private final ReplacementServer server;
    /** checkId -> the sheet: memberId, the kinds asked for (items) and its message */
    private final Map<String, JsonObject> checks = new HashMap<>();

    HealthApis(ReplacementServer server) {
        this.server = server;
        server.apis.put("sizhen_sport/getdaysdata.do", this::daysData);
        server.apis.put("sizhen_checkitem/getmodel.do", this::checkSheet);
    }

    /**
     * A doctor's check sheet for a member asking for the given kinds of reading (blood, glucose, heart,
     * temperature, weight, sleep, sport), sent to the member as a health-check message; returns its checkId.
     */
    public String addCheck(String memberId, String doctorName, String content, String... kinds) {
        synchronized (server) {
            String checkId = "check" + (checks.size() + 1);
            server.addMessage(memberId, doctorName, content, 1, checkId);
            List<JsonObject> messages = server.messages.get(memberId);
            JsonObject check = new JsonObject();
            check.addProperty("memberId", memberId);
            JsonArray items = new JsonArray();
            for (String kind : kinds) {
                items.add(kind);
            }
            check.add("items", items);
            check.add("message", messages.get(messages.size() - 1));
            checks.put(checkId, check);
            return checkId;
        }
    }

    /** id: the checkId. Each item asked for is done once a reading of its kind was saved with the checkId. */
    private Object checkSheet(ReplacementServer.Call call) throws ReplacementServer.ApiException {
        String memberId = server.member(call).get("id").getAsString();
        JsonObject sheet = checks.get(call.param("id"));
        if (sheet == null || !sheet.get("memberId").getAsString().equals(memberId)) {
            throw new ReplacementServer.ApiException(ReplacementServer.CODE_FAIL, "检测单不存在");
        }
        JsonObject check = new JsonObject();
        for (String[] item : ITEMS) {
            JsonObject done = null;
            for (JsonObject reading : readings(item[0], memberId)) {
                if (new JsonPrimitive(call.param("id")).equals(reading.get("checkId"))) {
                    done = reading;
                }
            }
            check.addProperty("is" + item[1], sheet.getAsJsonArray("items").contains(new JsonPrimitive(item[0])) ? 1 : 0);
            check.addProperty("isFinish" + item[1], done == null ? 0 : 1);
            for (int i = 2; done != null && i < item.length; i++) {
                String[] field = item[i].split(":");
                if (done.has(field[0])) {
                    check.addProperty(field[1], new BigDecimal(done.get(field[0]).getAsString()).stripTrailingZeros().toPlainString());
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("message", sheet.get("message"));
        reply.add("check", check);
        return reply;
    }

    /** The readings of one kind that a member saved, oldest first: the band's (BandApis) or the meters'. */
    private List<JsonObject> readings(String kind, String memberId) {
        return kind.matches("heart|sport|sleep|bandDays") ? server.bandApis.records(kind, memberId)
                : server.measures.readings(kind, memberId);
    }

    /** The synced band days among the size days that end with the day of date, oldest first. */
    private Object daysData(ReplacementServer.Call call) throws ReplacementServer.ApiException {
        String memberId = server.member(call).get("id").getAsString();
        long last;
        int size;
        try {
            last = BandApis.dayStart(Long.parseLong(call.param("date")));
            size = Integer.parseInt(call.param("size"));
        } catch (NumberFormatException e) {
            throw new ReplacementServer.ApiException(ReplacementServer.CODE_FAIL, "参数错误");
        }
        TreeMap<Long, JsonObject> days = new TreeMap<>();
        for (JsonObject day : readings("bandDays", memberId)) {
            long stamp = day.get("sportDateStamp").getAsLong();
            if (stamp >= last - (size - 1) * DAY && stamp < last + DAY) {
                days.put(stamp, day);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject day : days.values()) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"sportDateStamp", "heart", "step", "sleep"}) {
                row.addProperty(key, day.has(key) ? day.get(key).getAsLong() : 0);
            }
            list.add(row);
        }
        return list;
    }
}
