/*
 * Builds Message objects from three JSON shapes. parseList reads a "result" array inside an
 * object, parse reads a "latestmsg" object plus a "nocheck" object, and parseMessage reads a
 * single message object directly. All three copy the same five fields: doctorname to title,
 * content to message text, sendtime as a long, messagetype as an int and checkid as a string, each
 * only when present and non-null. HealthCheckParser calls parseMessage for its nested message. No
 * state is kept, so the calls may come in any order.
 */
package com.zenmevel.parser.json;

import android.text.TextUtils;

import com.zenmevel.model.Message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgParser {
	public static final String DOCTORNAME = "doctorname";
	public static final String CONTENT = "content";
	public static final String SUBMITTIME = "submittime";
	public static final String SENDTIME = "sendtime";
	public static final String MESSAGETYPE = "messagetype";
	public static final String RESULT = "result";
	public static final String TOTAL = "total";
	public static final String ROWS = "rows";
	public static final String CHECKID = "checkid";
	public static final String LATESTMSG = "latestmsg";
	public static final String NOCHECK = "nocheck";
	public static final String MESSAGE = "message";

	/**
	 * Returns an empty list for null, blank or exactly "[]" input. The "[]" test is made on the
	 * untrimmed string, so " []" reaches new JSONObject and throws JSONException.
	 */
	public ArrayList<Message> parseList(String jsonStr) throws JSONException {
		ArrayList<Message> msgDatas = new ArrayList<Message>();

		if (jsonStr != null && !TextUtils.isEmpty(jsonStr.trim())
				&& !"[]".equals(jsonStr)) {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has(RESULT) && !jsonObject.isNull(RESULT)) {
				String result = jsonObject.getString(RESULT);
				// An empty result array renders as the text "[]" and skips the loop. A non-empty
				// result that is not an array throws from getJSONArray.
				if(!"[]".equals(result)){
				JSONArray jsonArray = jsonObject.getJSONArray(RESULT);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = (JSONObject) jsonArray.opt(i);
					Message msg = new Message();
					if (jo.has(DOCTORNAME) && !jo.isNull(DOCTORNAME)) {
						msg.setTitle(jo.getString(DOCTORNAME));
					}
					if (jo.has(CONTENT) && !jo.isNull(CONTENT)) {
						msg.setMsg(jo.getString(CONTENT));
					}
					if (jo.has(SENDTIME)
							&& !jo.isNull(SENDTIME)) {
						msg.setTime(jo.getLong(SENDTIME));
					}
					if (jo.has(MESSAGETYPE)
							&& !jo.isNull(MESSAGETYPE)) {
						msg.setType(jo.getInt(MESSAGETYPE));
					}
					if(jo.has(CHECKID)&&!jo.isNull(CHECKID)){
						msg.setCheckid(jo.getString(CHECKID));
					}
					msgDatas.add(msg);
				}
				}
			}
		}
		return msgDatas;
	}
	
	/**
	 * Always returns a non-null Message, which is empty for null or blank input. latestmsg must
	 * also be non-empty as text before it is read as an object, so an empty-string value is
	 * skipped.
	 */
	public Message parse(String jsonStr)throws JSONException{
		JSONObject jsonObject;
		Message msg=new Message();
		if (jsonStr != null && !TextUtils.isEmpty(jsonStr.trim())) {
			jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has(LATESTMSG) && !jsonObject.isNull(LATESTMSG)&&
					!TextUtils.isEmpty(jsonObject.getString(LATESTMSG))) {
				JSONObject jo=jsonObject.getJSONObject(LATESTMSG);
					if (jo.has(DOCTORNAME) && !jo.isNull(DOCTORNAME)) {
						msg.setTitle(jo.getString(DOCTORNAME));
					}
					if (jo.has(CONTENT) && !jo.isNull(CONTENT)) {
						msg.setMsg(jo.getString(CONTENT));
					}
					if (jo.has(SENDTIME)
							&& !jo.isNull(SENDTIME)) {
						msg.setTime(jo.getLong(SENDTIME));
					}
					if (jo.has(MESSAGETYPE)
							&& !jo.isNull(MESSAGETYPE)) {
						msg.setType(jo.getInt(MESSAGETYPE));
					}
					if(jo.has(CHECKID)&&!jo.isNull(CHECKID)){
						msg.setCheckid(jo.getString(CHECKID));
					}
			}
			// The nocheck section fills different fields, Nocheck from its "message" and UnCheckid
			// from its "checkid", so it never overwrites the checkid taken from latestmsg.
			if(jsonObject.has(NOCHECK)&& !jsonObject.isNull(NOCHECK)){
				JSONObject jo=jsonObject.getJSONObject(NOCHECK);
				if(jo.has(MESSAGE)&&!jo.isNull(MESSAGE)){
					msg.setNocheck(jo.getString(MESSAGE));
				}
				if(jo.has(CHECKID)&&!jo.isNull(CHECKID)){
					msg.setUnCheckid(jo.getString(CHECKID));
				}
			}
		}
		return msg;
	}
	
	/**
	 * Takes the message object itself rather than a wrapper. Null or blank input returns an empty
	 * Message.
	 */
	public Message parseMessage(String msgStr)throws JSONException{
		Message msg=new Message();
		if (msgStr != null && !TextUtils.isEmpty(msgStr.trim())) {
			JSONObject jo=new JSONObject(msgStr);
			if (jo.has(DOCTORNAME)&&!jo.isNull(DOCTORNAME)) {
				msg.setTitle(jo.getString(DOCTORNAME));
			}
			if (jo.has(CONTENT) && !jo.isNull(CONTENT)) {
				msg.setMsg(jo.getString(CONTENT));
			}
			if (jo.has(SENDTIME)
					&& !jo.isNull(SENDTIME)) {
				msg.setTime(jo.getLong(SENDTIME));
			}
			if (jo.has(MESSAGETYPE)
					&& !jo.isNull(MESSAGETYPE)) {
				msg.setType(jo.getInt(MESSAGETYPE));
			}
			if(jo.has(CHECKID)&&!jo.isNull(CHECKID)){
				msg.setCheckid(jo.getString(CHECKID));
			}
		}
		return msg;
	}
}
