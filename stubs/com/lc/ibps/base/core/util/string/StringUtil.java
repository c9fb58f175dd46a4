package com.lc.ibps.base.core.util.string;

/**
 * Stand-in for the platform's com.lc.ibps.base.core.util.string.StringUtil: only isBlank.
 */
public class StringUtil {

	public static boolean isBlank(String str) {
		return str == null || str.isBlank();
	}
}
