/*
 * Mutable link between a receive record id, its receiver and the message; set replaces all three
 * at once, and NewMessageCenter.removeMsg matches on the record id.
 */
package com.caldabex.base.notify.server;

/**
 * 投递给一个接收人的消息
 */
public class RecvMsg {
	public RecvMsg() {
	}

	public void set(long recvId, String receiver, NotifyMsg msg) {
		this.recvId = recvId;
		this.receiver = receiver;
		this.msg = msg;
	}

	public long getRecvId() {
		return recvId;
	}

	public String getReceiver() {
		return receiver;
	}

	public NotifyMsg getNotifyMsg() {
		return msg;
	}

	private long recvId;
	private String receiver;
	private NotifyMsg msg;
}
