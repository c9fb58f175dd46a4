package com.lc.ibps.cloud.mq.core.constants;

import java.util.Locale;

/**
 * Stand-in for the platform's command types; the service names none, so one: clearing caches.
 */
public enum CommandType {

	CLEAR_CACHE;

	/**
	 * 按名称或值取类型(忽略大小写), 未知类型抛IllegalArgumentException
	 */
	public static CommandType get(String type) {
		return valueOf(String.valueOf(type).toUpperCase(Locale.ROOT));
	}
}
