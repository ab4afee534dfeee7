/*
 * Parses an XML stream with a pull parser into a list of Mmse templates, one per info element.
 * Child tags inside an info set its id, title, type, options with scores, questions and notice.
 * Tags seen outside an info are ignored because info is null there. The closing info tag appends
 * the record and resets info. Any exception is printed, the stream is closed, and the method
 * returns null.
 */
package com.zenmevel.test;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class XmlParse {


	/**
	 * @param xmal 需要传入一个输入流 （inputStream）
	 */
	public static List<Mmse> readXmlByPull(InputStream xmal) {
		Mmse info = null;
		List<Mmse> infos = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(xmal, "UTF-8");// 设置输入流 并指明编码方式
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						// The list is created only on START_DOCUMENT, the parser's first event.
						infos = new ArrayList<Mmse>();
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equals("info")) {
							info = new Mmse();
						} else if (info != null) {
							if (name.equals("id")) {
								info.setId(parser.nextText());
							} else if (name.equals("title")) {
								info.setMmse_title(parser.nextText());
							} else if (name.equals("type")) {
								info.setType(Integer.parseInt(parser.nextText()));
							} else if (name.equals("question_options")) {
								// Each comma-separated item holds an option and its score joined
								// by #--#; "A#--#1,B#--#0" gives options {"A","B"} and scores
								// {1,0}. An item without the separator makes qs[1] throw, which
								// ends parsing with a null result.
								String[] ql = parser.nextText().split(",");//准备选择题选项
								String[] question_options = new String[ql.length];
								int[] question_score = new int[ql.length];
								for (int i = 0; i < ql.length; i++) {
									String[] qs = ql[i].split("#--#");
									question_options[i] = qs[0];
									question_score[i] = Integer.parseInt(qs[1]);
								}
								info.setQuestion_options(question_options);
								info.setQuestion_score(question_score);
							} else if (name.equals("question")) {
								LinkedHashMap<String, Integer> questions = new LinkedHashMap<String, Integer>();
								String[] q = parser.nextText().split("#==#");//用来存题
								for (int i = 0; i < q.length; i++) {
									// Every question starts with score -1, the same integer form
									// MmseDBManager stores for each question.
									questions.put(q[i], -1);
								}
								info.setQuestions(questions);
							} else if (name.equals("notice")) {
								info.setNotice(parser.nextText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equalsIgnoreCase("info")
								&& info != null) {
							infos.add(info);
							info = null;
						}
						break;
				}
				eventType = parser.next();
			}
			// The stream is closed here on success and in the catch block on failure, so the
			// caller does not close it.
			xmal.close();
			return infos;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				xmal.close();
			} catch (Exception ignored) {
			}
		}
		return null;
	}
}
