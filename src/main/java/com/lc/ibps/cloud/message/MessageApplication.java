/*
 * Boots the message service as a Spring Boot application that scans all of com.lc.ibps, so
 * components under the stubs packages are picked up too.
 */
package com.lc.ibps.cloud.message;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 消息服务启动类
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
public class MessageApplication {

	public static void main(String[] args) {
		SpringApplication.run(MessageApplication.class, args);
	}
}
