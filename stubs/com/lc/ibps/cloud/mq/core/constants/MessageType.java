package com.lc.ibps.cloud.mq.core.constants;

import java.util.Locale;

/**
 * Stand-in for the platform's message types: inner message, mail, SMS and WeChat.
 */
public enum MessageType {

	INNER, MAIL, SMS, WECHAT;

	public String value() {
		return name().toLowerCase(Locale.ROOT);
	}

	/**
	 * 按名称或值取类型(忽略大小写), 未知类型抛IllegalArgumentException
	 */
	public static MessageType get(String type) {
		return valueOf(String.valueOf(type).toUpperCase(Locale.ROOT));
	}
}
