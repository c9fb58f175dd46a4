/*
 * Static helper that turns message requests into DefaultMessage objects on the message exchange
 * and queue and pushes them through the IMessageQueueProducer bean. The shorter overloads fill the
 * sender from the current user context, and the list overload sends one message per type.
 * sendByTemplate passes a template key instead of content through the full send. The full send
 * validates its input, builds the message with its template and hands it to send(DefaultMessage),
 * which obeys the com.lc.mq.enabled property and the per-thread ignore flag.
 */
package com.lc.ibps.cloud.message.util;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.mq.core.constants.ContentType;
import com.lc.ibps.cloud.mq.core.constants.MessageType;
import com.lc.ibps.cloud.mq.core.model.DefaultMessage;
import com.lc.ibps.cloud.mq.core.model.DefaultMessageTemplate;
import com.lc.ibps.cloud.mq.producer.api.IMessageQueueProducer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageQueueProductorUtil {
	
	private static Logger LOGGER = LoggerFactory.getLogger(MessageQueueProductorUtil.class);

    /**
     * 是否忽视发生异常
     */
    private static ThreadLocal<Boolean> ignoreException = new InheritableThreadLocal<Boolean>();
    
    /**
     * 设置允许忽略异常
     */
    public static void setIgnoreException(){
    	ignoreException.set(true);
    }
    
    /**
     * 移除允许忽略异常
     */
    public static void removeIgnoreException(){
    	ignoreException.remove();
    }
    
    /**
     * 判断是否忽略异常
     * @return
     */
    private static boolean isIgnoreException() {
		return Optional.ofNullable(ignoreException.get()).orElse(false);
    }
	
	/**
	 * 向MQ发送消息. (无变量, TYPE_KEY及变量)
	 * 
	 * @param msgTypes		{@link MessageType}
	 * @param receivers		[accountName]
	 * @param receiverNames	fullName
	 * @param subject		消息标题
	 * @param content		消息内容
	 * @param contentType	{@link ContentType}
	 */
	public static void send(List<String> msgTypes, List<String> receivers, List<String> receiverNames, String subject, String content, String contentType){
		// Sender id and name come from the current user context, defaulting to -1 and System when
		// blank.
		send(getSender(), getSenderName(), msgTypes, receivers, receiverNames, subject, content, contentType);
	}
	
	public static void send(String msgType, List<String> receivers, List<String> receiverNames, String subject, String content, String contentType){
		// Passes null typeKey and vars, so content must be non-blank or the full send logs a
		// warning and sends nothing.
		send(getSender(), getSenderName(), msgType, receivers, receiverNames, subject, content, contentType, null, null);
	}
	
	public static void sendByTemplate(String msgType, List<String> receivers, List<String> receiverNames, String typeKey, Map<String, Object> vars){
		sendByTemplate(getSender(), getSenderName(), msgType, receivers, receiverNames, typeKey, vars);
	}
	
	/**
	 * 发送消息 (发送者及发送者姓名)
	 * 
	 * @param sender
	 * @param senderName
	 * @param msgTypes		{@link MessageType}
	 * @param receivers		[accountName]
	 * @param receiverNames	fullName
	 * @param subject		消息标题
	 * @param content		消息内容
	 * @param contentType	{@link ContentType}
	 */ 
	public static void send(String sender, String senderName, List<String> msgTypes, List<String> receivers, List<String> receiverNames, String subject, String content, String contentType){	
		// A null or empty type list logs and sends nothing; otherwise each type yields its own
		// message, e.g. [mail, sms] pushes two messages with the same receivers, subject and
		// content.
		if(BeanUtils.isEmpty(msgTypes)){
			LOGGER.warn("Message type list is null.");
			return;
		}
		
		for (String msgType : msgTypes) {
			send(sender, senderName, msgType, receivers, receiverNames, subject, content, contentType, null, null);	
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param sender
	 * @param senderName
	 * @param msgType		{MessageType}
	 * @param receivers		[accountName]
	 * @param receiverNames	fullName
	 * @param subject		消息标题
	 * @param content		消息内容
	 * @param contentType	{@link ContentType}
	 * @param typeKey		MessageTemplate#key
	 * @param vars
	 */
	public static void send(String sender, String senderName, String msgType, List<String> receivers, List<String> receiverNames, String subject, String content, String contentType, String typeKey, Map<String, Object> vars){		
		
		// Validation order is enabled flag, message type, receivers, then content or template key;
		// the first failing check returns, and every one except the disabled case logs a warning.
		if(!isEnabled()){
			return;
		}
		
		if(StringUtil.isBlank(msgType)){
			LOGGER.warn("Message type is null.");
			return;
		}
		
		if(BeanUtils.isEmpty(receivers)){
			LOGGER.warn("Receiver list is null.");
			return;
		}
		
		// A message needs either literal content or a template key; when both are blank there is
		// nothing to render.
		if(StringUtil.isBlank(content) && StringUtil.isBlank(typeKey)){
			LOGGER.warn("Message content is null.");
			return;
		}
		
		// Null or empty variables become a fresh empty map, so the message always carries a
		// non-null map.
		if(BeanUtils.isEmpty(vars)){
			vars = new HashMap<String, Object>();
		}
		
		DefaultMessage<?> message = new DefaultMessage<Object>();
		message.setTenantId(TenantContext.getCurrentTenantId());
		message.setRouting("ibps.routing.key.message");
		message.setExchange("ibps.exchange.message");
		message.setQueue("ibps.queue.message");
		// Stores the value() of the MessageType resolved from msgType, not its enum name.
		message.setMessageType(MessageType.get(msgType).value());
		message.setSenderId(sender);
		message.setSenderName(senderName);
		message.setReceivers(receivers);
		message.setReceiverNames(receiverNames);
		message.setVariables(vars);

		DefaultMessageTemplate template = new DefaultMessageTemplate();
		// Content type is resolved from the given string; sendByTemplate supplies that string from
		// the message type.
		template.setContentType(ContentType.get(contentType));
		template.setKey(typeKey);
		template.setSubject(subject);
		template.setContent(content);

		message.setTemplate(template);

		send(message);
	}
	
	/**
	 * 通过发送模板消息
	 * 
	 * @param sender
	 * @param senderName
	 * @param msgType
	 * @param receivers
	 * @param receiverNames
	 * @param typeKey
	 * @param vars
	 */
	public static void sendByTemplate(String sender, String senderName, String msgType, List<String> receivers, List<String> receiverNames, String typeKey, Map<String, Object> vars){
		if(StringUtil.isBlank(typeKey)){
			LOGGER.warn("Message template key is null.");
			return;
		}
		
		// Subject and content are null here, so the template key carries the message; the content
		// type name is the one ContentType maps to this message type.
		send(sender, senderName, msgType, receivers, receiverNames, null, null, ContentType.getByMessageType(msgType).name(), typeKey, vars);
	}
	
	/**
	 * 向消息队列发送消息
	 * 
	 * @param message
	 */
	public static void send(DefaultMessage<?> message) {
		
		if(!isEnabled()){
			return;
		}
				
		if(null == message){
			LOGGER.warn("Message object is null.");
			return;
		}
		
		// Fetched on every call; when no bean exists a warning is logged and the message is not
		// sent.
		IMessageQueueProducer<DefaultMessage<?>> messageQueueProducer = AppUtil.getBean(IMessageQueueProducer.class);
		if(null == messageQueueProducer){
			LOGGER.warn("No instane of com.lc.ibps.cloud.mq.producer.api.IMessageQueueProducer<DefaultMessage>.");
			return;
		}
        try {
			messageQueueProducer.push(message);
		} catch(Exception e) {
        	// Rethrown unless this thread allowed ignoring; ignored failures are logged with their
        	// stack trace.
        	if(!isIgnoreException()) {
        		throw e;
        	}
			LOGGER.warn("{}", e.getMessage(), e);
        }
	}
	
	private static String getSender(){
		// Blank covers null as well as empty, and in either case the id -1 is used.
		if(StringUtil.isBlank(ContextUtil.getCurrentUserId())){
			return "-1";
		}
		
		return ContextUtil.getCurrentUserId();
	}
	
	private static String getSenderName(){
		if(StringUtil.isBlank(ContextUtil.getCurrentUserFullName())){
			// Same fallback for the name, giving System when no user full name is available.
			return "System";
		}
		
		return ContextUtil.getCurrentUserFullName();
	}
	
	private static boolean isEnabled(){
		// A missing property counts as enabled, because the default argument is true.
		return AppUtil.getProperty("com.lc.mq.enabled", Boolean.class, true);
	}
}
