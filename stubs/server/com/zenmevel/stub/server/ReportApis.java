// Stand-in for the report endpoints of the app's servers (/hsb/sizhen_report/*, /hsb/sizhen_weixin/*): the
// report list, the self-check and hospital reports and the data reports, each built from the exams submitted to
// ExamApis (the nine-constitution scores, the uploaded images and the look findings read from their colours, the
// voice values, the pulse), and WeChat orders for a report, which stay unpaid (nothing here can pay). A hospital
// report is an exam that a doctor reviewed.
package com.zenmevel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.zenmevel.stub.server.ReplacementServer.ApiException;
import com.zenmevel.stub.server.ReplacementServer.Call;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Registers handlers in the server's api map, and each handler looks up the member's submitted
 * exam through exam, which matches on test id or report id and fails when none matches. The reply
 * is then assembled from the exam's stored steps and from the ADVICE row chosen by mainType, the
 * highest biased score of 30 or more. The reviews and orders maps are the state shared with the
 * test-side methods review and orders, which lock on the server. getfullreport.do fails until
 * review has been called for that report id, and orders returns deep copies of the stored orders.
 */
public class ReportApis {
    private static final String[] NINE = {"平和质", "气虚质", "阳虚质", "阴虚质", "痰湿质", "湿热质", "血瘀质", "气郁质", "特禀质"};
    /** Per constitution: feature, risk, medicinal tea, tea, diet, music, motion. */
    private static final String[][] ADVICE = {
            {"体态适中，面色红润，精力充沛", "感冒", "无需药茶", "绿茶", "饮食有节，荤素搭配", "宫调音乐", "坚持适度运动"},
            {"容易疲乏，气短懒言，易出汗", "慢性疲劳", "黄芪党参茶", "红茶", "多食山药、大枣、鸡肉", "宫调音乐", "散步、太极拳等柔缓运动"},
            {"畏寒怕冷，手足不温，喜热饮食", "关节疼痛", "肉桂生姜茶", "红茶", "多食羊肉、韭菜，少食生冷", "徵调音乐", "日光下慢跑、八段锦"},
            {"手足心热，口燥咽干，喜冷饮", "失眠", "麦冬石斛茶", "绿茶", "多食百合、银耳，少食辛辣", "羽调音乐", "游泳、瑜伽等中小强度运动"},
            {"体形肥胖，腹部肥满，口黏苔腻", "高血脂", "荷叶山楂茶", "普洱茶", "饮食清淡，少食肥甘", "角调音乐", "长期坚持中等强度有氧运动"},
            {"面垢油光，易生痤疮，口苦口干", "痤疮", "菊花薏米茶", "绿茶", "多食冬瓜、绿豆，戒烟限酒", "羽调音乐", "中长跑、游泳等较大强度运动"},
            {"肤色晦暗，易有瘀斑，口唇暗淡", "心脑血管病", "丹参玫瑰茶", "红茶", "多食黑木耳、山楂", "角调音乐", "舞蹈、步行等促进气血运行"},
            {"神情抑郁，情感脆弱，烦闷不乐", "抑郁", "玫瑰佛手茶", "花茶", "多食小麦、柑橘、萝卜", "徵调音乐", "旅游、跑步等户外运动"},
            {"易过敏，易打喷嚏，鼻塞流涕", "过敏", "乌梅防风茶", "绿茶", "饮食清淡，避免致敏食物", "商调音乐", "避开花粉季节的户外运动"}};
    private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    private static final String[] ELEMENTS = {"土", "金", "水", "木", "火"};
    private static final String[] SIX_QI = {"厥阴风木", "少阴君火", "太阴湿土", "少阳相火", "阳明燥金", "太阳寒水"};
    private static final int[] BRANCH_QI = {1, 2, 3, 4, 5, 0, 1, 2, 3, 4, 5, 0};  // 子午少阴 … 巳亥厥阴
    /** The colour kinds of the look rule (see kind), their words in the conclusions and what each mostly means. */
    private static final String[] KINDS = {"正常", "偏红", "偏白", "偏青紫", "偏黄", "偏暗"};
    private static final String[] MEANINGS = {"气血调和", "多主热证", "多主虚证、寒证", "多主寒证、痛证、瘀血", "多主脾虚、湿证", "多主肾虚、水饮、血瘀"};
    private static final String[] LUSTRES = {"有光泽", "少光泽", "无光泽"};
    private static final String[] COATINGS = {"苔白", "苔黄白相兼", "苔黄", "苔灰黑"};

