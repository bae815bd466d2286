/*
 * Each getter reads a NOTIF item from ConfigLib on every call and returns null when it is unset;
 * MsgManager concatenates these names into its receiver query.
 */
package com.caldabex.base.notify.server;

import abu.configlib.ConfigLib;

/**
 * 消息站的用户表定义：用户表名、用户编码字段、用户名称字段
 */
public class MessageStation {
	public String getUserTable() {
		return ConfigLib.getInstance().getSystemItemValue("NOTIF", "USER_TABLE");
	}

	public String getUserIdField() {
		return ConfigLib.getInstance().getSystemItemValue("NOTIF", "USER_ID_FIELD");
	}

	public String getUserNameField() {
		return ConfigLib.getInstance().getSystemItemValue("NOTIF", "USER_NAME_FIELD");
	}
}
