package com.lc.ibps.cloud.mq.core.constants;

import java.util.Locale;

/**
 * Stand-in for the platform's content types of a message template.
 */
public enum ContentType {

	PLAIN, HTML;

	/**
	 * 按名称或值取类型(忽略大小写), 未知类型抛IllegalArgumentException
	 */
	public static ContentType get(String type) {
		return valueOf(String.valueOf(type).toUpperCase(Locale.ROOT));
	}

	/**
	 * 邮件和内部消息为HTML, 短信和微信为纯文本
	 */
	public static ContentType getByMessageType(String msgType) {
		MessageType messageType = MessageType.get(msgType);
		return messageType == MessageType.MAIL || messageType == MessageType.INNER ? HTML : PLAIN;
	}
}
