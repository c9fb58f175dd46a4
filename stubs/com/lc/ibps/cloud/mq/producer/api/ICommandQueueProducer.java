package com.lc.ibps.cloud.mq.producer.api;

/**
 * Stand-in for the platform's command producer interface.
 */
public interface ICommandQueueProducer<M> {

	void push(M message);
}
