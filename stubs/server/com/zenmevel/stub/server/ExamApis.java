// Stand-in for the four-diagnosis exam endpoints of the app's servers (API server /hsb/sizhen_*, and the
// questionnaire server /yrjk/): which steps a member's exam has, each step's upload, the final submission,
// and the online questionnaire. An exam is the report id that queryItems hands out; every step stores on it
// what the app sent, and the submission records it as a report.
package com.zenmevel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.zenmevel.stub.server.ReplacementServer.ApiException;
import com.zenmevel.stub.server.ReplacementServer.Call;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExamApis {
    /** The steps by the names of queryItems' flags, in the exam's order, with their names for the member. */
    static final String[] STEPS = {"wangzhen", "shezhen", "wengzhen", "maizhen", "wenzhen"};
    private static final String[] STEP_NAMES = {"面诊", "舌诊", "闻诊", "脉诊", "问诊"};
    private static final int STATUS_REFUSED = 400;

    /** The online questionnaire: pb_id, title, options (one a line), i_multiselect (2 = several), exclusion rule. */
    private static final String[][] QUESTIONS = {
            {"101", "您近一个月的睡眠情况如何？", "良好\n一般\n较差", "1", ""},
            {"102", "您近期有以下哪些不适？", "头晕\n乏力\n怕冷\n口干\n以上都没有", "2",
                    "{\"incase\":[{\"condition\":[\"以上都没有\"],\"nochoose\":[\"头晕\",\"乏力\",\"怕冷\",\"口干\"]}]}"},
            {"103", "您的大便情况如何？", "正常\n偏干\n偏稀", "1", ""},
    };

    private final ReplacementServer server;
    /** Exams by report id, in the order they were handed out. */
    final Map<String, JsonObject> exams = new LinkedHashMap<>();
    /** What the doctor set for a member's exams: the steps offered and whether the questionnaire is online. */
    private final Map<String, String[]> plans = new HashMap<>();
    private final Map<String, Boolean> online = new HashMap<>();
    private int nextId = 1;

    ExamApis(ReplacementServer server) {
        this.server = server;
        server.apis.put("sizhen_admin/queryItems.do", this::queryItems);
        server.apis.put("sizhen_wangzhen/uploadFaceImg.do", call -> step(call, "wangzhen", "faceImgs"));
        server.apis.put("sizhen_Shezhen/uploadTongue.do", call -> step(call, "shezhen", "tongueImg"));
        server.apis.put("sizhen_wenzhen/uploadvoice.do", this::uploadVoice);
        server.apis.put("sizhen_maizhen/maizhen.do", this::maizhen);
        server.apis.put("sizhen_wengzhen/save.do", this::saveNine);
        server.apis.put("sizhen_report/submitresult.do", this::submitResult);
        server.apis.put("yrjk/xngiveproblem", this::giveProblem);
    }

    // ---------------------------------------------------------------- state for tests and the start

    /** Sets the steps (names of STEPS) of a member's next exams, and whether they use the online questionnaire. */
    public void plan(String memberId, boolean onlineQuestionnaire, String... steps) {
        synchronized (server) {
            plans.put(memberId, steps);
            online.put(memberId, onlineQuestionnaire);
        }
    }

    /** The member's exams, oldest first, as stored. */
    public List<JsonObject> exams(String memberId) {
        synchronized (server) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject exam : exams.values()) {
                if (exam.get("memberId").getAsString().equals(memberId)) {
                    list.add(exam.deepCopy());
                }
            }
            return list;
        }
    }

    // ---------------------------------------------------------------- endpoints

    private Object queryItems(Call call) throws ApiException {
        String memberId = server.member(call).get("id").getAsString();
        List<String> steps = Arrays.asList(plans.getOrDefault(memberId, STEPS));
        JsonObject exam = new JsonObject();
        JsonObject reply = new JsonObject();
        String id = String.valueOf(nextId++);
        exam.addProperty("reportId", "R" + id);
        exam.addProperty("testId", online.getOrDefault(memberId, false) ? "T" + id : "");
        exam.addProperty("memberId", memberId);
        exam.addProperty("createTime", System.currentTimeMillis());
        for (String key : new String[]{"u_name", "u_sex", "u_tel", "u_birthday", "u_province", "u_city", "u_area"}) {
            exam.addProperty(key, call.param(key));
        }
        for (String step : STEPS) {
            reply.addProperty("is" + step, steps.contains(step) ? "1" : "0");
        }
        exam.add("steps", reply.deepCopy());
        exam.add("answers", new JsonArray());
        exams.put("R" + id, exam);
        reply.addProperty("reportid", "R" + id);
        reply.addProperty("testid", exam.get("testId").getAsString());
        return reply;
    }

    /** The member's unsubmitted exam named by reportId, which must include the step. */
    private JsonObject exam(Call call, String step) throws ApiException {
        JsonObject exam = exams.get(call.param("reportId"));
        if (exam == null || !exam.get("memberId").getAsString().equals(server.member(call).get("id").getAsString())) {
            throw new ApiException(ReplacementServer.CODE_FAIL, "体检不存在");
        }
        if (exam.has("submitTime")) {
            throw new ApiException(ReplacementServer.CODE_FAIL, "本次体检已提交");
        }
        if (step != null && !"1".equals(exam.getAsJsonObject("steps").get("is" + step).getAsString())) {
            throw new ApiException(ReplacementServer.CODE_FAIL, "本次体检不含此项");
        }
        return exam;
    }

    /** A stored file's path as the app sent it back after the upload. */
    private String file(Call call, String key) throws ApiException {
        String path = call.param(key);
        if (path == null || !server.files.containsKey(path)) {
            throw new ApiException(ReplacementServer.CODE_FAIL, "文件不存在");
        }
        return path;
    }

    private Object step(Call call, String step, String imageKey) throws ApiException {
        JsonObject exam = exam(call, step);
        JsonObject result = new JsonObject();
        result.addProperty(imageKey, file(call, imageKey));
        exam.add(step, result);
        return "上传成功";
    }

    private Object uploadVoice(Call call) throws ApiException {
        JsonObject exam = exam(call, "wengzhen");
        JsonObject result = new JsonObject();
        result.addProperty("voice", file(call, "voice"));
        result.addProperty("waveImg", file(call, "waveImg"));
        for (String key : new String[]{"db", "hz", "averageDb", "voiceTime"}) {
            if (call.param(key) == null) {
                throw new ApiException(ReplacementServer.CODE_FAIL, "缺少" + key);
            }
            result.addProperty(key, call.param(key));
        }
        exam.add("wengzhen", result);
        return "上传成功";
    }

    private Object maizhen(Call call) throws ApiException {
        JsonObject exam = exam(call, "maizhen");
        JsonObject result = new JsonObject();
        try {
            int heartRate = Integer.parseInt(call.param("heartRate"));
            if (heartRate <= 0) {
                throw new NumberFormatException();
            }
            result.addProperty("heartRate", heartRate);
        } catch (NumberFormatException e) {
            throw new ApiException(ReplacementServer.CODE_FAIL, "心率数据错误");
        }
        result.addProperty("idcard", call.param("idcard"));
        exam.add("maizhen", result);
        return "上传成功";
    }

    /** The nine-constitution scores of the local questionnaire: nine {name, value} in the app's order. */
    private Object saveNine(Call call) throws ApiException {
        JsonObject exam = exam(call, "wenzhen");
        JsonArray nine;
        try {
            nine = JsonParser.parseString(call.param("nineElementsConstitution")).getAsJsonArray();
            for (JsonElement e : nine) {
                e.getAsJsonObject().get("name").getAsString();
                e.getAsJsonObject().get("value").getAsInt();
            }
        } catch (RuntimeException e) {
            throw new ApiException(ReplacementServer.CODE_FAIL, "体质数据错误");
        }
        if (nine.size() != 9) {
            throw new ApiException(ReplacementServer.CODE_FAIL, "体质数据错误");
        }
        exam.add("nine", nine);
        return "保存成功";
    }

    private Object submitResult(Call call) throws ApiException {
        JsonObject exam = exam(call, null);
        List<String> done = new ArrayList<>();
        for (int i = 0; i < STEPS.length; i++) {
            boolean answered = exam.has(STEPS[i]) || i == 4 && (exam.has("nine") || exam.has("questionnaire"));
            if (answered) {
                done.add(STEP_NAMES[i]);
            }
        }
        if (done.isEmpty()) {
            throw new ApiException(ReplacementServer.CODE_FAIL, "还没有完成任何检测项目");
        }
        exam.addProperty("reportType", "1".equals(call.param("reportType")) ? 1 : 0);
        exam.addProperty("submitTime", System.currentTimeMillis());
        return "体检完成，已完成" + String.join("、", done) + "，报告生成后可在报告中查看";
    }

    // ---------------------------------------------------------------- questionnaire server

    /**
     * The question after the one answered (pb_id "0": the first), once the answer is checked against its
     * options, its single or multiple choice and its exclusion rule; after the last one, no options.
     */
    private Object giveProblem(Call call) throws ApiException {
        JsonObject exam = null;
        for (JsonObject e : exams.values()) {
            if (!e.get("testId").getAsString().isEmpty() && e.get("testId").getAsString().equals(call.param("ct_id"))) {
                exam = e;
            }
        }
        if (exam == null || exam.has("submitTime")) {
            throw new ApiException(STATUS_REFUSED, "问卷不存在");
        }
        JsonArray answers = exam.getAsJsonArray("answers");
        String pbId = call.param("pb_id");
        int next = 0;
        if (pbId != null && !"0".equals(pbId)) {
            if (answers.size() >= QUESTIONS.length || !QUESTIONS[answers.size()][0].equals(pbId)) {
                throw new ApiException(STATUS_REFUSED, "请按顺序作答");
            }
            answers.add(answer(QUESTIONS[answers.size()], call.param("dc_answer")));
            next = answers.size();
        } else {
            answers = new JsonArray();
            exam.add("answers", answers);
        }
        JsonObject question = new JsonObject();
        question.addProperty("tp_id", "1");
        question.addProperty("tps_id", call.param("ct_id"));
        if (next < QUESTIONS.length) {
            String[] q = QUESTIONS[next];
            question.addProperty("pb_id", q[0]);
            question.addProperty("pb_title", q[1]);
            question.addProperty("pb_alternative", q[2]);
            question.addProperty("i_multiselect", Integer.parseInt(q[3]));
            question.addProperty("tps_sort", String.valueOf(next + 1));
            if (!q[4].isEmpty()) {
                question.addProperty("pb_choosecode", q[4]);
            }
        } else {
            question.addProperty("pb_title", "问卷已完成");
            question.addProperty("pb_alternative", "");
            exam.add("questionnaire", answers.deepCopy());
        }
        return question;
    }

    private static JsonObject answer(String[] question, String dcAnswer) throws ApiException {
        List<String> options = Arrays.asList(question[2].split("\n"));
        List<String> chosen = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(dcAnswer).getAsJsonArray()) {
                chosen.add(e.getAsString());
            }
        } catch (RuntimeException e) {
            throw new ApiException(STATUS_REFUSED, "请选择答案");
        }
        if (chosen.isEmpty() || !options.containsAll(chosen) || chosen.size() > 1 && !"2".equals(question[3])) {
            throw new ApiException(STATUS_REFUSED, "答案无效");
        }
        if (!question[4].isEmpty()) {
            for (JsonElement rule : JsonParser.parseString(question[4]).getAsJsonObject().getAsJsonArray("incase")) {
                if (any(chosen, rule.getAsJsonObject().getAsJsonArray("condition"))
                        && any(chosen, rule.getAsJsonObject().getAsJsonArray("nochoose"))) {
                    throw new ApiException(STATUS_REFUSED, "所选答案互相排斥");
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("pb_id", question[0]);
        answer.addProperty("pb_title", question[1]);
        JsonArray list = new JsonArray();
        chosen.forEach(list::add);
        answer.add("dc_answer", list);
        return answer;
    }

    private static boolean any(List<String> chosen, JsonArray names) {
        for (JsonElement name : names) {
            if (chosen.contains(name.getAsString())) {
                return true;
            }
        }
        return false;
    }
}
