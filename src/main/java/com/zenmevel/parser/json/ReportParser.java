/*
 * Turns JSON text about health reports into Report and ReportPC model objects. parseList and
 * parseListNew build lightweight Report summaries for a list screen. parseList takes a bare array,
 * and parseListNew takes an object whose "result" holds the array. parseDetial unwraps "result"
 * and passes its text to parseDetialCommon, which reads the top-level fields and then decodes the
 * payload through CodeJsonYueRenParser into a recordset with many optional sections. parseDetialPC
 * combines member, report, diagnosis, personality and review sections, reuses parseDetialCommon
 * for the report part and maps numeric option indexes through string arrays on
 * ReportDetailPCLookActivity. The class has no fields, and parseDetialData reads a looser
 * diagnosis payload plus nine-constitution scores and guidance.
 */
package com.zenmevel.parser.json;

import android.text.TextUtils;

import com.zenmevel.activity.ReportDetailPCLookActivity;
import com.zenmevel.model.AreaFeature;
import com.zenmevel.model.CodeYuerenJson;
import com.zenmevel.model.FiveSix;
import com.zenmevel.model.Integral;
import com.zenmevel.model.Maizhen;
import com.zenmevel.model.Personality;
import com.zenmevel.model.Physique;
import com.zenmevel.model.Program;
import com.zenmevel.model.Report;
import com.zenmevel.model.ReportPC;
import com.zenmevel.model.SexFeature;
import com.zenmevel.model.Shezhen;
import com.zenmevel.model.StateData;
import com.zenmevel.model.User;
import com.zenmevel.model.Wangzhen;
import com.zenmevel.model.Wenzhen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报告解析类
 * 
 */
public class ReportParser {
	/**
	 * Key of the nested report section that parseDetialPC hands to parseDetialCommon.
	 */
	public static final String REPORT = "report";

	/**
	 * CamelCase keys read by parseList; the snake_case group below names the same report fields
	 * for parseDetialCommon.
	 */
	public static final String IS_CREATE_LIST = "isCreate";
	public static final String REPORT_TIME_LIST = "reportCreateTime";
	public static final String TEST_TIME_LIST = "reportSubmitTime";
	public static final String REPORT_NAME_LIST = "reportTitle";
	public static final String REPORT_DATA_LIST = "resultData";
	public static final String ID_LIST = "id";

	public static final String IS_CREATE = "is_create";
	public static final String REPORT_TIME = "report_create_time";
	public static final String TEST_TIME = "report_submit_time";
	public static final String REPORT_NAME = "report_title";
	/**
	 * The payload may arrive under either REPORT_DATA or REPORT_DATA2; parseDetialCommon accepts
	 * both.
	 */
	public static final String REPORT_DATA = "resultData";
	public static final String REPORT_DATA2 = "result_data";
	public static final String ID = "id";
	/**
	 * Keys inside the physique section; each of its three sub-objects holds a conclusion string
	 * and an integral array of name/value pairs.
	 */
	public static final String PHYSIQUE = "physiqueIdentification";
	public static final String PHYSIQUE_NINE = "nineElementsConstitution";
	public static final String PHYSIQUE_YINYANG = "Yin_YangConstitution";
	public static final String PHYSIQUE_FIVE = "fiveElementsConstitution";
	public static final String PHYSIQUE_CONCLUSION = "conclusion";
	public static final String PHYSIQUE_INTEGRAL = "integral";
	public static final String NAME = "name";
	public static final String VALUE = "value";
	/**
	 * Keys of the regional climate section, each copied as a string into AreaFeature.
	 */
	public static final String REGIONAL = "regionalClimate";
	public static final String AREA = "area";
	public static final String CLIMATIC = "climatic";
	public static final String DIET = "diet";
	public static final String SEASON = "season";
	public static final String SOLARTERM = "solarterm";
	public static final String ENVIRONMENT = "environment";
	/**
	 * CONCLUSION_AREA, FEATURE_CONCLUSION, FIVE_SIX_CONCLUSION and CONCLUSION all hold
	 * "conclusion", so changing one key's text does not change the others.
	 */
	public static final String CONCLUSION_AREA = "conclusion";
	public static final String RISK_EVALUATE = "riskAssessment";
	public static final String AGE_CHARACHERISTICS = "ageCharacteristics";

	/**
	 * Keys of the factor section; its conclusion and nature arrays share one item shape: name,
	 * score, havenot, near, already.
	 */
	public static final String FACTOR_INTERGRAL = "factorIntegral";
	public static final String FEATURE_CONCLUSION = "conclusion";
	public static final String SCORE = "score";
	public static final String HAVE_NOT = "havenot";
	public static final String NEAR = "near";
	public static final String ALREADY = "already";
	public static final String NATURE = "nature";

	public static final String SEX_CHARACTER = "sexCharacter";
	public static final String FEATURE_ONE = "featureOne";
	public static final String FEATURE_TWO = "featureTwo";
	public static final String PROGRAM = "interventionProgram";
	public static final String MEDICINAL_TEA = "medicinalTea";
	public static final String TEA = "tea";
	public static final String MEDICINAL_DIET = "medicinedDiet";
	public static final String MUSIC = "music";
	public static final String MOTION = "motion";
	/**
	 * Keys of the five-elements section; thisYear and birthYear objects share the eight fields
	 * below and differ only in their date key.
	 */
	public static final String FIVE_SIX = "fiveElementsAndSixPathogens";
	public static final String FIVE_SIX_LUCKY = "yearLucky";
	public static final String FIVE_SIX01 = "celestialManagerQi";
	public static final String FIVE_SIX02 = "qiInTheEarth";
	public static final String FIVE_SIX03 = "hostEvolutivePhase";
	public static final String FIVE_SIX04 = "guestEvolutivePhase";
	public static final String FIVE_SIX05 = "hostClimaticQi";
	public static final String FIVE_SIX06 = "guestClimaticQi";
	public static final String FIVE_SIX_BIRTH_YEAR = "birthYear";
	public static final String FIVE_SIX_BIRTH = "birthday";
	public static final String FIVE_SIX_NOW_YEAR = "thisYear";
	public static final String FIVE_SIX_NOW = "thisYeardate";
	public static final String FIVE_SIX_CONCLUSION = "conclusion";
	public static final String CONCLUSION = "conclusion";
	public static final String SUMMARY = "summary";
	// 大数据
	public static final String STATE_ACQUISITION = "stateAcquisition";
	public static final String FACE_IMAGE = "faceImage";
	public static final String TONGUE_IMAGE = "tongueImage";
	public static final String SOUND_RECORD_FILE = "soundRecordingFile";
	public static final String SOUND_RECORD_WAVE_FILE = "soundRecordingWaveFile";
	public static final String LEFT_PULSE_IMAGE = "leftPulseImage";
	public static final String RIGHT_PULSE_IMAGE = "rightPulseImage";
	public static final String LEFT_PULSE_RATIO = "leftPulseRatio";
	public static final String RIGHT_PULSE_RATIO = "rightPulseRatio";
	public static final String STATURE = "stature";
	public static final String WEIGHT = "weight";
	public static final String MAX_VOICE = "maxVoice";
	public static final String AVERAGE_VOICE = "averageVoice";
	public static final String HEART_RATE = "heartRate";
	public static final String HEART = "heart";
	public static final String DIASTOLE = "diastole";
	public static final String SHRINK = "shrink";

