/*
 * Serializable profile for either the main account or a family member. Most fields have a matching
 * getter and setter, and create_time is the only one with a setter alone. Height and weight are
 * stored as text, birthday as milliseconds, and gender and account role as int codes. Masking of
 * the id card number and phone number for display is done elsewhere, in AppUtil.hideId and
 * AppUtil.hidePhoneNum.
 */
package com.zenmevel.model;

import java.io.Serializable;

/**
 * 用户实体类（主账号和家庭成员）
 */
public class User implements Serializable {
    private String id;// 用户id
    private String photo;// 头像地址
    private String name;// 姓名
    private String nick;// 昵称
    /**
     * Height and weight are strings, so parse them before any calculation such as BMI. Unset
     * values stay null.
     */
    private String height;// 身高 cm
    private String weight;// 体重 kg
    /**
     * Starts at -1 so that a new User reads as "not set". With Java's default of 0 it would read
     * as female.
     */
    private int gender = -1;// 性别 1男 0女 -1未设置
    /**
     * Milliseconds, matching DateUtil.getAge and DateUtil.longToString1000, which both take the
     * raw value with no seconds-to-millis step.
     */
    private long birthday;// 生日（毫秒）
    /**
     * AppUtil.hidePhoneNum masks this value for display only when it has at least 11 characters.
     */
    private String telephone;// 手机号
    private int friendNum;// 家庭成员数
    /**
     * Kept under this spelling; renaming the field or its accessors changes the property name they
     * expose.
     */
    private int isFrist;// 是否首次登录
    /**
     * Only the value 1 is documented, and it marks the main account.
     */
    private int main;// 1 主账号
    /**
     * Only a setter exists here, so the value can be written but no accessor in this class reads
     * it.
     */
    private long create_time;// 创建时间
    private String province;// 省
    private String city;// 市
    private String district;// 区
    /**
     * AppUtil.hideId masks this value for display. For an 18-character number it keeps the first
     * and last 4 characters.
     */
    private String idcard;// 身份证号
    private int sport_score;// 运动评分

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public int getFriendNum() {
        return friendNum;
    }

    public void setFriendNum(int friendNum) {
        this.friendNum = friendNum;
    }

    public int getIsFrist() {
        return isFrist;
    }

    public void setIsFrist(int isFrist) {
        this.isFrist = isFrist;
    }

    public int getMain() {
        return main;
    }

    public void setMain(int main) {
        this.main = main;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public int getSport_score() {
        return sport_score;
    }

    public void setSport_score(int sport_score) {
        this.sport_score = sport_score;
    }
}
