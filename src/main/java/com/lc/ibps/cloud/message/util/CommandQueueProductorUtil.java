/*
 * Static helper that packs a command type, payload and variables into a DefaultMessage on the
 * command fanout exchange and pushes it through the ICommandQueueProducer bean looked up at send
 * time. The higher-level send builds the message and delegates to send(DefaultMessage). Both
 * return early when the com.lc.mq.enabled property is false. A per-thread flag, set and cleared by
 * the caller around a block, decides whether a failed push is rethrown or only logged.
 */
package com.lc.ibps.cloud.message.util;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.cloud.mq.core.constants.CommandType;
import com.lc.ibps.cloud.mq.core.model.DefaultMessage;
import com.lc.ibps.cloud.mq.producer.api.ICommandQueueProducer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandQueueProductorUtil {

    private static Logger LOGGER = LoggerFactory.getLogger(CommandQueueProductorUtil.class);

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
        // An unset flag reads as false, so exceptions are rethrown by default.
        return Optional.ofNullable(ignoreException.get()).orElse(false);
    }

    public static <D extends Serializable> Void send(String commandType, D data, Map<String, Object> vars){
        return send(commandType, null, data, vars);
    }

    public static <D extends Serializable> Void send(String commandType, String routingKey, D data, Map<String, Object> vars){
        
        if(!isEnabled()){
            return null;
        }

        if (StringUtil.isBlank(commandType)) {
            LOGGER.warn("Command type is null.");
            return null;
        }

        // Checks run in the order enabled, command type, data; a failed type or data check logs a
        // warning and returns null without sending, while the disabled case returns silently.
        if (BeanUtils.isEmpty(data)) {
            LOGGER.warn("Data is null.");
            return null;
        }

        if(BeanUtils.isEmpty(vars)){
            vars = new HashMap<String, Object>();
        }

        DefaultMessage<D> message = new DefaultMessage<D>();
        message.setTenantId(TenantContext.getCurrentTenantId());
        message.setExchange("ibps.exchange.command.fanout");
        // A blank routing key, including the null passed by the three-argument overload, falls
        // back to the command fanout key.
        message.setRouting(StringUtil.isBlank(routingKey) ? "ibps.routing.key.command.fanout" :  routingKey);
        // Stores the enum constant name of the CommandType that get resolves from the given
        // string.
        message.setCommandType(CommandType.get(commandType).name());
        message.setData(data);
        message.setVariables(vars);

        send(message);

        return null;
    }


    /**
     * 向消息队列发送命令
     *
     * @param message
     */
    public static <D extends Serializable> Void send(DefaultMessage<D> message) {
        // Checked again here because callers may build a message themselves and call this overload
        // directly.
        if(!isEnabled()){
            return null;
        }

        if (null == message) {
            LOGGER.warn("Message object is null.");
            return null;
        }

        // The producer is fetched from the application context on every call rather than kept in a
        // field.
        ICommandQueueProducer<DefaultMessage<?>> commandQueueProducer = AppUtil.getBean(ICommandQueueProducer.class);
        if (null == commandQueueProducer) {
            LOGGER.warn("No instane of com.lc.ibps.cloud.mq.producer.api.ICommandQueueProducer<DefaultMessage>.");
            return null;
        }

        try {
            commandQueueProducer.push(message);
        } catch(Exception e) {
            // Without the thread flag the exception propagates unchanged; with it, the push
            // failure is only logged and the method still returns null.
            if(!isIgnoreException()) {
                throw e;
            }
            LOGGER.warn("{}", e.getMessage(), e);
        }
        return null;
    }

    private static boolean isEnabled(){
        return AppUtil.getProperty("com.lc.mq.enabled", Boolean.class, true);
    }
}
