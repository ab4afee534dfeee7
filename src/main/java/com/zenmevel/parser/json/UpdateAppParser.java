/*
 * Reads version, force, url and msg from a JSON object into an UpdateApp. JSONException is caught
 * and printed instead of thrown, so the caller always gets an object, possibly only partly filled.
 */
package com.zenmevel.parser.json;

import com.zenmevel.model.UpdateApp;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppParser {
	public static final String VERSION = "version";
	public static final String URL="url";
	public static final String MSG="msg";
	public static final String FORCE="force";
	
	public UpdateApp parse(String jsonStr){
		UpdateApp updateApp=new UpdateApp();
		try{
		// Fields are set in the order version, force, url, msg. If one fails, the earlier ones
		// stay set: a non-numeric force such as "yes" leaves only version filled.
		JSONObject jsonObject=new JSONObject(jsonStr);
		if(jsonObject.has(VERSION)&&!jsonObject.isNull(VERSION)){
			updateApp.setVersion(jsonObject.getString(VERSION));
		}
		if(jsonObject.has(FORCE)&&!jsonObject.isNull(FORCE)){
			updateApp.setForce(jsonObject.getInt(FORCE));
		}
		if(jsonObject.has(URL)&&!jsonObject.isNull(URL)){
			updateApp.setUrl(jsonObject.getString(URL));
		}
		if(jsonObject.has(MSG)&&!jsonObject.isNull(MSG)){
			updateApp.setMsg(jsonObject.getString(MSG));
		}
		}catch(JSONException e){
		e.printStackTrace();
		}
		return updateApp;
	}
}
