/*
 * Process-wide cache of unread messages per receiver, kept in one HashMap that is accessed only
 * through methods synchronized on the single instance. Readers get copies, so they can iterate
 * while others add or remove.
 */
package com.caldabex.base.notify.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 内存中各接收人的未读消息
 */
public class NewMessageCenter {
	public static final NewMessageCenter center = new NewMessageCenter();

	private NewMessageCenter() {
	}

	public synchronized void addNewMsg(String receiver, RecvMsg msg) {
		List<RecvMsg> list = msgs.get(receiver);
		if (list == null) {
			list = new ArrayList<RecvMsg>();
			msgs.put(receiver, list);
		}
		list.add(msg);
	}

	/**
	 * 返回该接收人的未读消息(副本)，没有时返回空列表
	 */
	public synchronized List<RecvMsg> getNewMsgByReceiver(String receiver) {
		List<RecvMsg> list = msgs.get(receiver);
		return list == null ? new ArrayList<RecvMsg>() : new ArrayList<RecvMsg>(list);
	}

	public synchronized void removeMsg(String receiver, long recvId) {
		List<RecvMsg> list = msgs.get(receiver);
		if (list == null) {
			return;
		}
		// Walks backwards so that removing index i does not shift entries still to be checked, and
		// every entry with that id is removed.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getRecvId() == recvId) {
				list.remove(i);
			}
		}
		// Empty lists are dropped, so the map only holds receivers that have unread messages.
		if (list.isEmpty()) {
			msgs.remove(receiver);
		}
	}

	private HashMap<String, List<RecvMsg>> msgs = new HashMap<String, List<RecvMsg>>();
}
