/*
 * Integration tests that start the full application context and use a reachable RabbitMQ broker to
 * read back what the send endpoint and the three static producer utilities publish. Each test
 * sends through MockMvc or a utility, then next() pulls a JSON body from a queue. Before each test
 * the message and logstash queues are emptied and a fresh private queue is bound to the command
 * fanout exchange. Settings changed inside a test are restored in finally blocks, because the
 * Spring context and its beans are shared by every test in the class. These settings are the user
 * and tenant, the ignore-exception switches, the mq.enabled system property and the provider's
 * producer field.
 */
package com.lc.ibps.cloud.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.message.provider.MessageProvider;
import com.lc.ibps.cloud.message.util.CommandQueueProductorUtil;
import com.lc.ibps.cloud.message.util.LogstashQueueProductorUtil;
import com.lc.ibps.cloud.message.util.MessageQueueProductorUtil;
import com.lc.ibps.cloud.mq.core.model.DefaultMessage;
import com.lc.ibps.cloud.mq.producer.api.IMessageQueueProducer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.AmqpException;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.FanoutExchange;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;

/**
 * 在启动类建立的上下文中, 经由RabbitMQ读回发送的消息
 */
@SpringBootTest
@AutoConfigureMockMvc
class MessageServiceTest {

	/**
	 * Queue names declared by RabbitQueueProducer: the message queue is bound to the message
	 * direct exchange, the logstash queue to the logstash fanout exchange.
	 */
	private static final String MESSAGE_QUEUE = "ibps.queue.message";
	private static final String LOGSTASH_QUEUE = "ibps.queue.logstash.fanout";

	@Autowired
	private MockMvc mockMvc;
	@Autowired
	private RabbitTemplate rabbitTemplate;
	@Autowired
	private AmqpAdmin amqpAdmin;
	@Autowired
	private ObjectMapper objectMapper;
	@Autowired
	private MessageProvider messageProvider;

	/**
	 * Server-named queue made anew in purge(); the command fanout exchange has no queue of its
	 * own, so without this binding commands would be dropped and could not be read.
	 */
	private String commandQueue;

	@BeforeEach
	void purge() {
		// noWait is false, so the purge completes before the test sends; otherwise a leftover from
		// an earlier test could be the message next() returns and fail the assertions.
		amqpAdmin.purgeQueue(MESSAGE_QUEUE, false);
		amqpAdmin.purgeQueue(LOGSTASH_QUEUE, false);
		// The empty name lets the broker choose one, which declareQueue returns; the flags make it
		// non-durable, exclusive and not auto-delete.
		Queue queue = new Queue(amqpAdmin.declareQueue(new Queue("", false, true, false)));
		// A fanout exchange ignores routing keys, so every command published to it is copied into
		// this queue.
		amqpAdmin.declareBinding(BindingBuilder.bind(queue).to(new FanoutExchange("ibps.exchange.command.fanout")));
		commandQueue = queue.getName();
	}

	/**
	 * Waits up to 5000 ms for one message and parses its body as JSON; a timeout gives null, which
	 * fails here with the queue's name rather than as a NullPointerException later.
	 */
	private JsonNode next(String queue) throws Exception {
		Message message = rabbitTemplate.receive(queue, 5000);
		assertNotNull(message, "nothing reached " + queue);
		return objectMapper.readTree(message.getBody());
	}

	@Test
	void providerSendsMessageWithDefaults() throws Exception {
		// receivers goes in as one comma-separated string and must come out as a JSON array of two
		// entries.
		mockMvc.perform(post("/message/send").param("msgType", "mail").param("receivers", "a@x.test,b@x.test").param("content", "hi"))
				.andExpect(jsonPath("$.state").value(200)).andExpect(jsonPath("$.message").value("消息发送成功"));
		JsonNode mail = next(MESSAGE_QUEUE);
		assertEquals("[\"a@x.test\",\"b@x.test\"]", mail.get("receivers").toString());
		assertEquals("hi", mail.at("/template/content").asText());

		// Only msgType is given, so the receiver and content asserted below are the provider's
		// defaults.
		mockMvc.perform(post("/message/send").param("msgType", "sms")).andExpect(jsonPath("$.message").value("消息发送成功"));
		JsonNode sms = next(MESSAGE_QUEUE);
		assertEquals("[\"10000000000\"]", sms.get("receivers").toString());
		assertEquals("测试内容", sms.at("/template/content").asText());
	}

