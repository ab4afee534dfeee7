/*
 * Groups the inputs of one four-part check: URLs for a face image, a tongue image, a waveform
 * image and a voice file, together with a heart value and peak decibel and frequency readings,
 * each with a getter and setter. Unlike the other models here, it does not implement Serializable.
 */
package com.zenmevel.model;

public class SiZhen {
	private String faceImgUrl;
	private String tongueImgUrl;
	private String waveImgUrl;
	private String voiceFileUrl;
	/**
	 * The numeric fields are primitives that default to 0, so a 0 here cannot be told apart from a
	 * reading that was never set.
	 */
	private int heart;
	private float maxDb;
	private float maxHz;

	private String ct_id;

	public String getFaceImgUrl() {
		return faceImgUrl;
	}

	public void setFaceImgUrl(String faceImgUrl) {
		this.faceImgUrl = faceImgUrl;
	}

	public String getTongueImgUrl() {
		return tongueImgUrl;
	}

	public void setTongueImgUrl(String tongueImgUrl) {
		this.tongueImgUrl = tongueImgUrl;
	}

	public String getWaveImgUrl() {
		return waveImgUrl;
	}

	public void setWaveImgUrl(String waveImgUrl) {
		this.waveImgUrl = waveImgUrl;
	}

	public String getVoiceFileUrl() {
		return voiceFileUrl;
	}

	public void setVoiceFileUrl(String voiceFileUrl) {
		this.voiceFileUrl = voiceFileUrl;
	}

	public int getHeart() {
		return heart;
	}

	public void setHeart(int heart) {
		this.heart = heart;
	}

	public float getMaxDb() {
		return maxDb;
	}

	public void setMaxDb(float maxDb) {
		this.maxDb = maxDb;
	}

	public float getMaxHz() {
		return maxHz;
	}

	public void setMaxHz(float maxHz) {
		this.maxHz = maxHz;
	}

	public String getCt_id() {
		return ct_id;
	}

	public void setCt_id(String ct_id) {
		this.ct_id = ct_id;
	}
}
