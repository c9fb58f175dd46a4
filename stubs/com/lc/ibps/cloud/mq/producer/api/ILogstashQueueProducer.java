package com.lc.ibps.cloud.mq.producer.api;

import java.util.Map;

/**
 * Stand-in for the platform's log event producer interface.
 */
public interface ILogstashQueueProducer {

	void push(Map<String, Object> message);
}
