/*
 * Static helper that wraps a log command and its data in a plain map carrying the logstash fanout
 * exchange, queue and routing. It then pushes the map through the ILogstashQueueProducer bean
 * fetched at send time. Building and pushing are split as in the command helper. The same
 * com.lc.mq.enabled property and per-thread ignore flag control whether anything is sent and
 * whether a push failure propagates.
 */
package com.lc.ibps.cloud.message.util;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.mq.producer.api.ILogstashQueueProducer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogstashQueueProductorUtil {

    private static Logger LOGGER = LoggerFactory.getLogger(LogstashQueueProductorUtil.class);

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

    public static <D extends Serializable> Void send(String commandType, D data, Map<String, Object> vars){
        return send(commandType, null, data, vars);
    }

    public static <D extends Serializable> Void send(String commandType, String routingKey, D data, Map<String, Object> vars){
        
        if(!isEnabled()){
            return null;
        }
        
        // commandType is not checked here, so a blank or null value is put into the map as given;
        // only empty data stops the send.
        if (BeanUtils.isEmpty(data)) {
            LOGGER.warn("Data is null.");
            return null;
        }

        if(BeanUtils.isEmpty(vars)){
            vars = new HashMap<String, Object>();
        }

        // Keys are routing, exchange, queue, commandType, data and variables; at this point
        // variables is a map, not null, even when none were passed.
        Map<String, Object> message = new HashMap<String, Object>();
        message.put("routing", StringUtil.isBlank(routingKey) ? "ibps.routing.key.logstash.fanout" : routingKey);
        message.put("exchange", "ibps.exchange.logstash.fanout");
        message.put("queue", "ibps.queue.logstash.fanout");
        message.put("commandType", commandType);
        message.put("data", data);
        message.put("variables", vars);
        
        send(message);

        return null;
    }


    /**
     * 向消息队列发送命令
     *
     * @param message
     */
    public static Void send(Map<String, Object> message) {
        if(!isEnabled()){
            return null;
        }

        if (null == message) {
            LOGGER.warn("Message object is null.");
            return null;
        }

        // Looked up on each call; a missing bean logs a warning and the map is not sent.
        ILogstashQueueProducer logstashQueueProducer = AppUtil.getBean(ILogstashQueueProducer.class);
        if (null == logstashQueueProducer) {
            LOGGER.warn("No instane of com.lc.ibps.cloud.mq.producer.api.ILogstashQueueProducer<DefaultMessage<?>>.");
            return null;
        }

        try {
            logstashQueueProducer.push(message);
        } catch(Exception e) {
            // Rethrown unless this thread set the ignore flag, in which case only a warning with
            // the stack trace is logged.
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
