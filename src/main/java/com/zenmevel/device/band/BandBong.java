/*
 * Holds one public Bong instance and adds no behavior.
 */
package com.zenmevel.device.band;

import com.dalrerel.sdk.Bong;

public class BandBong {
	public Bong bong;
}
