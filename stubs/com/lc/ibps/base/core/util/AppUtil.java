/*
 * Spring fills the static context; getBean and getProperty throw NullPointerException before then.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's com.lc.ibps.base.core.util.AppUtil: keeps the application context for static callers.
 */
@Component
public class AppUtil implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	/**
	 * 取该类型的Bean, 没有时返回null
	 */
	public static <T> T getBean(Class<T> cls) {
		return context.getBeanProvider(cls).getIfAvailable();
	}

	public static <T> T getProperty(String key, Class<T> targetType, T defaultValue) {
		return context.getEnvironment().getProperty(key, targetType, defaultValue);
	}
}
