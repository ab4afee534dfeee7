/*
 * Serializable record of one sleep entry, holding a quality grade, a duration and a submission
 * timestamp, each with a getter and setter.
 */
package com.zenmevel.model;

import java.io.Serializable;

public class Sleep implements Serializable {
	private int sleepqualitygrade;
	/**
	 * Starts at -1 rather than 0, so a sleep time that was never set can be told apart from a zero
	 * duration.
	 */
	private float sleeptime = -1;
	private long submittime;
	public Sleep() {
		super();
	}
	public int getSleepqualitygrade() {
		return sleepqualitygrade;
	}
	public void setSleepqualitygrade(int sleepqualitygrade) {
		this.sleepqualitygrade = sleepqualitygrade;
	}
	public float getSleeptime() {
		return sleeptime;
	}
	public void setSleeptime(float sleeptime) {
		this.sleeptime = sleeptime;
	}
	public long getSubmittime() {
		return submittime;
	}
	public void setSubmittime(long submittime) {
		this.submittime = submittime;
	}
}
