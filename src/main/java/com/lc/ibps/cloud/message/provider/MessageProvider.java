/*
 * Exposes a test HTTP endpoint that builds one message for a chosen channel and pushes it straight
 * to the injected message queue producer. The POST handler picks one of four private builders by a
 * case-insensitive type name. Each builder fills a DefaultMessage with a plain-text template keyed
 * "test", puts in fixed default receivers or content when the request leaves them out, and pushes
 * it. Any failure, including an unknown type, is turned into the returned APIResult instead of
 * escaping to the caller.
 */
package com.lc.ibps.cloud.message.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.mq.core.constants.ContentType;
import com.lc.ibps.cloud.mq.core.constants.MessageType;
import com.lc.ibps.cloud.mq.core.model.DefaultMessage;
import com.lc.ibps.cloud.mq.core.model.DefaultMessageTemplate;
import com.lc.ibps.cloud.mq.producer.api.IMessageQueueProducer;
import com.lc.ibps.cloud.provider.GenericProvider;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "消息中心-测试", value = "消息中心-测试")
@RestController
@RequestMapping("/message")
public class MessageProvider extends GenericProvider {

	/**
	 * Injected with required = false, so the application context can start without any producer
	 * bean; every builder below pushes through this field.
	 */
	@Autowired(required = false)
	private IMessageQueueProducer<DefaultMessage<?>> messageQueueProducer;

	@ApiOperation(value = "通过MQ发送", notes = "通过MQ发送", extensions = @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }))
	@Signature
	@RequestMapping(value = "send", method = { RequestMethod.POST })
	public APIResult<Void> send(@ApiParam(name = "msgType", value = "消息类型", required = true) @RequestParam(name = "msgType", required = true) String msgType,
								@ApiParam(name = "receivers", value = "接收人", required = false) @RequestParam(name = "receivers", required = false) List<String> receivers,
								@ApiParam(name = "receiverNames", value = "接收人姓名", required = false) @RequestParam(name = "receiverNames", required = false) List<String> receiverNames,
								@ApiParam(name = "content", value = "消息内容", required = false) @RequestParam(name = "content", required = false) String content){

		APIResult<Void> result = new APIResult<Void>();
		// Everything, including the builders' push calls, runs inside this try, so the endpoint
		// returns a result body rather than letting an exception reach the framework.
		try{

			if("inner".equalsIgnoreCase(msgType)){
				this.sendInner(receivers, receiverNames, content);
			} else if("mail".equalsIgnoreCase(msgType)){
				this.sendEmail(receivers, content);
			} else if("sms".equalsIgnoreCase(msgType)){
				this.sendSms(receivers, content);
			} else if("wechat".equalsIgnoreCase(msgType)){
				this.sendWechat(receivers, content);
			} else {
				// An unsupported or null type ends here, and the catch below turns it into a
				// BAD_REQUEST result; for example, msgType=fax yields the bad-request code with
				// this message.
				throw new IllegalArgumentException("不支持的消息类型: " + msgType);
			}

			// Set only once the chosen builder has returned without throwing.
			result.setMessage("消息发送成功");
		}catch(Exception e){
			// Every exception type maps to the same BAD_REQUEST code and text, so a failed push
			// and a bad type look alike to the client.
			this.setExceptionResult(result, StateEnum.BAD_REQUEST.getCode(), StateEnum.BAD_REQUEST.getText(), e);
		}

		return result;
	}


	/**
	 * Builds an inner message sent as the system user with sender id -1.
	 */
	private void sendInner(List<String> receivers, List<String> receiverNames, String content){
		DefaultMessage<?> message = new DefaultMessage<Object>();
		message.setMessageType(MessageType.INNER.name());
		message.setSenderId("-1");
		message.setSenderName("系统用户");
		// Receivers and their names are replaced together only when receivers is empty; if
		// receivers are given, receiverNames is used exactly as passed, even if it is null or of a
		// different length.
		if(BeanUtils.isEmpty(receivers)){
			receivers = new ArrayList<String>();
			receivers.add("1");

			receiverNames = new ArrayList<String>();
			receiverNames.add("管理员");
		}
		message.setReceivers(receivers);
		message.setReceiverNames(receiverNames);

		DefaultMessageTemplate template = new DefaultMessageTemplate();
		template.setContentType(ContentType.PLAIN);
		template.setKey("test");
		template.setName("测试");
		template.setSubject("内部消息测试");
		// Blank content, including whitespace only, falls back to the fixed default text, so the
		// template never carries empty content.
		if(StringUtil.isBlank(content)){
			content = "测试内容";
		}
		template.setContent(content);
		message.setTemplate(template);

		// Pushed without tenant, exchange, queue or routing values; only type, sender, receivers
		// and template are filled in.
		messageQueueProducer.push(message);
	}

	/**
	 * Same shape as sendInner, but with no sender fields and no receiver names; an empty receiver
	 * list is replaced by one fixed mail address.
	 */
	private void sendEmail(List<String> receivers, String content){
		DefaultMessage<?> message = new DefaultMessage<Object>();
		message.setMessageType(MessageType.MAIL.name());
		if(BeanUtils.isEmpty(receivers)){
			receivers = new ArrayList<String>();
			receivers.add("receiver@mail.example");
		}
		message.setReceivers(receivers);

		DefaultMessageTemplate template = new DefaultMessageTemplate();
		template.setContentType(ContentType.PLAIN);
		template.setKey("test");
		template.setName("测试");
		template.setSubject("邮件测试");
		if(StringUtil.isBlank(content)){
			content = "测试内容";
		}
		template.setContent(content);
		message.setTemplate(template);

		messageQueueProducer.push(message);
	}

	private void sendSms(List<String> receivers, String content){
		DefaultMessage<?> message = new DefaultMessage<Object>();
		message.setMessageType(MessageType.SMS.name());
		// Empty receivers fall back to one fixed number, so this send always has a target.
		if(BeanUtils.isEmpty(receivers)){
			receivers = new ArrayList<String>();
			receivers.add("10000000000");
		}
		message.setReceivers(receivers);

		DefaultMessageTemplate template = new DefaultMessageTemplate();
		template.setContentType(ContentType.PLAIN);
		template.setKey("test");
		template.setName("测试");
		template.setSubject("短信消息测试");
		if(StringUtil.isBlank(content)){
			content = "测试内容";
		}
		template.setContent(content);
		message.setTemplate(template);

		messageQueueProducer.push(message);
	}

	/**
	 * As in the other builders, only the message type, default receiver and subject differ; the
	 * template key and name are shared.
	 */
	private void sendWechat(List<String> receivers, String content){
		DefaultMessage<?> message = new DefaultMessage<Object>();
		message.setMessageType(MessageType.WECHAT.name());
		if(BeanUtils.isEmpty(receivers)){
			receivers = new ArrayList<String>();
			receivers.add("testuser");
		}
		message.setReceivers(receivers);

		DefaultMessageTemplate template = new DefaultMessageTemplate();
		template.setContentType(ContentType.PLAIN);
		template.setKey("test");
		template.setName("测试");
		template.setSubject("微信消息测试");
		if(StringUtil.isBlank(content)){
			content = "测试内容";
		}
		template.setContent(content);
		message.setTemplate(template);

		messageQueueProducer.push(message);
	}
}