	@Test
	void providerAnswersBadRequestWhenPushFails() throws Exception {
		// The provider's producer is swapped by reflection for one that always throws, to drive
		// the endpoint's failure path; the original goes back in finally so later tests publish
		// again.
		Object producer = ReflectionTestUtils.getField(messageProvider, "messageQueueProducer");
		IMessageQueueProducer<DefaultMessage<?>> failing = message -> {
			throw new IllegalStateException("broker down");
		};
		ReflectionTestUtils.setField(messageProvider, "messageQueueProducer", failing);
		try {
			// The failure is still answered as a JSON body: state and message come from
			// BAD_REQUEST, and cause is the thrown exception's message.
			mockMvc.perform(post("/message/send").param("msgType", "inner"))
					.andExpect(jsonPath("$.state").value(StateEnum.BAD_REQUEST.getCode()))
					.andExpect(jsonPath("$.message").value(StateEnum.BAD_REQUEST.getText()))
					.andExpect(jsonPath("$.cause").value("broker down"));
		} finally {
			ReflectionTestUtils.setField(messageProvider, "messageQueueProducer", producer);
		}
	}

	@Test
	void messageUtilSendsMessageAndTemplate() throws Exception {
		// No user or tenant is set on this thread, so the sender fields must come out as -1 and
		// System.
		MessageQueueProductorUtil.send("mail", List.of("a@x.test"), List.of("A"), "subject", "hello", "html");
		JsonNode message = next(MESSAGE_QUEUE);
		assertEquals("mail", message.get("messageType").asText());
		assertEquals("-1", message.get("senderId").asText());
		assertEquals("System", message.get("senderName").asText());
		assertEquals("[\"a@x.test\"]", message.get("receivers").toString());
		assertEquals("hello", message.at("/template/content").asText());

		// A template send carries the template key and the variables map instead of content; for
		// mail the content type must be HTML.
		MessageQueueProductorUtil.sendByTemplate("mail", List.of("a@x.test"), null, "notice", Map.of("name", "A"));
		JsonNode byTemplate = next(MESSAGE_QUEUE);
		assertEquals("notice", byTemplate.at("/template/key").asText());
		assertEquals("HTML", byTemplate.at("/template/contentType").asText());
		assertEquals("A", byTemplate.at("/variables/name").asText());
	}

	@Test
	void commandUtilSendsToFanout() throws Exception {
		// The lower-case command type must arrive upper-cased as CLEAR_CACHE, while data is passed
		// through unchanged.
		CommandQueueProductorUtil.send("clear_cache", "user", null);
		JsonNode command = next(commandQueue);
		assertEquals("CLEAR_CACHE", command.get("commandType").asText());
		assertEquals("user", command.get("data").asText());
	}

	@Test
	void logstashUtilSendsToFanout() throws Exception {
		// Unlike a command, the log type must arrive exactly as given, in lower case.
		LogstashQueueProductorUtil.send("log", "login", null);
		JsonNode log = next(LOGSTASH_QUEUE);
		assertEquals("log", log.get("commandType").asText());
		assertEquals("login", log.get("data").asText());
	}

