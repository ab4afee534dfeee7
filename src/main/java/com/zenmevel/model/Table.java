/*
 * Serializable wrapper for one string array, which the setter and getter store and return by
 * reference, exactly as given.
 */
package com.zenmevel.model;

import java.io.Serializable;

public class Table implements Serializable{

	private  String[] txts;

	public  String[] getTxts() {
		return txts;
	}

	public  void setTxts(String[] txts) {
		this.txts = txts;
	}

}