	/**
	 * Expects a top-level JSON array of objects and returns one Report per element in array order,
	 * so an empty array gives an empty list. Times are read as longs and isCreate as an int; a
	 * value of the wrong type makes getLong or getInt throw JSONException, which aborts the whole
	 * list.
	 */
	public ArrayList<Report> parseList(String json) throws JSONException {

		ArrayList<Report> reports = new ArrayList<Report>();
		JSONArray jsonArray = new JSONArray(json);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
			Report report = new Report();
			// The id is checked only for presence, unlike the other keys, which also skip explicit
			// nulls.
			if (jsonObject.has(ID_LIST)) {
				report.setId(jsonObject.getString(ID_LIST));
			}
			if (jsonObject.has(REPORT_TIME_LIST)
					&& !jsonObject.isNull(REPORT_TIME_LIST)) {
				report.setReport_time(jsonObject.getLong(REPORT_TIME_LIST));
			}
			if (jsonObject.has(TEST_TIME_LIST)
					&& !jsonObject.isNull(TEST_TIME_LIST)) {
				report.setTest_time(jsonObject.getLong(TEST_TIME_LIST));
			}
			if (jsonObject.has(REPORT_NAME_LIST)
					&& !jsonObject.isNull(REPORT_NAME_LIST)) {
				report.setReport_name(jsonObject.getString(REPORT_NAME_LIST));
			}
			if (jsonObject.has(IS_CREATE_LIST)
					&& !jsonObject.isNull(IS_CREATE_LIST)) {
				report.setIsCreate(jsonObject.getInt(IS_CREATE_LIST));
			}
			if (jsonObject.has("userid") && !jsonObject.isNull("userid")) {
				report.setUserid(jsonObject.getString("userid"));
			}

			// A report is added even when none of its keys matched, so the list length matches the
			// array length.
			reports.add(report);
		}
		return reports;

	}

	/*
	 * 报告详情解析
	 */
	public Report parseDetial(String json) throws JSONException {
		// Yields an empty Report, not null, when the input is null, blank or has no non-null
		// result key. Callers can therefore rely on a non-null return.
		Report r = new Report();
		if (json != null && !TextUtils.isEmpty(json.trim())) {
			JSONObject jsonObject = new JSONObject(json);
			String jsonItem = null;
			if (jsonObject.has("result") && !jsonObject.isNull("result")) {
				// getString coerces a nested object to its JSON text, which parseDetialCommon
				// parses again.
				jsonItem = jsonObject.getString("result");
			}
			if (jsonItem != null) {
				r = parseDetialCommon(jsonItem);
			}
		}
		return r;
	}

	/**
	 * Reads the top-level report fields, then decodes the payload and fills Report from the
	 * recordset section by section. Any section that is absent leaves its Report fields untouched.
	 * A JSONException from a required inner key, such as an integral item without name or value,
	 * stops the whole parse.
	 */
	public Report parseDetialCommon(String json) throws JSONException {
		Report r = new Report();
		if (json != null && !TextUtils.isEmpty(json.trim())) {
			JSONObject jsonObject = new JSONObject(json);
			// 报告数据总的
			// 报告id
			if (jsonObject.has(ID) && !jsonObject.isNull(ID)) {
				r.setId(jsonObject.getString(ID));
			}

			// 生成报告时间
			if (jsonObject.has(REPORT_TIME)
					&& !jsonObject.isNull(REPORT_TIME)) {
				r.setReport_time(jsonObject.getLong(REPORT_TIME));
			}
			// 测试时间
			if (jsonObject.has(TEST_TIME) && !jsonObject.isNull(TEST_TIME)) {
				r.setTest_time(jsonObject.getLong(TEST_TIME));
			}
			// 报告名
			if (jsonObject.has(REPORT_NAME)
					&& !jsonObject.isNull(REPORT_NAME)) {
				r.setReport_name(jsonObject.getString(REPORT_NAME));
			}
			// 是否生成
			if (jsonObject.has(IS_CREATE) && !jsonObject.isNull(IS_CREATE)) {
				r.setIsCreate(jsonObject.getInt(IS_CREATE));
			}
			// Either payload key is enough to enter this block.
			if ((jsonObject.has(REPORT_DATA) && !jsonObject.isNull(REPORT_DATA))
					|| (jsonObject.has(REPORT_DATA2) && !jsonObject
							.isNull(REPORT_DATA2))) {
				CodeJsonYueRenParser parser = new CodeJsonYueRenParser();
				// The choice checks only presence, so when both keys exist the resultData value is
				// the one decoded.
				CodeYuerenJson codeJson = parser
						.parse(jsonObject.has(REPORT_DATA) ? jsonObject
								.getString(REPORT_DATA) : jsonObject
								.getString(REPORT_DATA2));

				// The decoded recordset is itself JSON text; every section below is read from this
				// object, not from the outer report.
				JSONObject jsonobj = new JSONObject(codeJson.getRecordset());
				// 体质
				if (jsonobj.has(PHYSIQUE) && !jsonobj.isNull(PHYSIQUE)) {
					JSONObject jsonobjPys = jsonobj.getJSONObject(PHYSIQUE);

					// Keys are "nine", "yinyang" and "five", one per sub-object present. A
					// sub-object with neither conclusion nor integral adds no entry, and a
					// physique section with no sub-objects still sets an empty map.
					Map<String, Physique> map = new HashMap<String, Physique>();
					if (jsonobjPys.has(PHYSIQUE_NINE)
							&& !jsonobjPys.isNull(PHYSIQUE_NINE)) {
						Physique p = new Physique();
						JSONObject jsonobjNine = jsonobjPys
								.getJSONObject(PHYSIQUE_NINE);
						if (jsonobjNine.has(PHYSIQUE_CONCLUSION)
								&& !jsonobjNine.isNull(PHYSIQUE_CONCLUSION)) {
							p.setConclusion(jsonobjNine
									.getString(PHYSIQUE_CONCLUSION));
							// The same Physique is put again after the integral list is attached,
							// so the map keeps one entry for "nine".
							map.put("nine", p);
						}
						Integral integral;
						List<Integral> m = null;
						if (jsonobjNine.has(PHYSIQUE_INTEGRAL)
								&& !jsonobjNine.isNull(PHYSIQUE_INTEGRAL)) {
							m = new ArrayList<Integral>();
							JSONArray jsonArray = jsonobjNine
									.getJSONArray(PHYSIQUE_INTEGRAL);
							// Each item must have both name and value; getInt throws if value is
							// missing or not numeric. For example, {"name":"A","value":60} becomes
							// Integral("A", 60).
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject jsonobjFull = jsonArray
										.getJSONObject(j);
								String mName = jsonobjFull.getString(NAME);
								int mIntgeral = jsonobjFull.getInt(VALUE);
								integral = new Integral(mName, mIntgeral);
								m.add(integral);
							}
							p.setIntegrals(m);
							map.put("nine", p);
						}

					}
					// Same pattern as the nine block, stored under "yinyang".
					if (jsonobjPys.has(PHYSIQUE_YINYANG)
							&& !jsonobjPys.isNull(PHYSIQUE_YINYANG)) {
						Physique pY = new Physique();
						JSONObject jsonobjYinyang = jsonobjPys
								.getJSONObject(PHYSIQUE_YINYANG);
						if (jsonobjYinyang.has(PHYSIQUE_CONCLUSION)
								&& !jsonobjYinyang.isNull(PHYSIQUE_CONCLUSION)) {
							pY.setConclusion(jsonobjYinyang
									.getString(PHYSIQUE_CONCLUSION));
							map.put("yinyang", pY);
						}
						Integral integralY;
						List<Integral> mY = null;
						if (jsonobjYinyang.has(PHYSIQUE_INTEGRAL)
								&& !jsonobjYinyang.isNull(PHYSIQUE_INTEGRAL)) {
							mY = new ArrayList<Integral>();
							JSONArray jsonArrayY = jsonobjYinyang
									.getJSONArray(PHYSIQUE_INTEGRAL);
							for (int j = 0; j < jsonArrayY.length(); j++) {
								JSONObject jsonobjFullY = jsonArrayY
										.getJSONObject(j);
								String mName = jsonobjFullY.getString(NAME);
								int mIntgeral = jsonobjFullY.getInt(VALUE);
								integralY = new Integral(mName, mIntgeral);
								mY.add(integralY);
							}
							pY.setIntegrals(mY);
							map.put("yinyang", pY);
						}

					}
					// Same pattern again, stored under "five".
					if (jsonobjPys.has(PHYSIQUE_FIVE)
							&& !jsonobjPys.isNull(PHYSIQUE_FIVE)) {
						Physique pF = new Physique();
						JSONObject jsonobjFive = jsonobjPys
								.getJSONObject(PHYSIQUE_FIVE);
						if (jsonobjFive.has(PHYSIQUE_CONCLUSION)
								&& !jsonobjFive.isNull(PHYSIQUE_CONCLUSION)) {
							pF.setConclusion(jsonobjFive
									.getString(PHYSIQUE_CONCLUSION));
							map.put("five", pF);
						}
						Integral integralF;
						List<Integral> mF = null;
						if (jsonobjFive.has(PHYSIQUE_INTEGRAL)
								&& !jsonobjFive.isNull(PHYSIQUE_INTEGRAL)) {
							mF = new ArrayList<Integral>();
							JSONArray jsonArrayF = jsonobjFive
									.getJSONArray(PHYSIQUE_INTEGRAL);
							for (int j = 0; j < jsonArrayF.length(); j++) {
								JSONObject jsonobjFullF = jsonArrayF
										.getJSONObject(j);
								String mName = jsonobjFullF.getString(NAME);
								int mIntgeral = jsonobjFullF.getInt(VALUE);
								integralF = new Integral(mName, mIntgeral);
								mF.add(integralF);
							}
							pF.setIntegrals(mF);
							map.put("five", pF);
						}

					}
					r.setPhysiqueIdentify(map);
				}

				if (jsonobj.has(REGIONAL) && !jsonobj.isNull(REGIONAL)) {
					JSONObject jsonobjregional = jsonobj
							.getJSONObject(REGIONAL);
					// The AreaFeature is set whenever the section exists, even if none of its keys
					// are present.
					AreaFeature ap = new AreaFeature();
					if (jsonobjregional.has(AREA)
							&& !jsonobjregional.isNull(AREA)) {
						ap.setArea(jsonobjregional.getString(AREA));
					}
					if (jsonobjregional.has(CLIMATIC)
							&& !jsonobjregional.isNull(CLIMATIC)) {
						ap.setClimatic(jsonobjregional.getString(CLIMATIC));
					}
					if (jsonobjregional.has(DIET)
							&& !jsonobjregional.isNull(DIET)) {
						ap.setDiet(jsonobjregional.getString(DIET));
					}
					if (jsonobjregional.has(SEASON)
							&& !jsonobjregional.isNull(SEASON)) {
						ap.setSeason(jsonobjregional.getString(SEASON));
					}
					if (jsonobjregional.has(SOLARTERM)
							&& !jsonobjregional.isNull(SOLARTERM)) {
						ap.setSolarterm(jsonobjregional.getString(SOLARTERM));
					}
					if (jsonobjregional.has(ENVIRONMENT)
							&& !jsonobjregional.isNull(ENVIRONMENT)) {
						ap.setEnvironment(jsonobjregional
								.getString(ENVIRONMENT));
					}
					if (jsonobjregional.has(CONCLUSION_AREA)
							&& !jsonobjregional.isNull(CONCLUSION_AREA)) {
						ap.setConclusion(jsonobjregional
								.getString(CONCLUSION_AREA));
					}

					r.setAreaFeature(ap);
				}

				// Each risk item needs a name and an integer value and is appended through
				// addRiskEvaluate in array order.
				if (jsonobj.has(RISK_EVALUATE)
						&& !jsonobj.isNull(RISK_EVALUATE)) {
					JSONArray jsonarrayevalute = jsonobj
							.getJSONArray(RISK_EVALUATE);
					for (int i = 0; i < jsonarrayevalute.length(); i++) {
						JSONObject jsonobjEvalu = jsonarrayevalute
								.getJSONObject(i);
						String riskName = jsonobjEvalu.getString(NAME);
						int riskNmber = jsonobjEvalu.getInt(VALUE);
						StateData sData = new StateData(riskName, riskNmber);
						r.addRiskEvaluate(sData);
					}
				}
				if (jsonobj.has(AGE_CHARACHERISTICS)
						&& !jsonobj.isNull(AGE_CHARACHERISTICS)) {
					JSONArray jsonArrayCharach = jsonobj
							.getJSONArray(AGE_CHARACHERISTICS);
					// Only the first entry of the array is kept; an empty array leaves the age
					// characteristics unset.
					if (jsonArrayCharach.length() != 0) {
						r.setAgeCharacteristics(jsonArrayCharach.getString(0));
					}

				}
				if (jsonobj.has(FACTOR_INTERGRAL)
						&& !jsonobj.isNull(FACTOR_INTERGRAL)) {
					JSONObject jsonFactor = jsonobj
							.getJSONObject(FACTOR_INTERGRAL);

					if (jsonFactor.has(FEATURE_CONCLUSION)
							&& !jsonFactor.isNull(FEATURE_CONCLUSION)) {
						JSONArray jsoncArray = jsonFactor
								.getJSONArray(FEATURE_CONCLUSION);

						// Items with a missing, null or whitespace-only name are skipped, so
						// {"name":" ","score":5} adds nothing. A missing score stays 0 and the
						// three text fields stay null.
						for (int i = 0; i < jsoncArray.length(); i++) {
							JSONObject con = jsoncArray.optJSONObject(i);
							String stateName = null;
							int fscore = 0;
							String unlike = null;
							String like = null;
							String full = null;
							if (con.has(NAME) && !con.isNull(NAME)) {
								stateName = con.getString(NAME);
							}
							if (con.has(SCORE) && !con.isNull(SCORE)) {
								fscore = con.getInt(SCORE);
							}
							if (con.has(HAVE_NOT) && !con.isNull(HAVE_NOT)) {
								unlike = con.getString(HAVE_NOT);
							}
							if (con.has(NEAR) && !con.isNull(NEAR)) {
								like = con.getString(NEAR);
							}
							if (con.has(ALREADY) && !con.isNull(ALREADY)) {
								full = con.getString(ALREADY);
							}
							if (stateName != null
									&& !TextUtils.isEmpty(stateName.trim())) {
								StateData stateData = new StateData(stateName,
										fscore, unlike, like, full);
								r.addStateConclusions(stateData);
							}

						}
					}
					if (jsonFactor.has(NATURE) && !jsonFactor.isNull(NATURE)) {
						JSONArray NaturecArray = jsonFactor
								.getJSONArray(NATURE);

						// Same item rules as the conclusion array, but results go to
						// addStateNatures.
						for (int i = 0; i < NaturecArray.length(); i++) {
							JSONObject con = NaturecArray.optJSONObject(i);
							String stateName = null;
							int fscore = 0;
							String unlike = null;
							String like = null;
							String full = null;
							if (con.has(NAME) && !con.isNull(NAME)) {
								stateName = con.getString(NAME);
							}
							if (con.has(SCORE) && !con.isNull(SCORE)) {
								fscore = con.getInt(SCORE);
							}
							if (con.has(HAVE_NOT) && !con.isNull(HAVE_NOT)) {
								unlike = con.getString(HAVE_NOT);
							}
							if (con.has(NEAR) && !con.isNull(NEAR)) {
								like = con.getString(NEAR);
							}
							if (con.has(ALREADY) && !con.isNull(ALREADY)) {
								full = con.getString(ALREADY);
							}
							if (stateName != null
									&& !TextUtils.isEmpty(stateName.trim())) {
								StateData stateData = new StateData(stateName,
										fscore, unlike, like, full);
								r.addStateNatures(stateData);
							}

						}
					}

				}

				if (jsonobj.has(SEX_CHARACTER)
						&& !jsonobj.isNull(SEX_CHARACTER)) {
					JSONObject jsonobjSex = jsonobj
							.getJSONObject(SEX_CHARACTER);
					// Set whenever the section exists; absent feature or conclusion keys stay
					// unset.
					SexFeature sf = new SexFeature();
					if (jsonobjSex.has(FEATURE_ONE)
							&& !jsonobjSex.isNull(FEATURE_ONE)) {
						sf.setFeatureOne(jsonobjSex.getString(FEATURE_ONE));
					}
					if (jsonobjSex.has(FEATURE_TWO)
							&& !jsonobjSex.isNull(FEATURE_TWO)) {
						sf.setFeatureTwo(jsonobjSex.getString(FEATURE_TWO));
					}
					if (jsonobjSex.has(CONCLUSION)
							&& !jsonobjSex.isNull(CONCLUSION)) {
						sf.setConclusion(jsonobjSex.getString(CONCLUSION));
					}
					r.setSexFeature(sf);

				}

				if (jsonobj.has(PROGRAM) && !jsonobj.isNull(PROGRAM)) {
					JSONObject jsonobjProgram = jsonobj.getJSONObject(PROGRAM);
					// Each of the five program entries is copied as text only when present and
					// non-null.
					Program p = new Program();
					if (jsonobjProgram.has(MEDICINAL_TEA)
							&& !jsonobjProgram.isNull(MEDICINAL_TEA)) {
						p.setMedicinalTea(jsonobjProgram
								.getString(MEDICINAL_TEA));
					}
					if (jsonobjProgram.has(TEA) && !jsonobjProgram.isNull(TEA)) {
						p.setTea(jsonobjProgram.getString(TEA));
					}
					if (jsonobjProgram.has(MEDICINAL_DIET)
							&& !jsonobjProgram.isNull(MEDICINAL_DIET)) {
						p.setMedicinedDiet(jsonobjProgram
								.getString(MEDICINAL_DIET));
					}
					if (jsonobjProgram.has(MUSIC)
							&& !jsonobjProgram.isNull(MUSIC)) {
						p.setMusic(jsonobjProgram.getString(MUSIC));
					}
					if (jsonobjProgram.has(MOTION)
							&& !jsonobjProgram.isNull(MOTION)) {
						p.setMotion(jsonobjProgram.getString(MOTION));
					}
					r.setProgram(p);

				}

				if (jsonobj.has(FIVE_SIX) && !jsonobj.isNull(FIVE_SIX)) {
					JSONObject jsonobjFiveSix = jsonobj.getJSONObject(FIVE_SIX);
					if (jsonobjFiveSix.has(CONCLUSION)
							&& !jsonobjFiveSix.isNull(CONCLUSION)) {
						JSONArray jsonArray = jsonobjFiveSix
								.getJSONArray(CONCLUSION);
						// The conclusion strings are copied in array order; an empty array leaves
						// the five-six conclusion unset.
						if (jsonArray != null && jsonArray.length() != 0) {
							String[] fiveSix = new String[jsonArray.length()];
							for (int i = 0; i < jsonArray.length(); i++) {
								fiveSix[i] = jsonArray.getString(i);
							}
							r.setConclusionFiveSix(fiveSix);

						}
					}
					// An empty FiveSix is stored even when thisYear is absent, so getNowFiveSix is
					// non-null after this section is read. Inside thisYear all eight keys are
					// required; a missing one throws.
					FiveSix five = new FiveSix();
					// FiveSix
					if (jsonobjFiveSix.has(FIVE_SIX_NOW_YEAR)
							&& !jsonobjFiveSix.isNull(FIVE_SIX_NOW_YEAR)) {
						JSONObject jsonobjNozYear = jsonobjFiveSix
								.getJSONObject(FIVE_SIX_NOW_YEAR);
						five.setDate(jsonobjNozYear.getString(FIVE_SIX_NOW));
						five.setYearLucky(jsonobjNozYear
								.getString(FIVE_SIX_LUCKY));
						five.setCelestialManagerQi(jsonobjNozYear
								.getString(FIVE_SIX01));
						five.setQiInTheEarth(jsonobjNozYear
								.getString(FIVE_SIX02));
						five.setHostEvolutivePhase(jsonobjNozYear
								.getString(FIVE_SIX03));
						five.setGuestEvolutivePhase(jsonobjNozYear
								.getString(FIVE_SIX04));
						five.setHostClimaticQi(jsonobjNozYear
								.getString(FIVE_SIX05));
						five.setGuestClimaticQi(jsonobjNozYear
								.getString(FIVE_SIX06));

					}
					r.setNowFiveSix(five);
					// Mirrors the current-year block, except that the date comes from the birthday
					// key.
					FiveSix fiveBirth = new FiveSix();
					// FiveSix
					if (jsonobjFiveSix.has(FIVE_SIX_BIRTH_YEAR)
							&& !jsonobjFiveSix.isNull(FIVE_SIX_BIRTH_YEAR)) {
						JSONObject jsonobjNozYear = jsonobjFiveSix
								.getJSONObject(FIVE_SIX_BIRTH_YEAR);
						fiveBirth.setDate(jsonobjNozYear
								.getString(FIVE_SIX_BIRTH));
						fiveBirth.setYearLucky(jsonobjNozYear
								.getString(FIVE_SIX_LUCKY));
						fiveBirth.setCelestialManagerQi(jsonobjNozYear
								.getString(FIVE_SIX01));
						fiveBirth.setQiInTheEarth(jsonobjNozYear
								.getString(FIVE_SIX02));
						fiveBirth.setHostEvolutivePhase(jsonobjNozYear
								.getString(FIVE_SIX03));
						fiveBirth.setGuestEvolutivePhase(jsonobjNozYear
								.getString(FIVE_SIX04));
						fiveBirth.setHostClimaticQi(jsonobjNozYear
								.getString(FIVE_SIX05));
						fiveBirth.setGuestClimaticQi(jsonobjNozYear
								.getString(FIVE_SIX06));

					}
					r.setBirthFiveSix(fiveBirth);
				}
				// 综述
				if (jsonobj.has(SUMMARY) && !jsonobj.isNull(SUMMARY)) {
					r.setSummary(jsonobj.getString(SUMMARY));
				}
				// 大数据
				if (jsonobj.has(STATE_ACQUISITION)
						&& !jsonobj.isNull(STATE_ACQUISITION)) {
					// Values are read with getString, so numbers such as heights or decibel levels
					// arrive as their text form.
					JSONObject jbSQ = jsonobj.getJSONObject(STATE_ACQUISITION);
					if (jbSQ.has(FACE_IMAGE) && !jbSQ.isNull(FACE_IMAGE)) {
						r.setFaceImage(jbSQ.getString(FACE_IMAGE));
					}
					if (jbSQ.has(TONGUE_IMAGE) && !jbSQ.isNull(TONGUE_IMAGE)) {
						r.setTongueImage(jbSQ.getString(TONGUE_IMAGE));
					}
					if (jbSQ.has(SOUND_RECORD_FILE)
							&& !jbSQ.isNull(SOUND_RECORD_FILE)) {
						r.setSoundRecordingFile(jbSQ
								.getString(SOUND_RECORD_FILE));
					}
					if (jbSQ.has(SOUND_RECORD_WAVE_FILE)
							&& !jbSQ.isNull(SOUND_RECORD_WAVE_FILE)) {
						r.setSoundRecordingWaveFile(jbSQ
								.getString(SOUND_RECORD_WAVE_FILE));
					}
					if (jbSQ.has(LEFT_PULSE_IMAGE)
							&& !jbSQ.isNull(LEFT_PULSE_IMAGE)) {
						r.setLeftPulseImage(jbSQ.getString(LEFT_PULSE_IMAGE));
					}
					if (jbSQ.has(RIGHT_PULSE_IMAGE)
							&& !jbSQ.isNull(RIGHT_PULSE_IMAGE)) {
						r.setRightPulseImage(jbSQ
								.getString(RIGHT_PULSE_IMAGE));
					}
					if (jbSQ.has(LEFT_PULSE_RATIO)
							&& !jbSQ.isNull(LEFT_PULSE_RATIO)) {
						r.setLeftPulseRatio(jbSQ.getString(LEFT_PULSE_RATIO));
					}
					if (jbSQ.has(RIGHT_PULSE_RATIO)
							&& !jbSQ.isNull(RIGHT_PULSE_RATIO)) {
						r.setRightPulseRatio(jbSQ
								.getString(RIGHT_PULSE_RATIO));
					}
					if (jbSQ.has(RIGHT_PULSE_RATIO)
							&& !jbSQ.isNull(RIGHT_PULSE_RATIO)) {
						r.setRightPulseRatio(jbSQ
								.getString(RIGHT_PULSE_RATIO));
					}
					if (jbSQ.has(STATURE) && !jbSQ.isNull(STATURE)) {
						// The stature key is stored through setHeight.
						r.setHeight(jbSQ.getString(STATURE));
					}
					if (jbSQ.has(WEIGHT) && !jbSQ.isNull(WEIGHT)) {
						r.setWeight(jbSQ.getString(WEIGHT));
					}
					if (jbSQ.has(MAX_VOICE) && !jbSQ.isNull(MAX_VOICE)) {
						r.setMaxVoice(jbSQ.getString(MAX_VOICE));
					}
					if (jbSQ.has(AVERAGE_VOICE) && !jbSQ.isNull(AVERAGE_VOICE)) {
						r.setAverageVoice(jbSQ.getString(AVERAGE_VOICE));
					}
					if (jbSQ.has(HEART_RATE) && !jbSQ.isNull(HEART_RATE)) {
						r.setHeartRate(jbSQ.getString(HEART_RATE));
					}

				}

			}
		}

		return r;
	}

	/**
	 * Keys for the list format read by parseListNew, and for the report, member and review
	 * sections read elsewhere.
	 */
	private static final String REPORT_NAME_NEW = "reporttitle";
 
	private static final String HOSPITAL = "hospitalname";

	private static final String TEST_TIME_NEW = "submittime";

	private static final String REPORT_ID = "reportid";

	private static final String TEST_ID = "testid";

	public static final String MEMBER = "member";
	private static final String ALREADY_HEALTHSTATUS = "healthstatus";
	private static final String ALREADY_REPORT_TYPE = "reporttype";

	/**
	 * Expects an object whose result key holds the array and returns an empty list when result is
	 * missing or null. Here testid becomes the report id and reportid is stored separately, unlike
	 * parseList, where id is the report id.
	 */
	public ArrayList<Report> parseListNew(String json) throws JSONException {
		ArrayList<Report> reports = new ArrayList<Report>();
		JSONObject jsonReport = new JSONObject(json);
		if (jsonReport.has("result") && !jsonReport.isNull("result")) {
			JSONArray jsonArray = jsonReport.optJSONArray("result");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				Report report = new Report();
				// Both ids are checked only for presence, not for explicit nulls.
				if (jsonObject.has(TEST_ID)) {
					report.setId(jsonObject.getString(TEST_ID));
				}
				if (jsonObject.has(REPORT_ID)) {
					report.setReportId(jsonObject.getString(REPORT_ID));
				}
				if (jsonObject.has(REPORT_NAME_NEW)
						&& !jsonObject.isNull(REPORT_NAME_NEW)) {
					report.setReport_name(jsonObject.getString(REPORT_NAME_NEW));
				}
				if (jsonObject.has(HOSPITAL) && !jsonObject.isNull(HOSPITAL)) {
					report.setHospital(jsonObject.getString(HOSPITAL));
				}
				if (jsonObject.has(TEST_TIME_NEW)
						&& !jsonObject.isNull(TEST_TIME_NEW)) {
					report.setTest_time(jsonObject.getLong(TEST_TIME_NEW));
				}

				if (jsonObject.has("userid") && !jsonObject.isNull("userid")) {
					report.setUserid(jsonObject.getString("userid"));
				}
				if (jsonObject.has("iscreate") && !jsonObject.isNull("iscreate")) {
					report.setIsCreate(jsonObject.getInt("iscreate"));
				}
				if (jsonObject.has(ALREADY_HEALTHSTATUS) && !jsonObject.isNull(ALREADY_HEALTHSTATUS)) {
					report.setHealthstatus(jsonObject.getString(ALREADY_HEALTHSTATUS));
				}
				// 无报告类型时默认为 1
				if (jsonObject.has(ALREADY_REPORT_TYPE) && !jsonObject.isNull(ALREADY_REPORT_TYPE)) {
					report.setReporttype(jsonObject.getInt(ALREADY_REPORT_TYPE));
				}else{
					report.setReporttype(1);
				}

				reports.add(report);
			}
		}
		return reports;
	}

	/**
	 * Keys of the personality section, read as doubles and narrowed to float.
	 */
	private static final String TAIYANG = "taiyang";
	private static final String SHAOYIN = "shaoyin";
	private static final String TAIYIN = "taiyin";
	private static final String YINYANG = "yinyang";
	private static final String SHAOYANG = "shaoyang";
	// personality
	public static final String PERSONALITY = "personality";
	private static final String FIVERESULT = "fiveresult";
	private static final String CHRACTERRESULT = "chracterresult";
	// doctor
	private static final String DOCTOR_CONCLUSION = "conclusion";
	private static final String MEDDLE_SCHEME = "schemeDetails";
	// 脉诊
	private static final String MAIZHEN = "maizhen";
	private static final String ID_MAIZHEN = "id";
	private static final String LEFTPULSEIMAGE = "leftPulseImage";
	private static final String RIGHTPULSEIMAGE = "rightPulseImage";
	private static final String LEFTPULSERATIO = "leftPulseRatio";
	private static final String RIGHTPULSERATIO = "rightPulseRatio";
	public static final String MAI_ZHEN = "maizhen";

	// 舌诊

	public static final String SHE_ZHEN = "shezhen";
	private static final String ID_SHEZHEN = "id";
	private static final String TONGEIMG = "tongueImg";
	private static final String TONGUECON_CLUSION = "shezhenConclusion";

	// 闻诊
	public static final String WEN_ZHEN = "wenzhen";
	private static final String WENZHEN = "wenzhen";
	private static final String ID_WENZHEN = "id";
	private static final String VOICE_URL = "voice";
	private static final String DECIBELIMG = "decibelImg";
	private static final String WAVEIMG = "waveImg";

	private static final String DB = "db";
	private static final String HZ = "hz";
	private static final String AVERAGEDB = "averageDb";
	private static final String WENZHENCONCLUSION = "wenzhenConclusion";

	// 望诊
	public static final String WANG_ZHEN = "wangzhen";
	private static final String ID_WANGZHEN = "id";
	private static final String FACEIMGS = "faceImgs";
	private static final String WANGZHENCONCLUSION = "wangzhenConclusion";

	/**
	 * Each face and tongue option is an index key paired with a free-text key used when the index
	 * maps to "其它" or lies past the label array. FACE_COLOR_INFO and FACE_PART_REFLECT_INFO both
	 * read faceInfo.
	 */
	private static final String FACE_COLOR_POS = "faceColor";
	private static final String FACE_COLOR_INFO = "faceInfo";

	private static final String FACE_PART_REFLECT = "facePart";
	private static final String FACE_PART_REFLECT_INFO = "faceInfo";

	private static final String FACE_PART_SHINE = "faceLight";
	private static final String FACE_PART_SHINE_INFO = "lightInfo";

	private static final String LIP_REFLECT = "lipColor";
	private static final String LIP_REFLECT_INFO = "lipInfo";

	private static final String TONGUE_COLOR = "togueColor";

	private static final String TONGUE_COLOR_INFO = "tongueColorInfo";

	private static final String TAI_COLOR = "taiColor";

	private static final String TAI_ZI = "taiZi";

	private static final String TONGGUE_XIN = "tonggueXin";

	private static final String TAI_COLOR_INFO = "taiColorInfo";

	private static final String TAI_ZI_INFO = "taiZiInfo";

	private static final String TONGGUE_XIN_INFO = "tonggueXinInfo";

	/**
	 * Builds a ReportPC from one JSON object; each section is optional, but inside the wenzhen,
	 * maizhen and wangzhen sections most fields are read without presence checks, so a missing one
	 * throws. The nested report is parsed by parseDetialCommon, so it uses the snake_case keys and
	 * payload format described there.
	 */
	public ReportPC parseDetialPC(String strs) throws JSONException {
		ReportPC report = new ReportPC();

		JSONObject jsonObject = new JSONObject(strs);
		if (jsonObject.has(MEMBER) && !jsonObject.isNull(MEMBER)) {
			String userJson = jsonObject.getString(MEMBER);
			UserParser userParser = new UserParser();
			// The member section is passed as text to UserParser, which builds the User.
			User user = userParser.parseUser(userJson);
			report.setUser(user);
		}
		if (jsonObject.has(REPORT) && !jsonObject.isNull(REPORT)) {
			String reportJson = jsonObject.getString(REPORT);
			Report r = parseDetialCommon(reportJson);
			report.setReport(r);
		}
		if (jsonObject.has(WENZHEN) && !jsonObject.isNull(WENZHEN)) {
			Wenzhen wenzhen = new Wenzhen();
			JSONObject jbWz = jsonObject.getJSONObject(WENZHEN);
			// All seven voice fields are required here; only the conclusion is optional, unlike
			// parseDetialData, where every field is optional.
			wenzhen.setWenzhenid(jbWz.getString(ID_WENZHEN));
			wenzhen.setVoiceUrl(jbWz.getString(VOICE_URL));
			wenzhen.setDbWaveimg(jbWz.getString(DECIBELIMG));
			wenzhen.setHzWaveimg(jbWz.getString(WAVEIMG));
			wenzhen.setDb(jbWz.getString(DB));
			wenzhen.setHz(jbWz.getString(HZ));
			wenzhen.setAverageDb(jbWz.getString(AVERAGEDB));
			if (jbWz.has(WENZHENCONCLUSION)
					&& !jbWz.isNull(WENZHENCONCLUSION)) {
				wenzhen.setConclusion(jbWz.getString(WENZHENCONCLUSION));

			}
			report.setWenzhen(wenzhen);
		}
		if (jsonObject.has(MAIZHEN) && !jsonObject.isNull(MAIZHEN)) {
			Maizhen maiZhen = new Maizhen();
			JSONObject jbMz = jsonObject.getJSONObject(MAIZHEN);
			// All five pulse fields are required here, and heartRate is not read.
			maiZhen.setMaizhenid(jbMz.getString(ID_MAIZHEN));
			maiZhen.setLeftPulseImage(jbMz.getString(LEFTPULSEIMAGE));
			maiZhen.setRightPulseImage(jbMz.getString(RIGHTPULSEIMAGE));
			maiZhen.setLeftPulseRatio(jbMz.getString(LEFTPULSERATIO));
			maiZhen.setRightPulseRatio(jbMz.getString(RIGHTPULSERATIO));

			report.setMaizhen(maiZhen);
		}
		if (jsonObject.has(WANG_ZHEN) && !jsonObject.isNull(WANG_ZHEN)) {
			Wangzhen wangzhen = new Wangzhen();
			JSONObject jbWz = jsonObject.getJSONObject(WANG_ZHEN);
			// The id and face images are required; the conclusion and the four option fields below
			// are optional.
			wangzhen.setWangzhenid(jbWz.getString(ID_WANGZHEN));
			wangzhen.setFaceimgs(jbWz.getString(FACEIMGS));
			if (jbWz.has(WANGZHENCONCLUSION)
					&& !jbWz.isNull(WANGZHENCONCLUSION)) {
				wangzhen.setConclusion(jbWz.getString(WANGZHENCONCLUSION));
			}
			if (jbWz.has(FACE_COLOR_POS) && !jbWz.isNull(FACE_COLOR_POS)) {
				// The integer picks a preset label from FACE_COLOR. If the index is at or past the
				// array length, or the label there is "其它", the free text under faceInfo is used
				// instead. With a five-entry array, pos 5 falls through to faceInfo.
				int pos = jbWz.getInt(FACE_COLOR_POS);
				if (pos < ReportDetailPCLookActivity.FACE_COLOR.length
						&& !"其它".equals(ReportDetailPCLookActivity.FACE_COLOR[pos])) {
					wangzhen.setFaceColor(ReportDetailPCLookActivity.FACE_COLOR[pos]);
				} else {
					wangzhen.setFaceColor(jbWz.getString(FACE_COLOR_INFO));
				}
			}

			if (jbWz.has(FACE_PART_REFLECT)
					&& !jbWz.isNull(FACE_PART_REFLECT)) {
				// Same index-or-free-text rule using FACE_PART_FEATURE, also falling back to
				// faceInfo.
				int pos = jbWz.getInt(FACE_PART_REFLECT);
				if (pos < ReportDetailPCLookActivity.FACE_PART_FEATURE.length
						&& !"其它".equals(ReportDetailPCLookActivity.FACE_PART_FEATURE[pos])) {
					wangzhen.setFacePart(ReportDetailPCLookActivity.FACE_PART_FEATURE[pos]);
				} else {
					wangzhen.setFacePart(jbWz.getString(FACE_PART_REFLECT_INFO));
				}
			}
			if (jbWz.has(FACE_PART_SHINE) && !jbWz.isNull(FACE_PART_SHINE)) {
				// Same rule using FACE_PART_LIGHT, falling back to lightInfo.
				int pos = jbWz.getInt(FACE_PART_SHINE);
				if (pos < ReportDetailPCLookActivity.FACE_PART_LIGHT.length
						&& !"其它".equals(ReportDetailPCLookActivity.FACE_PART_LIGHT[pos])) {
					wangzhen.setFaceLight(ReportDetailPCLookActivity.FACE_PART_LIGHT[pos]);
				} else {
					wangzhen.setFaceLight(jbWz.getString(FACE_PART_SHINE_INFO));
				}
			}
			if (jbWz.has(LIP_REFLECT) && !jbWz.isNull(LIP_REFLECT)) {
				// Same rule using LIP_COLOR, falling back to lipInfo.
				int pos = jbWz.getInt(LIP_REFLECT);
				if (pos < ReportDetailPCLookActivity.LIP_COLOR.length
						&& !"其它".equals(ReportDetailPCLookActivity.LIP_COLOR[pos])) {
					wangzhen.setLipColor(ReportDetailPCLookActivity.LIP_COLOR[pos]);
				} else {
					wangzhen.setLipColor(jbWz.getString(LIP_REFLECT_INFO));
				}
			}
			report.setWangzhen(wangzhen);
		}
		if (jsonObject.has(SHE_ZHEN) && !jsonObject.isNull(SHE_ZHEN)) {
			Shezhen shezhen = new Shezhen();
			JSONObject jbSz = jsonObject.getJSONObject(SHE_ZHEN);
			if (jbSz.has(ID_SHEZHEN) && !jbSz.isNull(ID_SHEZHEN)) {
				shezhen.setShezhenid(jbSz.getString(ID_SHEZHEN));
			}
			// The tongue image is required, while the shezhen id is optional here.
			shezhen.setTongueImg(jbSz.getString(TONGEIMG));
			if (jbSz.has(TONGUECON_CLUSION)
					&& !jbSz.isNull(TONGUECON_CLUSION)) {
				shezhen.setConclusion(jbSz.getString(TONGUECON_CLUSION));
			}
			if (jbSz.has(TONGUE_COLOR) && !jbSz.isNull(TONGUE_COLOR)) {
				// The tongue color index maps through TONGUE_COLOR, with tongueColorInfo as the
				// free-text fallback.
				int pos = jbSz.getInt(TONGUE_COLOR);
				if (pos < ReportDetailPCLookActivity.TONGUE_COLOR.length
						&& !"其它".equals(ReportDetailPCLookActivity.TONGUE_COLOR[pos])) {
					shezhen.setTogueColor(ReportDetailPCLookActivity.TONGUE_COLOR[pos]);
				} else {
					shezhen.setTogueColor(jbSz.getString(TONGUE_COLOR_INFO));
				}
			}

			if (jbSz.has(TAI_COLOR) && !jbSz.isNull(TAI_COLOR)) {
				// The coating color index maps through TAI_COLOR, with taiColorInfo as the
				// fallback.
				int pos = jbSz.getInt(TAI_COLOR);
				if (pos < ReportDetailPCLookActivity.TAI_COLOR.length
						&& !"其它".equals(ReportDetailPCLookActivity.TAI_COLOR[pos])) {
					shezhen.setTaiColor(ReportDetailPCLookActivity.TAI_COLOR[pos]);
				} else {
					shezhen.setTaiColor(jbSz.getString(TAI_COLOR_INFO));
				}
			}

			if (jbSz.has(TAI_ZI) && !jbSz.isNull(TAI_ZI)) {
				// Same rule for the coating quality, with taiZiInfo as the fallback.
				int pos = jbSz.getInt(TAI_ZI);
				if (pos < ReportDetailPCLookActivity.TAI_ZI.length
						&& !"其它".equals(ReportDetailPCLookActivity.TAI_ZI[pos])) {
					shezhen.setTaiZi(ReportDetailPCLookActivity.TAI_ZI[pos]);
				} else {
					shezhen.setTaiZi(jbSz.getString(TAI_ZI_INFO));
				}
			}

			if (jbSz.has(TONGGUE_XIN) && !jbSz.isNull(TONGGUE_XIN)) {
				// The tonggueXin index maps through the TONGUE_XING array, with tonggueXinInfo as
				// the fallback.
				int pos = jbSz.getInt(TONGGUE_XIN);
				if (pos < ReportDetailPCLookActivity.TONGUE_XING.length
						&& !"其它".equals(ReportDetailPCLookActivity.TONGUE_XING[pos])) {
					shezhen.setTonggueXin(ReportDetailPCLookActivity.TONGUE_XING[pos]);
				} else {
					shezhen.setTonggueXin(jbSz.getString(TONGGUE_XIN_INFO));
				}
			}

			report.setShezhen(shezhen);
		}

		if (jsonObject.has(PERSONALITY) && !jsonObject.isNull(PERSONALITY)) {
			Personality p = new Personality();
			JSONObject jbP = jsonObject.getJSONObject(PERSONALITY);
			if (jbP.has(FIVERESULT) && !jbP.isNull(FIVERESULT)) {
				p.setFiveresult(jbP.getString(FIVERESULT));
			}
			if (jbP.has(CHRACTERRESULT) && !jbP.isNull(CHRACTERRESULT)) {
				p.setChracterresult(jbP.getString(CHRACTERRESULT));
			}
			if (jbP.has(TAIYANG) && !jbP.isNull(TAIYANG)) {
				// Each of the five scores is read as a double and narrowed to float; absent ones
				// stay at the Personality default.
				p.setTaiyang((float) jbP.getDouble(TAIYANG));
			}
			if (jbP.has(SHAOYIN) && !jbP.isNull(SHAOYIN)) {
				p.setShaoyin((float) jbP.getDouble(SHAOYIN));
			}
			if (jbP.has(TAIYIN) && !jbP.isNull(TAIYIN)) {
				p.setTaiyin((float) jbP.getDouble(TAIYIN));
			}
			if (jbP.has(YINYANG) && !jbP.isNull(YINYANG)) {
				p.setYinyang((float) jbP.getDouble(YINYANG));
			}
			if (jbP.has(SHAOYANG) && !jbP.isNull(SHAOYANG)) {
				p.setShaoyang((float) jbP.getDouble(SHAOYANG));
			}
			report.setPersonality(p);
		}
		// When a review exists, both the doctor conclusion and the scheme details must be present,
		// or getString throws.
		if (jsonObject.has(REVIEW) && !jsonObject.isNull(REVIEW)) {
			JSONObject jbR = jsonObject.getJSONObject(REVIEW);
			report.setDoctorConclusion(jbR.getString(DOCTOR_CONCLUSION));
			report.setMeddleScheme(jbR.getString(MEDDLE_SCHEME));

		}

		return report;

	}

	private static final String REVIEW = "review";

	private static final String NINE = "nine";

	/**
	 * Unlike parseDetial, returns null for null or blank input, so callers must check the result.
	 * Every diagnosis field is optional here, and the face and tongue option indexes are not
	 * mapped. The nine section adds ordered scores, characteristics and guides.
	 */
	public ReportPC parseDetialData(String strs) throws JSONException {
		ReportPC report = null;
		if (strs != null && !TextUtils.isEmpty(strs.trim())) {
			report = new ReportPC();
			JSONObject jsonObject = new JSONObject(strs);
			if (jsonObject.has(WENZHEN) && !jsonObject.isNull(WENZHEN)) {
				JSONObject jbWz = jsonObject.getJSONObject(WENZHEN);
				Wenzhen wezhen = new Wenzhen();
				if (jbWz.has(ID_WENZHEN) && !jbWz.isNull(ID_WENZHEN)) {
					wezhen.setWenzhenid(jbWz.getString(ID_WENZHEN));
				}
				if (jbWz.has(VOICE_URL) && !jbWz.isNull(VOICE_URL)) {
					wezhen.setVoiceUrl(jbWz.getString(VOICE_URL));
				}
				if (jbWz.has(DECIBELIMG) && !jbWz.isNull(DECIBELIMG)) {
					wezhen.setDbWaveimg(jbWz.getString(DECIBELIMG));
				}
				if (jbWz.has(WAVEIMG) && !jbWz.isNull(WAVEIMG)) {
					wezhen.setHzWaveimg(jbWz.getString(WAVEIMG));
				}
				if (jbWz.has(DB) && !jbWz.isNull(DB)) {
					wezhen.setDb(jbWz.getString(DB));
				}
				if (jbWz.has(HZ) && !jbWz.isNull(HZ)) {
					wezhen.setHz(jbWz.getString(HZ));
				}
				if (jbWz.has(AVERAGEDB) && !jbWz.isNull(AVERAGEDB)) {
					wezhen.setAverageDb(jbWz.getString(AVERAGEDB));
				}

				if (jbWz.has(WENZHENCONCLUSION)
						&& !jbWz.isNull(WENZHENCONCLUSION)) {
					wezhen.setConclusion(jbWz.getString(WENZHENCONCLUSION));
				}
				report.setWenzhen(wezhen);

			}

			if (jsonObject.has(MAIZHEN) && !jsonObject.isNull(MAIZHEN)) {
				Maizhen maiZhen = new Maizhen();
				JSONObject jbMz = jsonObject.getJSONObject(MAIZHEN);
				// ID and ID_MAIZHEN both hold "id", so this reads the same key as parseDetialPC.
				if (jbMz.has(ID) && !jbMz.isNull(ID)) {
					maiZhen.setMaizhenid(jbMz.getString(ID));
				}
				if (jbMz.has(LEFTPULSEIMAGE) && !jbMz.isNull(LEFTPULSEIMAGE)) {
					maiZhen.setLeftPulseImage(jbMz.getString(LEFTPULSEIMAGE));
				}
				if (jbMz.has(RIGHTPULSEIMAGE) && !jbMz.isNull(RIGHTPULSEIMAGE)) {
					maiZhen.setRightPulseImage(jbMz.getString(RIGHTPULSEIMAGE));
				}
				if (jbMz.has(LEFTPULSERATIO) && !jbMz.isNull(LEFTPULSERATIO)) {
					maiZhen.setLeftPulseRatio(jbMz.getString(LEFTPULSERATIO));
				}
				if (jbMz.has(RIGHTPULSERATIO) && !jbMz.isNull(RIGHTPULSERATIO)) {
					maiZhen.setRightPulseRatio(jbMz.getString(RIGHTPULSERATIO));
				}
				// This variant also reads heartRate into Maizhen, which parseDetialPC does not.
				if (jbMz.has(HEART_RATE) && !jbMz.isNull(HEART_RATE)) {
					maiZhen.setHeartRate(jbMz.getString(HEART_RATE));
				}

				report.setMaizhen(maiZhen);

			}
			if (jsonObject.has(WANG_ZHEN) && !jsonObject.isNull(WANG_ZHEN)) {

				Wangzhen wangzhen = new Wangzhen();
				JSONObject jbWz = jsonObject.getJSONObject(WANG_ZHEN);
				if (jbWz.has(ID) && !jbWz.isNull(ID)) {
					wangzhen.setWangzhenid(jbWz.getString(ID));
				}
				if (jbWz.has(FACEIMGS) && !jbWz.isNull(FACEIMGS)) {
					wangzhen.setFaceimgs(jbWz.getString(FACEIMGS));
				}
				if (jbWz.has(WANGZHENCONCLUSION)
						&& !jbWz.isNull(WANGZHENCONCLUSION)) {
					wangzhen.setConclusion(jbWz.getString(WANGZHENCONCLUSION));
				}

				report.setWangzhen(wangzhen);
			}

			if (jsonObject.has(SHE_ZHEN) && !jsonObject.isNull(SHE_ZHEN)) {
				Shezhen shezhen = new Shezhen();
				JSONObject jbSz = jsonObject.getJSONObject(SHE_ZHEN);
				if (jbSz.has(ID_SHEZHEN) && !jbSz.isNull(ID_SHEZHEN)) {
					shezhen.setShezhenid(jbSz.getString(ID_SHEZHEN));
				}
				if (jbSz.has(TONGEIMG) && !jbSz.isNull(TONGEIMG)) {
					shezhen.setTongueImg(jbSz.getString(TONGEIMG));
				}
				if (jbSz.has(TONGUECON_CLUSION)
						&& !jbSz.isNull(TONGUECON_CLUSION)) {
					shezhen.setConclusion(jbSz.getString(TONGUECON_CLUSION));
				}

				report.setShezhen(shezhen);

			}

			if (jsonObject.has(NINE)
					&& !jsonObject.isNull(NINE)) {

				JSONObject jbNine = jsonObject.getJSONObject(NINE);
				// A LinkedHashMap keeps the score names in array order. A repeated name keeps its
				// first position but takes the last value, so A=3, B=5, A=7 yields {A=7, B=5}.
				HashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
				if (jbNine.has(SCORE) && !jbNine.isNull(SCORE)) {
					JSONArray jaS = jbNine.getJSONArray(SCORE);
					for (int i = 0; i < jaS.length(); i++) {
						JSONObject jbs = jaS.getJSONObject(i);
						String name = jbs.getString(NAME);
						int mCore = jbs.getInt(VALUE);
						map.put(name, mCore);
					}

				}
				// Scores are set only when at least one was read, so an empty or absent score
				// array leaves them null.
				if (map.size() != 0) {
					report.setCtScores(map);
				}

				if (jbNine.has(TYPE) && !jbNine.isNull(TYPE)) {
					JSONArray jaT = jbNine.getJSONArray(TYPE);
					HashMap<String, HashMap<String, String>> mapChar = new LinkedHashMap<String, HashMap<String, String>>();
					HashMap<String, HashMap<String, String>> mapGuide = new LinkedHashMap<String, HashMap<String, String>>();
					// Each type entry yields two name-to-content maps, characteristics and guides,
					// kept in array order and keyed by the entry's class name.
					for (int i = 0; i < jaT.length(); i++) {
						JSONObject jbt = jaT.getJSONObject(i);
						String classname = null;
						HashMap<String, String> mapc = new LinkedHashMap<String, String>();
						HashMap<String, String> mapg = new LinkedHashMap<String, String>();
						if (jbt.has(NAME) && !jbt.isNull(NAME)) {
							classname = jbt.getString(NAME);
						}
						if (jbt.has(CHARACTERISTIC)
								&& !jbt.isNull(CHARACTERISTIC)) {
							JSONArray jaC = jbt.getJSONArray(CHARACTERISTIC);
							for (int j = 0; j < jaC.length(); j++) {
								JSONObject jaCi = jaC.getJSONObject(j);
								mapc.put(jaCi.getString(NAME),
										jaCi.getString(CONTENT));
							}
						}

						if (jbt.has(GUIDE) && !jbt.isNull(GUIDE)) {
							JSONArray jaG = jbt.getJSONArray(GUIDE);
							for (int j = 0; j < jaG.length(); j++) {
								JSONObject jaGi = jaG.getJSONObject(j);
								mapg.put(jaGi.getString(NAME),
										jaGi.getString(CONTENT));
							}
						}

						// Entries without a name are dropped after their maps are built; a
						// repeated class name replaces the earlier maps.
						if (classname != null) {
							mapChar.put(classname, mapc);
							mapGuide.put(classname, mapg);
						}

					}
					// Characteristics and guides are set together, and only when at least one
					// named class was read.
					if (mapChar.size() != 0) {
						report.setCtCharacteristics(mapChar);
						report.setCtGuides(mapGuide);
					}
				}

			}

		}

		return report;

	}

	/**
	 * Keys for the nine section's type entries. They are compile-time constants, so the method
	 * above can use them before they are declared.
	 */
	private static final String CHARACTERISTIC = "characteristic";
	private static final String GUIDE = "guide";
	private static final String TYPE = "type";
	private static final String CONTENT = "content";

}
