/*
 * Plain serializable bean for one queue message; Jackson writes it through these getters, so the
 * property names such as receivers, template, variables, data and commandType are the JSON field
 * names the tests read.
 */
package com.lc.ibps.cloud.mq.core.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's queue message: where it goes, who sends and receives it, and what it carries.
 */
public class DefaultMessage<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tenantId;
	private String exchange;
	private String routing;
	private String queue;
	private String messageType;
	private String commandType;
	private String senderId;
	private String senderName;
	private List<String> receivers;
	private List<String> receiverNames;
	private Map<String, Object> variables;
	private DefaultMessageTemplate template;
	private T data;

	public String getTenantId() { return tenantId; }
	public void setTenantId(String tenantId) { this.tenantId = tenantId; }
	public String getExchange() { return exchange; }
	public void setExchange(String exchange) { this.exchange = exchange; }
	public String getRouting() { return routing; }
	public void setRouting(String routing) { this.routing = routing; }
	public String getQueue() { return queue; }
	public void setQueue(String queue) { this.queue = queue; }
	public String getMessageType() { return messageType; }
	public void setMessageType(String messageType) { this.messageType = messageType; }
	public String getCommandType() { return commandType; }
	public void setCommandType(String commandType) { this.commandType = commandType; }
	public String getSenderId() { return senderId; }
	public void setSenderId(String senderId) { this.senderId = senderId; }
	public String getSenderName() { return senderName; }
	public void setSenderName(String senderName) { this.senderName = senderName; }
	public List<String> getReceivers() { return receivers; }
	public void setReceivers(List<String> receivers) { this.receivers = receivers; }
	public List<String> getReceiverNames() { return receiverNames; }
	public void setReceiverNames(List<String> receiverNames) { this.receiverNames = receiverNames; }
	public Map<String, Object> getVariables() { return variables; }
	public void setVariables(Map<String, Object> variables) { this.variables = variables; }
	public DefaultMessageTemplate getTemplate() { return template; }
	public void setTemplate(DefaultMessageTemplate template) { this.template = template; }
	public T getData() { return data; }
	public void setData(T data) { this.data = data; }
}
