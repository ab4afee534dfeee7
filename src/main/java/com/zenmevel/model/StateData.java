/*
 * Serializable pair of an element name and its integer score, optionally with three text fields
 * for the not-yet, near and already levels described in the field comments. Three constructors
 * cover no values, name and score only, or all five values.
 */
package com.zenmevel.model;

import java.io.Serializable;

public class StateData implements Serializable {

	private String element; // 要素名称
	private int score; // 得分
	private String havenot; // 不具备
	private String near; // 接近具备
	private String already; // 已具备

	public StateData() {
	}

	/**
	 * Leaves havenot, near and already null, so callers that read those fields must allow for
	 * null.
	 */
	public StateData(String element, int score) {
		this.element = element;
		this.score = score;
	}

	public StateData(String element, int score, String havenot, String near,
			String already) {
		this.element = element;
		this.score = score;
		this.havenot = havenot;
		this.near = near;
		this.already = already;
	}

	public String getHavenot() {
		return havenot;
	}

	public void setHavenot(String havenot) {
		this.havenot = havenot;
	}

	public String getNear() {
		return near;
	}

	public void setNear(String near) {
		this.near = near;
	}

	public String getAlready() {
		return already;
	}

	public void setAlready(String already) {
		this.already = already;
	}

	public String getElement() {
		return element;
	}

	public void setElement(String element) {
		this.element = element;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

}