    private final ReplacementServer server;
    /** Doctors' reviews by report id: userid, hospital, conclusion, schemeDetails. */
    private final Map<String, JsonObject> reviews = new HashMap<>();
    /** WeChat orders, in the order they were made. */
    private final List<JsonObject> orders = new ArrayList<>();

    ReportApis(ReplacementServer server) {
        this.server = server;
        server.apis.put("sizhen_report/getapplist.do", this::appList);
        server.apis.put("sizhen_report/getReportDetail.do", call -> {
            JsonObject result = new JsonObject();
            result.add("result", report(exam(call)));
            return result;
        });
        server.apis.put("sizhen_report/getfullreport.do", this::fullReport);
        server.apis.put("sizhen_report/getSimpleReport.do", this::simpleReport);
        server.apis.put("sizhen_weixin/pay.do", this::pay);
        server.apis.put("sizhen_weixin/orderquery.do", call -> {
            exam(call, "commodityId", "commodity_id");
            return "0";
        });
    }

    // ---------------------------------------------------------------- state for tests and the start

    /** A doctor of a hospital reviews a submitted exam: it becomes a hospital report. */
    public void review(String reportId, String doctorId, String hospital, String conclusion, String scheme) {
        synchronized (server) {
            JsonObject review = new JsonObject();
            review.addProperty("userid", doctorId);
            review.addProperty("hospital", hospital);
            review.addProperty("conclusion", conclusion);
            review.addProperty("schemeDetails", scheme);
            reviews.put(reportId, review);
        }
    }

    public List<JsonObject> orders() {
        synchronized (server) {
            List<JsonObject> list = new ArrayList<>();
            orders.forEach(o -> list.add(o.deepCopy()));
            return list;
        }
    }

    // ---------------------------------------------------------------- endpoints

