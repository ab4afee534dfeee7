/*
 * Turns server JSON text into User objects: parseUserList maps a JSON array to a list, and
 * parseUser maps a single object to one User using the same per-field rules. A field is copied
 * only when its key is present and not JSON null, so absent fields keep whatever the User
 * constructor set. Values are read with getString, which coerces JSON numbers to text, and numeric
 * fields are then parsed; a malformed number therefore surfaces as NumberFormatException rather
 * than JSONException. Both methods keep no state, and null or blank input gives an empty result
 * rather than null.
 */
package com.zenmevel.parser.json;

import android.text.TextUtils;

import com.zenmevel.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息解析类
 */
public class UserParser {
    /**
     * Key names of the user JSON; they match the literal keys the parse methods read, where GENDER
     * maps to "sex" and TELEPHONE to "phone".
     */
    public static final String ID = "id";
    public static final String PHOTO = "photo";
    public static final String NAME = "name";
    public static final String NICK = "nick";
    public static final String HEIGHT = "height";
    public static final String WEIGHT = "weight";
    public static final String GENDER = "sex";
    public static final String BIRTHDAY = "birthday";
    public static final String TELEPHONE = "phone";
    public static final String IDCARD = "idcard";
    public static final String FRIEND_NUM = "friendNum";
    public static final String ISFIRST = "isFirst";

    /**
     * 解析用户列表信息
     */
    @SuppressWarnings("unused")
    public ArrayList<User> parseUserList(String json) throws JSONException {
        // Null, empty or whitespace-only input returns this empty list; any other text must be a
        // JSON array, or the constructor throws JSONException.
        ArrayList<User> list = new ArrayList<>();
        if(json !=null && !TextUtils.isEmpty(json.trim())){
            JSONArray j_UserArray = new JSONArray(json);
            for (int i = 0; i < j_UserArray.length(); i++) {
                // Each element must be a JSON object; a number, string or JSON null element fails
                // this cast with ClassCastException.
                JSONObject it = (JSONObject)j_UserArray.opt(i);
                User user = new User();

                // Unlike the other fields, id is checked only for presence, so a JSON null id
                // still reaches getString.
                if (it.has("id"))
					user.setId(it.getString("id"));
                if (it.has("photo") && !it.isNull("photo"))
                    user.setPhoto(it.getString("photo"));
                if (it.has("name") && !it.isNull("name"))
                    user.setName(it.getString("name"));
                if (it.has("nick") && !it.isNull("nick"))
                    user.setNick(it.getString("nick"));
                if (it.has("height") && !it.isNull("height"))
                    user.setHeight(it.getString("height"));
                if (it.has("weight") && !it.isNull("weight"))
                    user.setWeight(it.getString("weight"));
                if (it.has("sex") && !it.isNull("sex")) {
                    String tmp = it.getString("sex");
                    // The literal text "null" is skipped as well as JSON null, and anything else
                    // must be an integer: "sex": 1 gives "1" and setGender(1), while "sex": ""
                    // throws NumberFormatException.
                    if (!"null".equals(tmp)) {
                        user.setGender(Integer.parseInt(tmp));
                    }
                }
                if (it.has("birthday") && !it.isNull("birthday")) {
                    String tmp = it.getString("birthday");
                    // Birthday also skips the empty string, so "" leaves the default; 86400000
                    // becomes 86400000L, while a decimal such as "1.5" throws
                    // NumberFormatException.
                    if (!"null".equals(tmp) && !TextUtils.isEmpty(tmp)) {
                        user.setBirthday(Long.parseLong(tmp));
                    }
                }
                if (it.has("phone") && !it.isNull("phone"))
                    user.setTelephone(it.getString("phone"));
                if (it.has("idcard") && !it.isNull("idcard"))
                    user.setIdcard(it.getString("idcard"));

                // parseUserList never reads friendNum or isFirst; only parseUser fills those.
                list.add(user);
            }
        }
        return list;
    }

    /**
     * 解析用户详情信息
     */
    @SuppressWarnings("unused")
    public User parseUser(String json) throws JSONException {
        User user = new User();
        // Blank input returns a User holding the constructor defaults rather than null.
        if(json !=null && !TextUtils.isEmpty(json.trim())){
            JSONObject j_UserObject = new JSONObject(json);
            if (j_UserObject.has("id"))
				user.setId(j_UserObject.getString("id"));
            if (j_UserObject.has("photo") && !j_UserObject.isNull("photo"))
                user.setPhoto(j_UserObject.getString("photo"));
            if (j_UserObject.has("name") && !j_UserObject.isNull("name"))
                user.setName(j_UserObject.getString("name"));
            if (j_UserObject.has("nick") && !j_UserObject.isNull("nick"))
                user.setNick(j_UserObject.getString("nick"));
            if (j_UserObject.has("height") && !j_UserObject.isNull("height"))
                user.setHeight(j_UserObject.getString("height"));
            if (j_UserObject.has("weight") && !j_UserObject.isNull("weight"))
                user.setWeight(j_UserObject.getString("weight"));
            if (j_UserObject.has("sex") && !j_UserObject.isNull("sex")) {
                String tmp = j_UserObject.getString("sex");
                if (!"null".equals(tmp)) {
                    user.setGender(Integer.parseInt(tmp));
                }
            }
            if (j_UserObject.has("birthday") && !j_UserObject.isNull("birthday")) {
                String tmp = j_UserObject.getString("birthday");
                if (!"null".equals(tmp) && !TextUtils.isEmpty(tmp)) {
                    user.setBirthday(Long.parseLong(tmp));
                }
            }
            if (j_UserObject.has("phone") && !j_UserObject.isNull("phone"))
                user.setTelephone(j_UserObject.getString("phone"));
            if (j_UserObject.has("friendNum") && !j_UserObject.isNull("friendNum")) {
                String tmp = j_UserObject.getString("friendNum");
                if (!"null".equals(tmp)) {
                    user.setFriendNum(Integer.parseInt(tmp));
                }
            }
            // isFirst must be integer text such as "0" or "1"; it is stored through setIsFrist.
            if (j_UserObject.has("isFirst") && !j_UserObject.isNull("isFirst")) {
                String tempFirst = j_UserObject.getString("isFirst");
                if (!"null".equals(tempFirst)) {
                    user.setIsFrist(Integer.parseInt(tempFirst));
                }
            }
            if (j_UserObject.has("idcard") && !j_UserObject.isNull("idcard"))
                user.setIdcard(j_UserObject.getString("idcard"));
        }
        return user;
    }
}
