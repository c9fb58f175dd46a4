/*
 * Logs e, then sets result's state, message, cause.
 */
package com.lc.ibps.cloud.provider;

import com.lc.ibps.cloud.entity.APIResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the platform's com.lc.ibps.cloud.provider.GenericProvider: only setExceptionResult.
 */
public class GenericProvider {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	protected void setExceptionResult(APIResult<?> result, int state, String message, Exception e) {
		logger.error("{}", e.getMessage(), e);
		result.setState(state);
		result.setMessage(message);
		result.setCause(e.getMessage());
	}
}
