/*
 * Serializable record of one exercise entry, holding intensity, duration and the rpegrade value as
 * ints, plus a submission timestamp as a long, each with a getter and setter.
 */
package com.zenmevel.model;

import java.io.Serializable;

public class Sport implements Serializable {

	/**
	 * No field has a sentinel value, so an entry that was never filled in reads as zero intensity,
	 * zero time and grade 0.
	 */
	private int sportitensity;
	private int sporttime;
	private int rpegrade;
	private long submittime;
	public Sport() {
		super();
	}
	
	public int getSportitensity() {
		return sportitensity;
	}
	public void setSportitensity(int sportitensity) {
		this.sportitensity = sportitensity;
	}
	public int getSporttime() {
		return sporttime;
	}
	public void setSporttime(int sporttime) {
		this.sporttime = sporttime;
	}
	public int getRpegrade() {
		return rpegrade;
	}
	public void setRpegrade(int rpegrade) {
		this.rpegrade = rpegrade;
	}
	public long getSubmittime() {
		return submittime;
	}
	public void setSubmittime(long submittime) {
		this.submittime = submittime;
	}
	
}
