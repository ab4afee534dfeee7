/*
 * Serializable record of one temperature entry: a forehead reading, an oxter reading and a
 * submission timestamp. Each is a primitive that reads 0 until its setter is called.
 */
package com.zenmevel.model;

import java.io.Serializable;

public class Thermometer implements Serializable {

	private float forehead;
	private float oxter;
	private long submittime;

	public Thermometer() {
		super();
	}

	public float getForehead() {
		return forehead;
	}

	public void setForehead(float forehead) {
		this.forehead = forehead;
	}

	public float getOxter() {
		return oxter;
	}

	public void setOxter(float oxter) {
		this.oxter = oxter;
	}

	public long getSubmittime() {
		return submittime;
	}

	public void setSubmittime(long submittime) {
		this.submittime = submittime;
	}

}
