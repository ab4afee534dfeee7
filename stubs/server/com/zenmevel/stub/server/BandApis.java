// Stand-in for the wristband part of the app's API server (heart rate, sport, ADL, sleep, synced band
// data and the sleep page): keeps what each member saved while the server runs and answers every list
// from it.
package com.zenmevel.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmevel.stub.server.ReplacementServer.ApiException;
import com.zenmevel.stub.server.ReplacementServer.Call;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BandApis {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final ReplacementServer server;
    // member id -> records, each with "submittime" (ms)
    private final Map<String, List<JsonObject>> hearts = new HashMap<>();
    private final Map<String, List<JsonObject>> sports = new HashMap<>();
    private final Map<String, List<JsonObject>> adls = new HashMap<>();
    private final Map<String, List<JsonObject>> sleeps = new HashMap<>();
    // member id -> synced band days, each a HealthData object with "sportDateStamp"
    private final Map<String, List<JsonObject>> bandDays = new HashMap<>();

    BandApis(ReplacementServer server) {
        this.server = server;
        server.apis.put("sizhen_heartRate/save.do", this::saveHeart);
        server.apis.put("sizhen_heartRate/getonemonthdata.do", call -> month(hearts, call));
        server.apis.put("sizhen_heartRate/queryOneDayHeartRate.do", this::heartDay);
        server.apis.put("sizhen_sport/save.do", this::saveSport);
        server.apis.put("sizhen_sport/getonemonthdata.do", call -> month(sports, call));
        server.apis.put("sizhen_activity/save.do", this::saveAdl);
        server.apis.put("sizhen_sleep/save.do", this::saveSleep);
        server.apis.put("sizhen_sleep/getonemonthdata.do", this::sleepMonth);
        server.apis.put("sizhen_sport/upload_data.do", this::uploadData);
    }

    private Object saveHeart(Call call) throws ApiException {
        JsonObject record = record(call);
        long staticRate = number(call, "staticRate");
        long dynamicRate = number(call, "dynamicRate");
        if (staticRate <= 0 && dynamicRate <= 0) {
            throw new ApiException(ReplacementServer.CODE_FAIL, "心率数据错误");
        }
        if (staticRate > 0) {
            record.addProperty("staticRate", staticRate);
        }
        if (dynamicRate > 0) {
            record.addProperty("dynamicRate", dynamicRate);
        }
        add(hearts, call, record);
        return "提交成功";
    }

    private Object heartDay(Call call) throws ApiException {
        long day = dayStart(number(call, "dayStamp"));
        return between(list(hearts, call), day, day + DAY);
    }

    /** The sport session; its intensity follows the RPE (0-3 light, 4-6 moderate, 7-10 vigorous). */
    private Object saveSport(Call call) throws ApiException {
        JsonObject record = record(call);
        long minutes = number(call, "time");
        long rpe = number(call, "rpe");
        if (minutes < 1 || rpe < 0 || rpe > 10) {
            throw new ApiException(ReplacementServer.CODE_FAIL, "运动数据错误");
        }
        record.addProperty("sportTime", minutes);
        record.addProperty("staticRate", number(call, "staticrate", "staticRate"));
        record.addProperty("dynamicRate", number(call, "dynamicrate", "dynamicRate"));
        record.addProperty("rpeGrade", rpe);
        record.addProperty("sportItensity", rpe <= 3 ? 0 : rpe <= 6 ? 1 : 2);
        add(sports, call, record);
        return "提交成功";
    }

    /** The ADL (Barthel) total; it is also the member's sport score. */
    private Object saveAdl(Call call) throws ApiException {
        long grade = number(call, "adlGrade");
        if (grade < 0 || grade > 100) {
            throw new ApiException(ReplacementServer.CODE_FAIL, "评分错误");
        }
        JsonObject record = record(call);
        record.addProperty("adlGrade", grade);
        add(adls, call, record);
        server.member(call).addProperty("sport_score", grade);
        return "提交成功";
    }

    /** Sleep hours of today; a later upload of the same day replaces the earlier one. */
    private Object saveSleep(Call call) throws ApiException {
        JsonObject record = record(call);
        try {
            record.addProperty("sleepTime", Double.parseDouble(call.param("sleepTime")));
        } catch (RuntimeException e) {
            throw new ApiException(ReplacementServer.CODE_FAIL, "睡眠数据错误");
        }
        List<JsonObject> list = list(sleeps, call);
        long today = dayStart(System.currentTimeMillis());
        list.removeIf(o -> dayStart(o.get("submittime").getAsLong()) == today);
        list.add(record);
        return "提交成功";
    }

    /** The month's sleep, each day graded by the sleep quality (0-5) that the band synced for it. */
    private Object sleepMonth(Call call) throws ApiException {
        List<JsonObject> month = month(sleeps, call);
        for (JsonObject sleep : month) {
            JsonObject day = bandDay(call, dayStart(sleep.get("submittime").getAsLong()));
            if (day != null && day.has("sleepQuality")) {
                sleep.addProperty("sleepQualitygrade", Math.round(day.get("sleepQuality").getAsFloat()));
            }
        }
        return month;
    }

    /** The synced band days (HealthData list); a day sent again replaces the earlier one. */
    private Object uploadData(Call call) throws ApiException {
        List<JsonObject> list = list(bandDays, call);
        try {
            for (JsonElement e : JsonParser.parseString(call.param("data")).getAsJsonArray()) {
                JsonObject day = e.getAsJsonObject();
                long stamp = day.get("sportDateStamp").getAsLong();
                list.removeIf(o -> o.get("sportDateStamp").getAsLong() == stamp);
                list.add(day);
            }
        } catch (RuntimeException e) {
            throw new ApiException(ReplacementServer.CODE_FAIL, "数据格式错误");
        }
        return "上传成功";
    }

    /** What a member saved of one kind (heart, sport, sleep, or the synced band days), oldest first. */
    List<JsonObject> records(String kind, String memberId) {
        Map<String, List<JsonObject>> store = kind.equals("heart") ? hearts : kind.equals("sport") ? sports
                : kind.equals("sleep") ? sleeps : bandDays;
        return store.getOrDefault(memberId, new ArrayList<>());
    }

    /** The sleep page (sizhen.do?sleep&memberid=...): the member's sleep records, newest first. */
    String sleepPage(String query) {
        Call call = new Call();
        for (String pair : query.split("&")) {
            if (pair.startsWith("memberid=")) {
                call.params.put("memberId", pair.substring("memberid=".length()));
            }
        }
        StringBuilder sb = new StringBuilder("<h3>睡眠质量评估</h3><table>");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            List<JsonObject> list = new ArrayList<>(list(sleeps, call));
            for (int i = list.size() - 1; i >= 0; i--) {
                long time = list.get(i).get("submittime").getAsLong();
                JsonObject day = bandDay(call, dayStart(time));
                sb.append("<tr><td>").append(format.format(new Date(time))).append("</td><td>")
                        .append(list.get(i).get("sleepTime").getAsDouble()).append("小时</td><td>")
                        .append(day == null || !day.has("sleepQualityName") ? "--" : day.get("sleepQualityName").getAsString())
                        .append("</td></tr>");
            }
        } catch (ApiException e) {
            return null;
        }
        return ReplacementServer.html("睡眠质量评估", sb.append("</table>").toString());
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject bandDay(Call call, long day) throws ApiException {
        for (JsonObject o : list(bandDays, call)) {
            if (o.get("sportDateStamp").getAsLong() == day) {
                return o;
            }
        }
        return null;
    }

    private JsonObject record(Call call) {
        JsonObject record = new JsonObject();
        record.addProperty("submittime", System.currentTimeMillis());
        String checkId = call.param("checkId", "checkid");
        if (checkId != null) {
            record.addProperty("checkId", checkId);
        }
        return record;
    }

    private List<JsonObject> list(Map<String, List<JsonObject>> store, Call call) throws ApiException {
        return store.computeIfAbsent(server.member(call).get("id").getAsString(), k -> new ArrayList<>());
    }

    private void add(Map<String, List<JsonObject>> store, Call call, JsonObject record) throws ApiException {
        list(store, call).add(record);
    }

    /** The records of the month that starts at "month" (ms), newest first, as the parsers expect. */
    private List<JsonObject> month(Map<String, List<JsonObject>> store, Call call) throws ApiException {
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(number(call, "month"));
        end.add(Calendar.MONTH, 1);
        return between(list(store, call), number(call, "month"), end.getTimeInMillis());
    }

    private static List<JsonObject> between(List<JsonObject> records, long start, long end) {
        List<JsonObject> result = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            long time = records.get(i).get("submittime").getAsLong();
            if (time >= start && time < end) {
                result.add(records.get(i).deepCopy());
            }
        }
        return result;
    }

    private static long number(Call call, String... names) throws ApiException {
        String value = call.param(names);
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(ReplacementServer.CODE_FAIL, "参数错误：" + names[0]);
        }
    }

    static long dayStart(long time) {
        ZoneId zone = ZoneId.systemDefault();
        return Instant.ofEpochMilli(time).atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli();
    }
}
