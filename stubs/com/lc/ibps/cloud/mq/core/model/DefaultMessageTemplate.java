/*
 * Template part of a message; Jackson writes contentType by enum name, so PLAIN or HTML.
 */
package com.lc.ibps.cloud.mq.core.model;

import com.lc.ibps.cloud.mq.core.constants.ContentType;

import java.io.Serializable;

/**
 * Stand-in for the platform's message template: what a message says, or the key of a stored template.
 */
public class DefaultMessageTemplate implements Serializable {

	private static final long serialVersionUID = 1L;

	private ContentType contentType;
	private String key;
	private String name;
	private String subject;
	private String content;

	public ContentType getContentType() { return contentType; }
	public void setContentType(ContentType contentType) { this.contentType = contentType; }
	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
}
