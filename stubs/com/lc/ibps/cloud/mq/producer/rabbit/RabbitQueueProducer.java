/*
 * Each push hands the message's exchange and routing key to RabbitTemplate.convertAndSend; Spring
 * Boot gives the template the static converter bean, so bodies are JSON, and the Declarables bean
 * makes the admin create the exchanges, queues and bindings.
 */
package com.lc.ibps.cloud.mq.producer.rabbit;

import com.lc.ibps.cloud.mq.core.model.DefaultMessage;
import com.lc.ibps.cloud.mq.producer.api.ICommandQueueProducer;
import com.lc.ibps.cloud.mq.producer.api.ILogstashQueueProducer;
import com.lc.ibps.cloud.mq.producer.api.IMessageQueueProducer;

import java.util.Map;

import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Declarables;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.FanoutExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's RabbitMQ producer module: pushes messages, commands and log events as JSON
 * through Spring AMQP's RabbitTemplate, and declares the exchanges and queues that the service names.
 * A message without exchange or routing goes to the template's defaults (application.properties).
 */
@Component
public class RabbitQueueProducer implements IMessageQueueProducer<DefaultMessage<?>>, ICommandQueueProducer<DefaultMessage<?>>, ILogstashQueueProducer {

	private final RabbitTemplate rabbitTemplate;

	public RabbitQueueProducer(RabbitTemplate rabbitTemplate) {
		this.rabbitTemplate = rabbitTemplate;
	}

	@Override
	public void push(DefaultMessage<?> message) {
		rabbitTemplate.convertAndSend(message.getExchange(), message.getRouting(), message);
	}

	@Override
	public void push(Map<String, Object> message) {
		rabbitTemplate.convertAndSend((String) message.get("exchange"), (String) message.get("routing"), message);
	}

	@Bean
	public static Jackson2JsonMessageConverter jsonMessageConverter() {
		return new Jackson2JsonMessageConverter();
	}

	@Bean
	public static Declarables messageQueueDeclarables() {
		DirectExchange message = new DirectExchange("ibps.exchange.message");
		Queue messageQueue = new Queue("ibps.queue.message");
		FanoutExchange logstash = new FanoutExchange("ibps.exchange.logstash.fanout");
		Queue logstashQueue = new Queue("ibps.queue.logstash.fanout");
		return new Declarables(message, messageQueue, BindingBuilder.bind(messageQueue).to(message).with("ibps.routing.key.message"),
				new FanoutExchange("ibps.exchange.command.fanout"), logstash, logstashQueue, BindingBuilder.bind(logstashQueue).to(logstash));
	}
}
