package com.lc.ibps.api.base.constants;

/**
 * Stand-in for the platform's com.lc.ibps.api.base.constants.StateEnum: only the state that this service answers.
 */
public enum StateEnum {

	BAD_REQUEST(400, "错误的请求");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
