/*
 * Makes HashMap<String, String> a concrete named class and fixes its serialVersionUID at 1 for
 * serialization.
 */
package com.zenmevel.model;

import java.util.HashMap;

public class StringHashMap extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

}
