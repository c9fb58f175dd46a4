package com.lc.ibps.cloud.mq.producer.api;

/**
 * Stand-in for the platform's message producer interface.
 */
public interface IMessageQueueProducer<M> {

	void push(M message);
}
