/*
 * Holds one tongue-diagnosis record as plain strings: identifiers tying it to a check and a
 * member, an image reference, and four finding fields plus a conclusion. Each field is read and
 * written through its own getter and setter. It is Serializable, so a whole record can be passed
 * or stored as one object.
 */
package com.zenmevel.model;

import java.io.Serializable;

/**
 * 舌诊实体类
 * 
 */
public class Shezhen implements Serializable {

	private String testId;// 当前的检测ID
	private String shezhenid;// 舌诊信息的id
	private String memberid;// 用户ID
	/**
	 * Unlike the fields below, this one has no "--" default and stays null until it is set.
	 */
	private String tongueImg;

	/**
	 * The conclusion and finding fields start as "--" rather than null, so their getters return
	 * that placeholder until a setter replaces it.
	 */
	private String conclusion = "--";// 舌诊结论
	private String togueColor = "--";
	private String taiColor = "--";
	private String taiZi = "--";
	private String tonggueXin = "--";

	public Shezhen() {

	}

	public String getTestId() {
		return testId;
	}

	public void setTestId(String testId) {
		this.testId = testId;
	}

	public String getShezhenid() {
		return shezhenid;
	}

	public void setShezhenid(String shezhenid) {
		this.shezhenid = shezhenid;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getTongueImg() {
		return tongueImg;
	}

	public void setTongueImg(String tongueImg) {
		this.tongueImg = tongueImg;
	}

	public String getTogueColor() {
		return togueColor;
	}

	public void setTogueColor(String togueColor) {
		this.togueColor = togueColor;
	}

	public String getTaiColor() {
		return taiColor;
	}

	public void setTaiColor(String taiColor) {
		this.taiColor = taiColor;
	}

	public String getTaiZi() {
		return taiZi;
	}

	public void setTaiZi(String taiZi) {
		this.taiZi = taiZi;
	}

	public String getTonggueXin() {
		return tonggueXin;
	}

	public void setTonggueXin(String tonggueXin) {
		this.tonggueXin = tonggueXin;
	}

	public String getConclusion() {
		return conclusion;
	}

	public void setConclusion(String conclusion) {
		this.conclusion = conclusion;
	}

}
