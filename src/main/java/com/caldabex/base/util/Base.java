/*
 * Every call rereads configuration group index and builds a fresh DBConnection from its driver,
 * URL, user name and password; the business database is group 1.
 */
package com.caldabex.base.util;

import abu.pool.db.DBConfigFile;
import abu.pool.db.DBConnection;

/**
 * 引擎基类：按db.properties创建数据库连接
 */
public class Base {
	/**
	 * 按db.properties中第index组配置创建新的数据库连接
	 */
	public static DBConnection newDB(int index) {
		DBConfigFile config = new DBConfigFile(index);
		return new DBConnection(config.driver, config.url, config.username, config.password);
	}

	/**
	 * 业务数据库连接
	 */
	public static DBConnection newBusDB() {
		return newDB(1);
	}
}
