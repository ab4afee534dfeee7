// Part of the stand-in for the app's servers (see ReplacementServer): the band's day summaries that the app
// uploads (sizhen_sport/upload_data.do) and the health tab's list of recent days computed from them
// (sizhen_sport/getdaysdata.do).
package com.zenmevel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class HealthApis {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final ReplacementServer server;
    /** member id -> day (ms of its 00:00) -> the last summary uploaded for that day */
    private final Map<String, TreeMap<Long, JsonObject>> bandDays = new HashMap<>();

    HealthApis(ReplacementServer server) {
        this.server = server;
        server.apis.put("sizhen_sport/upload_data.do", this::uploadData);
        server.apis.put("sizhen_sport/getdaysdata.do", this::daysData);
    }

    /** data: the JSON list of day summaries (sportDateStamp in ms); a day uploaded again is replaced. */
    private Object uploadData(ReplacementServer.Call call) throws ReplacementServer.ApiException {
        String memberId = server.member(call).get("id").getAsString();
        try {
            for (JsonElement e : JsonParser.parseString(call.param("data")).getAsJsonArray()) {
                JsonObject day = e.getAsJsonObject();
                bandDays.computeIfAbsent(memberId, k -> new TreeMap<>())
                        .put(dayStart(day.get("sportDateStamp").getAsLong()), day);
            }
        } catch (RuntimeException e) {
            throw new ReplacementServer.ApiException(ReplacementServer.CODE_FAIL, "数据格式错误");
        }
        return "上传成功";
    }

    /** The uploaded days among the size days that end with the day of date, oldest first. */
    private Object daysData(ReplacementServer.Call call) throws ReplacementServer.ApiException {
        String memberId = server.member(call).get("id").getAsString();
        long last;
        int size;
        try {
            last = dayStart(Long.parseLong(call.param("date")));
            size = Integer.parseInt(call.param("size"));
        } catch (NumberFormatException e) {
            throw new ReplacementServer.ApiException(ReplacementServer.CODE_FAIL, "参数错误");
        }
        JsonArray list = new JsonArray();
        for (JsonObject day : bandDays(memberId, last - (size - 1) * DAY, last)) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"sportDateStamp", "heart", "step", "sleep"}) {
                row.addProperty(key, day.has(key) ? day.get(key).getAsLong() : 0);
            }
            list.add(row);
        }
        return list;
    }

    /** The band summaries of a member for the days from first to last (ms of their 00:00). */
    private List<JsonObject> bandDays(String memberId, long first, long last) {
        return new ArrayList<>(bandDays.getOrDefault(memberId, new TreeMap<>()).subMap(first, true, last, true).values());
    }

    private static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
