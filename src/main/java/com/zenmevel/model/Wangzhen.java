/*
 * Holds one inspection-diagnosis record as strings: the check, record and member identifiers, a
 * face image reference, and the face colour, face part, lustre and lip colour findings with a
 * conclusion. Every field has a getter and setter, and the class is Serializable.
 */
package com.zenmevel.model;

import java.io.Serializable;

/**
 * 望诊实体类
 * 
 */
public class Wangzhen implements Serializable {
	private String testId;// 测试ID
	private String wangzhenid;
	private String memberid;
	private String faceimgs;// 关联图片的URL
	/**
	 * The conclusion and the four findings start as "--", so their getters return that placeholder
	 * instead of null until set. The identifiers and the image field have no default and start as
	 * null.
	 */
	private String conclusion = "--";// 望诊的结论
	private String faceColor = "--";// 面色
	private String facePart = "--";// 面部
	private String faceLight = "--";// 光泽
	private String lipColor = "--";// 唇色

	public Wangzhen() {

	}

	public String getTestId() {
		return testId;
	}

	public void setTestId(String testId) {
		this.testId = testId;
	}

	public String getWangzhenid() {
		return wangzhenid;
	}

	public void setWangzhenid(String wangzhenid) {
		this.wangzhenid = wangzhenid;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getFaceimgs() {
		return faceimgs;
	}

	public void setFaceimgs(String faceimgs) {
		this.faceimgs = faceimgs;
	}

	public String getFaceColor() {
		return faceColor;
	}

	public void setFaceColor(String faceColor) {
		this.faceColor = faceColor;
	}

	public String getFacePart() {
		return facePart;
	}

	public void setFacePart(String facePart) {
		this.facePart = facePart;
	}

	public String getFaceLight() {
		return faceLight;
	}

	public void setFaceLight(String faceLight) {
		this.faceLight = faceLight;
	}

	public String getLipColor() {
		return lipColor;
	}

	public void setLipColor(String lipColor) {
		this.lipColor = lipColor;
	}

	public String getConclusion() {
		return conclusion;
	}

	public void setConclusion(String conclusion) {
		this.conclusion = conclusion;
	}
}
