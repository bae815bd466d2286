/*
 * Hands out increasing ids that start just above the table's largest id, which is read once when
 * the object is built.
 */
package com.caldabex.base.util;

import abu.pool.db.DBConnection;
import abu.pool.db.DBProcess;

import java.sql.ResultSet;
import java.util.Calendar;

public class MaxId {
	public MaxId(String table) {
		this(1, table);
	}
	
	public MaxId(int dbType, String table) {
		DBConnection db = Base.newDB(dbType);
		
		try {
			db.query("SELECT MAX(id) AS MAXID FROM " + table, new DBProcess() {
				public void process(ResultSet rs) throws Exception {
					// For an empty table MAX gives SQL NULL and getLong returns 0, so the first id
					// is 1.
					if (rs.next()) {
						lastId = rs.getLong("MAXID");
					}
				}
			});
		} catch (Exception e) {
			// If the query fails, numbering starts from the current time in milliseconds.
			lastId = Calendar.getInstance().getTimeInMillis();
		}
	}
	
	public synchronized long getNextId() {
		return ++lastId;
	}
	
	public long getCurrentId() {
		return lastId;
	}
	
	private long lastId;
}