	@Test
	void utilitiesSkipIncompleteOrDisabledSends() throws Exception {
		// Each of these six calls lacks something (blank type, no receivers, null content, blank
		// template key, empty data) and must publish nothing; this is only checked at the end.
		MessageQueueProductorUtil.send(" ", List.of("a"), null, "s", "c", "plain");
		MessageQueueProductorUtil.send("sms", List.of(), null, "s", "c", "plain");
		MessageQueueProductorUtil.send("sms", List.of("a"), null, "s", null, "plain");
		MessageQueueProductorUtil.sendByTemplate("sms", List.of("a"), null, " ", null);
		CommandQueueProductorUtil.send("clear_cache", "", null);
		LogstashQueueProductorUtil.send("log", "", null);
		// With the property set to false, all three utilities must skip sending; it is cleared in
		// finally so the calls after it send again.
		System.setProperty("com.lc.mq.enabled", "false");
		try {
			MessageQueueProductorUtil.send("sms", List.of("a"), null, "s", "disabled", "plain");
			CommandQueueProductorUtil.send("clear_cache", "disabled", null);
			LogstashQueueProductorUtil.send("log", "disabled", null);
		} finally {
			System.clearProperty("com.lc.mq.enabled");
		}

		// next() must return "last" from each queue; if any earlier call had published, its
		// message would be read first and the assertion would fail.
		MessageQueueProductorUtil.send("sms", List.of("a"), null, "s", "last", "plain");
		CommandQueueProductorUtil.send("clear_cache", "last", null);
		LogstashQueueProductorUtil.send("log", "last", null);
		assertEquals("last", next(MESSAGE_QUEUE).at("/template/content").asText());
		assertEquals("last", next(commandQueue).get("data").asText());
		assertEquals("last", next(LOGSTASH_QUEUE).get("data").asText());
		// Without a timeout, receive returns at once, so null here means the queue is empty right
		// now.
		assertNull(rabbitTemplate.receive(MESSAGE_QUEUE));
		assertNull(rabbitTemplate.receive(commandQueue));
		assertNull(rabbitTemplate.receive(LOGSTASH_QUEUE));
	}

	@Test
	void senderAndTenantComeFromContext() throws Exception {
		// The user and tenant are held per thread and the send runs on this thread; the message is
		// built during the call, so clearing them before reading the queue does not change what it
		// carries.
		ContextUtil.setCurrentUserId("7");
		ContextUtil.setCurrentUserFullName("张三");
		TenantContext.setCurrentTenantId("t1");
		try {
			MessageQueueProductorUtil.send("inner", List.of("1"), null, "s", "c", "plain");
		} finally {
			ContextUtil.setCurrentUserId(null);
			ContextUtil.setCurrentUserFullName(null);
			TenantContext.setCurrentTenantId(null);
		}
		JsonNode message = next(MESSAGE_QUEUE);
		assertEquals("7", message.get("senderId").asText());
		assertEquals("张三", message.get("senderName").asText());
		assertEquals("t1", message.get("tenantId").asText());
	}

	@Test
	void templateContentTypeFollowsMessageType() throws Exception {
		// Both messages go to the same queue and are read back in send order: sms gives PLAIN,
		// inner gives HTML.
		MessageQueueProductorUtil.sendByTemplate("sms", List.of("1"), null, "notice", null);
		MessageQueueProductorUtil.sendByTemplate("inner", List.of("1"), null, "notice", null);
		assertEquals("PLAIN", next(MESSAGE_QUEUE).at("/template/contentType").asText());
		assertEquals("HTML", next(MESSAGE_QUEUE).at("/template/contentType").asText());
	}

	@Test
	void unknownTypesAreRefused() {
		// An unknown message or command type must throw rather than be skipped like incomplete
		// input.
		assertThrows(IllegalArgumentException.class, () -> MessageQueueProductorUtil.send("fax", List.of("1"), null, "s", "c", "plain"));
		assertThrows(IllegalArgumentException.class, () -> CommandQueueProductorUtil.send("reboot", "x", null));
	}

	@Test
	void failedPushIsThrownUnlessIgnored() {
		// A bare Object has no properties for Jackson to write, so JSON conversion fails inside
		// RabbitTemplate and surfaces as an AmqpException.
		Map<String, Object> unwritable = new HashMap<String, Object>();
		unwritable.put("value", new Object());
		List<Runnable> sends = List.of(
				() -> MessageQueueProductorUtil.send("-1", "System", "sms", List.of("1"), null, "s", "c", "plain", null, unwritable),
				() -> CommandQueueProductorUtil.send("clear_cache", "x", unwritable),
				() -> LogstashQueueProductorUtil.send("log", "x", unwritable));
		sends.forEach(send -> assertThrows(AmqpException.class, send::run));

		// With the switches on, the same three failing sends must return normally; they are
		// removed in finally so that failures are thrown again for other tests.
		MessageQueueProductorUtil.setIgnoreException();
		CommandQueueProductorUtil.setIgnoreException();
		LogstashQueueProductorUtil.setIgnoreException();
		try {
			sends.forEach(Runnable::run);
		} finally {
			MessageQueueProductorUtil.removeIgnoreException();
			CommandQueueProductorUtil.removeIgnoreException();
			LogstashQueueProductorUtil.removeIgnoreException();
		}
	}
}