    private Object appList(Call call) throws ApiException {
        String memberId = server.member(call).get("id").getAsString();
        List<JsonObject> reports = new ArrayList<>();
        for (JsonObject exam : server.exam.exams.values()) {
            if (exam.get("memberId").getAsString().equals(memberId) && exam.has("submitTime")
                    && (!"1".equals(call.param("reportType")) || exam.get("reportType").getAsInt() == 1)) {
                reports.add(0, exam);
            }
        }
        int size = number(call.param("pageSize"), 20);
        int from = (number(call.param("pageIndex"), 1) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < reports.size() && i < from + size; i++) {
            JsonObject exam = reports.get(i);
            JsonObject review = reviews.get(exam.get("reportId").getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("testid", testId(exam));
            item.addProperty("reportid", exam.get("reportId").getAsString());
            item.addProperty("reporttitle", review == null ? "自检报告" : "体检报告");
            if (review != null) {
                item.addProperty("hospitalname", review.get("hospital").getAsString());
            }
            item.addProperty("submittime", exam.get("submitTime").getAsLong());
            item.addProperty("userid", review == null ? "" : review.get("userid").getAsString());
            item.addProperty("iscreate", 1);
            item.addProperty("healthstatus", healthStatus(exam));
            item.addProperty("reporttype", exam.get("reportType").getAsInt());
            page.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("result", page);
        return reply;
    }

    private Object fullReport(Call call) throws ApiException {
        JsonObject exam = exam(call);
        JsonObject review = reviews.get(exam.get("reportId").getAsString());
        if (review == null) {
            throw new ApiException(ReplacementServer.CODE_FAIL, "报告还未经医生审阅");
        }
        JsonObject reply = simple(exam);
        reply.remove("nine");
        reply.add("member", server.users.get(exam.get("memberId").getAsString()).deepCopy());
        reply.add("report", report(exam));
        JsonObject conclusion = new JsonObject();
        conclusion.add("conclusion", review.get("conclusion"));
        conclusion.add("schemeDetails", review.get("schemeDetails"));
        reply.add("review", conclusion);
        int[] nine = nine(exam);
        if (nine != null) {
            // the five-state personality from the constitution scores: 太阳 hot-damp, 少阳 stagnant, 阴阳和平
            // balanced, 少阴 yin-deficient and blood-stasis, 太阴 yang/qi-deficient and phlegm-damp
            float[] shares = {nine[5], nine[7], nine[0], nine[3] + nine[6], nine[1] + nine[2] + nine[4]};
            String[] names = {"taiyang", "shaoyang", "yinyang", "shaoyin", "taiyin"};
            String[] titles = {"太阳", "少阳", "阴阳和平", "少阴", "太阴"};
            float sum = 0;
            int top = 0;
            for (int i = 0; i < shares.length; i++) {
                sum += Math.max(shares[i], 0);
                top = shares[i] > shares[top] ? i : top;
            }
            JsonObject personality = new JsonObject();
            for (int i = 0; i < shares.length; i++) {
                personality.addProperty(names[i], sum == 0 ? 0.2 : Math.max(shares[i], 0) / sum);
            }
            personality.addProperty("fiveresult", titles[top]);
            personality.addProperty("chracterresult", titles[top] + "之人");
            reply.add("personality", personality);
        }
        return reply;
    }

    private Object simpleReport(Call call) throws ApiException {
        return simple(exam(call, "reportId"));
    }

    private Object pay(Call call) throws ApiException {
        JsonObject exam = exam(call, "commodity_id", "commodityId");
        JsonObject order = new JsonObject();
        order.addProperty("appid", "YOUR_WX_APP_ID");
        order.addProperty("mch_id", "YOUR_WX_PARTNER_ID");
        order.addProperty("prepay_id", "wx" + UUID.randomUUID().toString().replace("-", ""));
        order.addProperty("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        order.addProperty("timestamp", (int) (System.currentTimeMillis() / 1000));
        order.addProperty("package", "Sign=WXPay");
        StringBuilder signed = new StringBuilder();
        for (String key : new String[]{"appid", "mch_id", "prepay_id", "nonce_str", "timestamp", "package"}) {
            signed.append(key).append('=').append(order.get(key).getAsString()).append('&');
        }
        order.addProperty("sign", ReplacementServer.md5(signed.toString()).toUpperCase());
        order.addProperty("result_code", "SUCCESS");
        JsonObject stored = order.deepCopy();
        stored.addProperty("commodity_id", testId(exam));
        stored.addProperty("memberId", exam.get("memberId").getAsString());
        orders.add(stored);
        return order;
    }

    // ---------------------------------------------------------------- report building

    /** The member's submitted exam named by its test id (or, for exams without one, its report id). */
    private JsonObject exam(Call call, String... keys) throws ApiException {
        String memberId = call.param("memberId", "member_id", "id");
        String id = call.param(keys.length == 0 ? new String[]{"testId", "test_id"} : keys);
        for (JsonObject exam : server.exam.exams.values()) {
            if (exam.get("memberId").getAsString().equals(memberId) && exam.has("submitTime")
                    && (testId(exam).equals(id) || exam.get("reportId").getAsString().equals(id))) {
                return exam;
            }
        }
        throw new ApiException(ReplacementServer.CODE_FAIL, server.users.containsKey(memberId) ? "报告不存在" : "用户不存在");
    }

    private static String testId(JsonObject exam) {
        String testId = exam.get("testId").getAsString();
        return testId.isEmpty() ? exam.get("reportId").getAsString() : testId;
    }

    /** The nine scores in the app's order, or null when the exam had no nine-constitution questionnaire. */
    private static int[] nine(JsonObject exam) {
        if (!exam.has("nine")) {
            return null;
        }
        int[] scores = new int[9];
        for (JsonElement e : exam.getAsJsonArray("nine")) {
            for (int i = 0; i < 9; i++) {
                if (NINE[i].equals(e.getAsJsonObject().get("name").getAsString())) {
                    scores[i] = e.getAsJsonObject().get("value").getAsInt();
                }
            }
        }
        return scores;
    }

    /** The biased constitution with the highest score, or 平和质 (0) when none reaches 30. */
    private static int mainType(int[] nine) {
        int main = 0;
        for (int i = 1; i < 9; i++) {
            if (nine[i] >= 30 && (main == 0 || nine[i] > nine[main])) {
                main = i;
            }
        }
        return main;
    }

    /** 未病 when every biased score is under 30, 欲病 when the highest is 30-39, 已病 from 40 on. */
    private static String healthStatus(JsonObject exam) {
        int[] nine = nine(exam);
        int main = nine == null ? 0 : mainType(nine);
        return main == 0 ? "未病" : nine[main] < 40 ? "欲病" : "已病";
    }

    /** The report object of the detail replies, computed from the exam. */
    private JsonObject report(JsonObject exam) {
        JsonObject report = new JsonObject();
        report.addProperty("id", testId(exam));
        report.addProperty("report_create_time", exam.get("submitTime").getAsLong());
        report.addProperty("report_submit_time", exam.get("submitTime").getAsLong());
        report.addProperty("report_title", reviews.containsKey(exam.get("reportId").getAsString()) ? "体检报告" : "自检报告");
        report.addProperty("is_create", 1);
        JsonObject record = new JsonObject();
        int[] nine = nine(exam);
        int main = nine == null ? 0 : mainType(nine);
        String[] advice = ADVICE[main];
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int birthYear = year - 30;
        String birthday = text(exam, "u_birthday");
        if (birthday.matches("\\d{4}-.*")) {
            birthYear = Integer.parseInt(birthday.substring(0, 4));
        }
        JsonArray age = new JsonArray();
        int years = year - birthYear;
        age.add(years < 18 ? "少年：生长发育期，脏腑娇嫩" : years < 40 ? "青年：气血旺盛，注意劳逸结合"
                : years < 60 ? "中年：气血渐衰，注意调养" : "老年：脏腑功能减退，宜动静结合");
        record.add("ageCharacteristics", age);
        if (nine != null) {
            JsonObject physique = new JsonObject();
            physique.add("nineElementsConstitution", physique(NINE[main] + (main == 0 ? "-平和" : nine[main] < 40 ? "-倾向" : "-偏颇")
                    + " " + advice[0], exam.getAsJsonArray("nine")));
            JsonArray yinYang = new JsonArray();
            yinYang.add(integral("阴", nine[3]));
            yinYang.add(integral("阳", nine[2]));
            physique.add("Yin_YangConstitution", physique((nine[3] >= nine[2] ? "阴虚" : "阳虚")
                    + (Math.max(nine[2], nine[3]) < 30 ? "-不明显" : "-倾向"), yinYang));
            record.add("physiqueIdentification", physique);
            JsonArray risks = new JsonArray();
            JsonArray conclusions = new JsonArray();
            for (int i = 1; i < 9; i++) {
                if (nine[i] >= 30) {
                    risks.add(integral(ADVICE[i][1], nine[i] / 2));
                }
                JsonObject factor = integral(NINE[i].substring(0, 2), 0);
                factor.remove("value");
                factor.addProperty("score", nine[i]);
                factor.addProperty("havenot", "0-29");
                factor.addProperty("near", "30-39");
                factor.addProperty("already", "40-100");
                conclusions.add(factor);
            }
            record.add("riskAssessment", risks);
            JsonObject factors = new JsonObject();
            factors.add("conclusion", conclusions);
            factors.add("nature", new JsonArray());
            record.add("factorIntegral", factors);
        }
        JsonObject sex = new JsonObject();
        boolean male = "男".equals(text(exam, "u_sex"));
        sex.addProperty("featureOne", male ? "男性以气为本，易耗气伤阳" : "女性以血为本，易气血不足");
        sex.addProperty("featureTwo", male ? "注意节制烟酒，避免过劳" : "注意经期调护，避免受寒");
        sex.addProperty("conclusion", (male ? "男性" : "女性") + NINE[main] + "，" + advice[0]);
        record.add("sexCharacter", sex);
        Calendar submit = Calendar.getInstance();
        submit.setTimeInMillis(exam.get("submitTime").getAsLong());
        String season = "冬春春夏夏夏秋秋秋冬冬冬".substring(submit.get(Calendar.MONTH), submit.get(Calendar.MONTH) + 1) + "季";
        JsonObject area = new JsonObject();
        area.addProperty("area", "所在地区：" + text(exam, "u_province") + text(exam, "u_city") + text(exam, "u_area"));
        area.addProperty("season", "体检季节：" + season);
        area.addProperty("conclusion", season + "宜顺应时令，" + advice[4]);
        record.add("regionalClimate", area);
        JsonObject program = new JsonObject();
        String[] keys = {"medicinalTea", "tea", "medicinedDiet", "music", "motion"};
        for (int i = 0; i < keys.length; i++) {
            program.addProperty(keys[i], advice[i + 2]);
        }
        record.add("interventionProgram", program);
        JsonObject fiveSix = new JsonObject();
        JsonArray fiveSixConclusion = new JsonArray();
        fiveSix.add("thisYear", fiveSix("thisYeardate", new SimpleDateFormat("yyyy-MM-dd").format(submit.getTime()),
                submit.get(Calendar.YEAR), fiveSixConclusion));
        fiveSix.add("birthYear", fiveSix("birthday", birthday.isEmpty() ? String.valueOf(birthYear) : birthday, birthYear,
                fiveSixConclusion));
        fiveSix.add("conclusion", fiveSixConclusion);
        record.add("fiveElementsAndSixPathogens", fiveSix);
        record.addProperty("summary", "本次体检" + NINE[main] + "，健康状态：" + healthStatus(exam) + "。" + advice[4] + "，" + advice[6] + "。");
        JsonObject state = new JsonObject();
        JsonObject user = server.users.get(exam.get("memberId").getAsString());
        state.addProperty("stature", user.has("height") ? user.get("height").getAsString() : "0");
        state.addProperty("weight", user.has("weight") ? user.get("weight").getAsString() : "0");
        copy(exam, "wangzhen", "faceImgs", state, "faceImage");
        copy(exam, "shezhen", "tongueImg", state, "tongueImage");
        copy(exam, "wengzhen", "voice", state, "soundRecordingFile");
        copy(exam, "wengzhen", "waveImg", state, "soundRecordingWaveFile");
        copy(exam, "wengzhen", "db", state, "maxVoice");
        copy(exam, "wengzhen", "averageDb", state, "averageVoice");
        copy(exam, "maizhen", "heartRate", state, "heartRate");
        record.add("stateAcquisition", state);
        JsonObject data = new JsonObject();
        data.addProperty("status", 200);
        data.add("recordset", record);
        report.add("resultData", data);
        return report;
    }

    /** The data report: the stored face, tongue, voice, pulse and nine scores with the constitution's guide. */
    private JsonObject simple(JsonObject exam) {
        JsonObject reply = new JsonObject();
        String id = exam.get("reportId").getAsString();
        if (exam.has("wangzhen")) {
            JsonObject wangzhen = exam.getAsJsonObject("wangzhen").deepCopy();
            wangzhen.addProperty("id", id);
            // the face over the picture's middle (its brightness the lustre), the lips over its lower middle; the codes
            // index the app's option lists
            BufferedImage picture = picture(wangzhen.get("faceImgs"));
            if (picture != null) {
                float[] face = mean(picture, 0.35f), lips = mean(picture, 0.7f);
                float light = (face[0] + face[1] + face[2]) / 3;
                int lustre = light >= 150 ? 0 : light >= 90 ? 1 : 2;
                wangzhen.addProperty("faceColor", new int[]{1, 11, 2, 5, 7, 13}[kind(face)]);
                wangzhen.addProperty("faceLight", lustre);
                wangzhen.addProperty("lipColor", new int[]{1, 1, 0, 3, 0, 2}[kind(lips)]);
                wangzhen.addProperty("wangzhenConclusion", "面色" + KINDS[kind(face)] + "，" + LUSTRES[lustre] + "，唇色"
                        + KINDS[kind(lips)] + "：" + MEANINGS[kind(face)]);
            }
            reply.add("wangzhen", wangzhen);
        }
        if (exam.has("shezhen")) {
            JsonObject shezhen = exam.getAsJsonObject("shezhen").deepCopy();
            shezhen.addProperty("id", id);
            // the coating over the picture's middle, the tongue's own colour over its lower middle (the tip)
            BufferedImage picture = picture(shezhen.get("tongueImg"));
            if (picture != null) {
                float[] coat = mean(picture, 0.35f), tongue = mean(picture, 0.7f);
                int coating = new int[]{0, 0, 0, 3, 2, 3}[kind(coat)];
                shezhen.addProperty("togueColor", new int[]{0, 2, 1, 5, 0, 6}[kind(tongue)]);
                shezhen.addProperty("taiColor", coating);
                shezhen.addProperty("shezhenConclusion", "舌色" + KINDS[kind(tongue)] + "，" + COATINGS[coating] + "："
                        + MEANINGS[kind(tongue)]);
            }
            reply.add("shezhen", shezhen);
        }
        if (exam.has("wengzhen")) {
            JsonObject voice = exam.getAsJsonObject("wengzhen");
            JsonObject wenzhen = new JsonObject();
            wenzhen.addProperty("id", id);
            wenzhen.add("voice", voice.get("voice"));
            wenzhen.add("decibelImg", voice.get("waveImg"));
            wenzhen.add("waveImg", voice.get("waveImg"));
            wenzhen.add("db", voice.get("db"));
            wenzhen.add("hz", voice.get("hz"));
            wenzhen.add("averageDb", voice.get("averageDb"));
            double db = number(voice.get("db").getAsString());
            wenzhen.addProperty("wenzhenConclusion", db >= 60 ? "声音洪亮" : db > 0 ? "声音低弱" : "未采集到有效声音");
            reply.add("wenzhen", wenzhen);
        }
        if (exam.has("maizhen")) {
            String rate = exam.getAsJsonObject("maizhen").get("heartRate").getAsString();
            JsonObject maizhen = new JsonObject();
            maizhen.addProperty("id", id);
            maizhen.addProperty("leftPulseImage", "");
            maizhen.addProperty("rightPulseImage", "");
            maizhen.addProperty("leftPulseRatio", rate);
            maizhen.addProperty("rightPulseRatio", rate);
            maizhen.addProperty("heartRate", rate);
            reply.add("maizhen", maizhen);
        }
        int[] nine = nine(exam);
        if (nine != null) {
            int main = mainType(nine);
            JsonObject guide = new JsonObject();
            guide.addProperty("name", NINE[main]);
            guide.add("characteristic", pairs("体质特征", ADVICE[main][0], "易患疾病", ADVICE[main][1]));
            guide.add("guide", pairs("饮食", ADVICE[main][4], "运动", ADVICE[main][6]));
            JsonArray types = new JsonArray();
            types.add(guide);
            JsonObject nineReport = new JsonObject();
            nineReport.add("score", exam.getAsJsonArray("nine").deepCopy());
            nineReport.add("type", types);
            reply.add("nine", nineReport);
        }
        return reply;
    }

    /** A stored picture, or null when the file is no picture. */
    private BufferedImage picture(JsonElement path) {
        try {
            return ImageIO.read(new ByteArrayInputStream(server.files.get(path.getAsString())));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The mean red, green and blue (0-255) of a picture over a box of its middle 40 % in width and 25 % in height
     * from top (a share of its height).
     */
    private static float[] mean(BufferedImage image, float top) {
        float[] rgb = new float[3];
        int n = 0;
        for (int y = (int) (top * image.getHeight()); y < Math.ceil((top + 0.25f) * image.getHeight()); y++) {
            for (int x = (int) (0.3f * image.getWidth()); x < Math.ceil(0.7f * image.getWidth()); x++, n++) {
                int c = image.getRGB(x, y);
                rgb[0] += c >> 16 & 255;
                rgb[1] += c >> 8 & 255;
                rgb[2] += c & 255;
            }
        }
        for (int i = 0; i < 3; i++) {
            rgb[i] /= n;
        }
        return rgb;
    }

    /**
     * The look rule, on a mean colour and its brightness (the mean of red, green and blue): 偏暗 (5) under 60;
     * 偏青紫 (3) where blue passes red; 偏白 (2) where red is under 40 over blue at a brightness of 150 or more;
     * 偏黄 (4) where green is over 40 above blue and red under 50 above green; 偏红 (1) where red is over 90 above
     * green; else 正常 (0).
     */
    private static int kind(float[] rgb) {
        float light = (rgb[0] + rgb[1] + rgb[2]) / 3;
        return light < 60 ? 5 : rgb[2] > rgb[0] ? 3 : rgb[0] - rgb[2] < 40 && light >= 150 ? 2
                : rgb[1] - rgb[2] > 40 && rgb[0] - rgb[1] < 50 ? 4 : rgb[0] - rgb[1] > 90 ? 1 : 0;
    }

    /** 年运 from the year's stem, 司天 and 在泉 from its branch, and the first host and guest phases and qi. */
    private static JsonObject fiveSix(String dateKey, String date, int year, JsonArray conclusion) {
        int stem = ((year - 4) % 10 + 10) % 10;
        int qi = BRANCH_QI[((year - 4) % 12 + 12) % 12];
        String element = ELEMENTS[stem % 5];
        JsonObject o = new JsonObject();
        o.addProperty(dateKey, date);
        o.addProperty("yearLucky", element + "运" + (stem % 2 == 0 ? "太过" : "不及"));
        o.addProperty("celestialManagerQi", SIX_QI[qi]);
        o.addProperty("qiInTheEarth", SIX_QI[(qi + 3) % 6]);
        o.addProperty("hostEvolutivePhase", "初运木");
        o.addProperty("guestEvolutivePhase", "初运" + element);
        o.addProperty("hostClimaticQi", "初之气" + SIX_QI[0]);
        o.addProperty("guestClimaticQi", "初之气" + SIX_QI[(qi + 4) % 6]);
        conclusion.add(STEMS.charAt(stem) + "" + BRANCHES.charAt(((year - 4) % 12 + 12) % 12) + "年（" + year + "）："
                + element + "运" + (stem % 2 == 0 ? "太过" : "不及") + "，" + SIX_QI[qi] + "司天");
        return o;
    }

    private static JsonObject physique(String conclusion, JsonArray integral) {
        JsonObject o = new JsonObject();
        o.addProperty("conclusion", conclusion);
        o.add("integral", integral.deepCopy());
        return o;
    }

    private static JsonObject integral(String name, int value) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("value", value);
        return o;
    }

    private static JsonArray pairs(String... nameContent) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < nameContent.length; i += 2) {
            JsonObject o = new JsonObject();
            o.addProperty("name", nameContent[i]);
            o.addProperty("content", nameContent[i + 1]);
            list.add(o);
        }
        return list;
    }

    private static void copy(JsonObject exam, String step, String key, JsonObject into, String as) {
        if (exam.has(step) && exam.getAsJsonObject(step).has(key)) {
            into.add(as, exam.getAsJsonObject(step).get(key));
        }
    }

    private static String text(JsonObject exam, String key) {
        return exam.has(key) && !exam.get(key).isJsonNull() ? exam.get(key).getAsString() : "";
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
