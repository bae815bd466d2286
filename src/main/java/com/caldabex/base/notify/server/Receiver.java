/*
 * Receiver id with an optional type; the one-argument constructor leaves the type null.
 */
package com.caldabex.base.notify.server;

/**
 * 消息接收对象，type为空表示用户
 */
public class Receiver {
	public String id;
	public String type;

	public Receiver(String id) {
		this(id, null);
	}

	public Receiver(String id, String type) {
		this.id = id;
		this.type = type;
	}
}
