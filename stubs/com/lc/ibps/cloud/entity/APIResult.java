package com.lc.ibps.cloud.entity;

/**
 * Stand-in for the platform's com.lc.ibps.cloud.entity.APIResult: the JSON answer of a provider.
 */
public class APIResult<T> {

	private int state = 200;
	private String message;
	private String cause;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}
}
