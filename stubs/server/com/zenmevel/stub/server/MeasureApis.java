// Stand-in for the app servers' daily-measurement and bound-device endpoints (part of the replacement server):
// keeps each member's blood-pressure, glucose, temperature and weight readings and bound devices in memory and
// computes the month and day lists from what was saved.
package com.zenmevel.stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MeasureApis {

    private final ReplacementServer server;
    /** kind ("blood", "glucose", "temperature", "weight") -> member id -> readings in the order saved */
    private final Map<String, Map<String, List<JsonObject>>> readings = new HashMap<>();
    private final Map<String, List<JsonObject>> devices = new HashMap<>();

    MeasureApis(ReplacementServer server) {
        this.server = server;
        server.apis.put("sizhen_blood/save.do", call -> save("blood", call, "shrink", "diastole", "heart"));
        server.apis.put("sizhen_glucose/save.do", call -> save("glucose", call, "glucose", "typeTime"));
        server.apis.put("sizhen_temperature/save.do", call -> save("temperature", call, "temperature", "part"));
        server.apis.put("sizhen_weightandheight/save.do", call -> save("weight", call, "weight", "height"));
        server.apis.put("sizhen_blood/getonemonthdata.do", call -> list("blood", call, "month", Calendar.MONTH));
        server.apis.put("sizhen_glucose/getonemonthdata.do", call -> list("glucose", call, "month", Calendar.MONTH));
        server.apis.put("sizhen_temperature/getonemonthdata.do", call -> list("temperature", call, "month", Calendar.MONTH));
        server.apis.put("sizhen_weightandheight/getonemonthdata.do", call -> list("weight", call, "month", Calendar.MONTH));
        server.apis.put("sizhen_blood/queryOneDayBlood.do", call -> list("blood", call, "dayStamp", Calendar.DAY_OF_MONTH));
        server.apis.put("sizhen_glucose/queryOneDayGlucose.do", call -> list("glucose", call, "dayStamp", Calendar.DAY_OF_MONTH));
        server.apis.put("sizhen_temperature/queryOneDayTemperature.do", call -> list("temperature", call, "dayStamp", Calendar.DAY_OF_MONTH));
        server.apis.put("sizhen_device/findDevices.do", call -> devices.getOrDefault(memberId(call), new ArrayList<>()));
        server.apis.put("sizhen_device/add.do", this::addDevice);
        server.apis.put("sizhen_device/remove.do", this::removeDevice);
    }

    /** The readings of one kind that a member saved, oldest first (copies). */
    public synchronized List<JsonObject> readings(String kind, String memberId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : readings.getOrDefault(kind, new HashMap<>()).getOrDefault(memberId, new ArrayList<>())) {
            list.add(o.deepCopy());
        }
        return list;
    }

    /** The member of a call; the app sends the id as memberId, and as memberid from the sleep screen. */
    private String memberId(ReplacementServer.Call call) throws ReplacementServer.ApiException {
        String id = call.param("memberId", "memberid");
        if (id == null || !server.users.containsKey(id)) {
            throw new ReplacementServer.ApiException(ReplacementServer.CODE_FAIL, "用户不存在");
        }
        return id;
    }

    /** Stores the numeric fields (the first is required), the input type (type or inputype) and checkId/checkid. */
    private Object save(String kind, ReplacementServer.Call call, String... fields) throws ReplacementServer.ApiException {
        JsonObject reading = new JsonObject();
        String memberId = memberId(call);
        try {
            for (int i = 0; i < fields.length; i++) {
                String value = call.param(fields[i]);
                if (value != null || i == 0) {
                    reading.addProperty(fields[i], Double.parseDouble(value));
                }
            }
        } catch (NullPointerException | NumberFormatException e) {
            throw new ReplacementServer.ApiException(ReplacementServer.CODE_FAIL, "测量数据错误");
        }
        reading.addProperty("submittime", System.currentTimeMillis());
        reading.addProperty("type", call.param("type", "inputype"));
        reading.addProperty("checkId", call.param("checkId", "checkid"));
        readings.computeIfAbsent(kind, k -> new HashMap<>()).computeIfAbsent(memberId, k -> new ArrayList<>()).add(reading);
        return "提交成功";
    }

    /**
     * The readings inside the month or day of the instant sent under the given name, newest first (the app's
     * parsers reverse it). Glucose and temperature come one row per day (month) or per reading (day), with the
     * value in the column of its meal time or body site.
     */
    private Object list(String kind, ReplacementServer.Call call, String timeName, int unit) throws ReplacementServer.ApiException {
        String memberId = memberId(call);
        Calendar from = Calendar.getInstance();
        try {
            from.setTimeInMillis(Long.parseLong(call.param(timeName)));
        } catch (NumberFormatException e) {
            throw new ReplacementServer.ApiException(ReplacementServer.CODE_FAIL, "时间错误");
        }
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        if (unit == Calendar.MONTH) {
            from.set(Calendar.DAY_OF_MONTH, 1);
        }
        Calendar to = (Calendar) from.clone();
        to.add(unit, 1);
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        List<JsonObject> saved = readings(kind, memberId);
        for (int i = saved.size() - 1; i >= 0; i--) {
            JsonObject r = saved.get(i);
            long time = r.get("submittime").getAsLong();
            if (time < from.getTimeInMillis() || time >= to.getTimeInMillis()) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("submittime", time);
            String key = String.valueOf(time);
            if (kind.equals("blood")) {
                row.addProperty("shrink", r.get("shrink").getAsInt());
                row.addProperty("diastole", r.get("diastole").getAsInt());
            } else if (kind.equals("weight")) {
                double weight = r.get("weight").getAsDouble();
                row.addProperty("weight", weight);
                if (r.has("height") && r.get("height").getAsDouble() > 0) {
                    double height = r.get("height").getAsDouble();
                    row.addProperty("height", height);
                    row.addProperty("bmi", Math.round(weight / (height * height) * 100000) / 10.0);
                }
            } else {
                boolean glucose = kind.equals("glucose");
                String[] columns = glucose ? new String[]{"emptiness", "onehour", "twohour"} : new String[]{"forehead", "oxter"};
                int column = r.has(glucose ? "typeTime" : "part") ? r.get(glucose ? "typeTime" : "part").getAsInt() : 0;
                if (unit == Calendar.MONTH) {
                    Calendar day = Calendar.getInstance();
                    day.setTimeInMillis(time);
                    key = day.get(Calendar.YEAR) + "-" + day.get(Calendar.DAY_OF_YEAR);
                    row = rows.containsKey(key) ? rows.get(key) : row;
                }
                if (column >= 0 && column < columns.length && !row.has(columns[column])) {
                    row.addProperty(columns[column], r.get(glucose ? "glucose" : "temperature").getAsDouble());
                }
            }
            rows.put(key, row);
        }
        return new ArrayList<>(rows.values());
    }

    private Object addDevice(ReplacementServer.Call call) throws ReplacementServer.ApiException {
        List<JsonObject> list = devices.computeIfAbsent(memberId(call), k -> new ArrayList<>());
        String deviceId = call.param("deviceId");
        if (deviceId == null) {
            throw new ReplacementServer.ApiException(ReplacementServer.CODE_FAIL, "设备编号不能为空");
        }
        for (JsonObject d : list) {
            if (d.get("deviceId").getAsString().equals(deviceId)) {
                throw new ReplacementServer.ApiException(ReplacementServer.CODE_FAIL, "该设备已绑定");
            }
        }
        JsonObject device = new JsonObject();
        device.addProperty("deviceId", deviceId);
        device.addProperty("deviceName", call.param("deviceName") == null ? "" : call.param("deviceName"));
        try {
            device.addProperty("deviceType", Integer.parseInt(call.param("deviceType")));
        } catch (NumberFormatException e) {
            throw new ReplacementServer.ApiException(ReplacementServer.CODE_FAIL, "设备类型错误");
        }
        list.add(device);
        return "绑定成功";
    }

    private Object removeDevice(ReplacementServer.Call call) throws ReplacementServer.ApiException {
        List<JsonObject> list = devices.getOrDefault(memberId(call), new ArrayList<>());
        if (!list.removeIf(d -> d.get("deviceId").getAsString().equals(call.param("deviceId")))) {
            throw new ReplacementServer.ApiException(ReplacementServer.CODE_FAIL, "设备未绑定");
        }
        return "解绑成功";
    }
}
