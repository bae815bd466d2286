/*
 * Builds message beans from T_MESSAGE_SEND rows. listFrom picks the filter for a list type, and
 * toMsgBean copies one row into a new instance made from the caller's prototype bean, then runs
 * the receiver query on a further connection. The prototype beans passed in are never filled,
 * because createBean gives each message and receiver its own instance. deleteMessage clears the
 * in-memory unread cache from the receive rows before it deletes any rows.
 */
package com.caldabex.base.notify.server;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.db.DBProcess;

import com.caldabex.base.json.RandooJsonBean;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for sent messages, the message-side twin of RecvManager. Every call gets its own
 * connection from NotifyEngine.newBusDB.
 */
public class MsgManager {

	/**
	 * getType "N" (the default) lists the messages operateUser received and has not read, "Y" those
	 * received and read, "S" those operateUser sent; newest first. page is bound as the LIMIT
	 * offset.
	 */
	public static List<RandooJsonBean> getMsgList(final RandooJsonBean msgBean,
			final RandooJsonBean userBean, Integer page, Integer rows,
			String operateUser, String getType) throws Exception {
		final List<RandooJsonBean> msgList = new ArrayList<RandooJsonBean>();
		// Placeholders bind in order: operateUser inside the filter, then page as the offset and
		// rows as the count, so page 20 with rows 10 skips 20 rows, not 20 pages.
		String sql = "SELECT DISTINCT A.* " + listFrom(getType)
				+ " ORDER BY A.SEND_TIME DESC, A.id DESC LIMIT ? , ? ";
		DBConnection db = NotifyEngine.newBusDB();
		db.query(sql, new DBParameter[] { new DBParameter(3, operateUser),
				new DBParameter(1, page), new DBParameter(1, rows) },
				new DBProcess() {
					@Override
					public void process(ResultSet rs) throws Exception {
						while (rs.next()) {
							// toMsgBean runs its receiver query while this result set is still
							// open, using a separate connection.
							msgList.add(toMsgBean(rs, msgBean, userBean));
						}
					}
				});
		return msgList;
	}

	/**
	 * Uses the same filter as getMsgList without paging.
	 */
	public static int getMsgListCount(String operateUser, String getType) throws Exception {
		// A one-element array lets the anonymous DBProcess write the result; it stays 0 if no row
		// comes back.
		final int[] count = new int[1];
		DBConnection db = NotifyEngine.newBusDB();
		// Counting DISTINCT A.id matches the distinct rows the list returns, since the join
		// repeats a message when a receiver has more than one receive row for it.
		db.query("SELECT COUNT(DISTINCT A.id) count " + listFrom(getType),
				new DBParameter[] { new DBParameter(3, operateUser) },
				new DBProcess() {
					@Override
					public void process(ResultSet rs) throws Exception {
						if (rs.next()) {
							count[0] = rs.getInt("count");
						}
					}
				});
		return count[0];
	}

	/**
	 * If no row matches, null is returned.
	 */
	public static RandooJsonBean getMsgDetail(final RandooJsonBean msgBean,
			final RandooJsonBean userBean, Long msgId) throws Exception {
		final RandooJsonBean[] msg = new RandooJsonBean[1];
		DBConnection db = NotifyEngine.newBusDB();
		db.query("SELECT A.* FROM T_MESSAGE_SEND A WHERE A.id = ?",
				new DBParameter[] { new DBParameter(2, msgId) },
				new DBProcess() {
					@Override
					public void process(ResultSet rs) throws Exception {
						if (rs.next()) {
							msg[0] = toMsgBean(rs, msgBean, userBean);
						}
					}
				});
		return msg[0];
	}

	/**
	 * Deletes the message's receive rows, its receiver rows and the message in one transaction,
	 * and drops its unread copies from NewMessageCenter.
	 */
	public static void deleteMessage(Long msgId) throws Exception {
		DBConnection db = NotifyEngine.newBusDB();
		// The cache is cleared before the deletes, because afterwards the receive ids and
		// receivers can no longer be looked up.
		db.query("SELECT id,RECEIVER FROM T_MESSAGE_RECEIVE WHERE SEND_id = ?",
				new DBParameter[] { new DBParameter(2, msgId) },
				new DBProcess() {
					@Override
					public void process(ResultSet rs) throws Exception {
						while (rs.next()) {
							// removeMsg returns early for a receiver with no cached list, so
							// receivers whose copy was already read are skipped.
							NewMessageCenter.center.removeMsg(rs.getString("RECEIVER"), rs.getLong("id"));
						}
					}
				});
		// One parameter array serves all three statements, since the message id is the only
		// placeholder in each.
		DBParameter[] byId = { new DBParameter(2, msgId) };
		// Receive rows go first, then receiver rows, and the message row last.
		db.update(new String[] {
				"DELETE FROM T_MESSAGE_RECEIVE WHERE SEND_id = ?",
				"DELETE FROM T_MSEND_RECEIVE WHERE SEND_id = ?",
				"DELETE FROM T_MESSAGE_SEND WHERE id = ?" },
				new DBParameter[][] { byId, byId, byId });
	}

	/**
	 * The FROM and WHERE part for getType, with operateUser as its only placeholder.
	 */
	private static String listFrom(String getType) {
		// S filters on the sender with no join; any other type, including null, joins the receive
		// rows and falls through to Y or the unread filter.
		if ("S".equals(getType)) {
			return "FROM T_MESSAGE_SEND A WHERE A.SEND_USER = ?";
		}
		String sql = "FROM T_MESSAGE_SEND A INNER JOIN T_MESSAGE_RECEIVE B ON A.id = B.SEND_id"
				+ " WHERE B.RECEIVER = ? AND ";
		if ("Y".equals(getType)) {
			return sql + "B.RECEIVE_STATUS = 'read'";
		}
		// A null status counts as unread, because comparing NULL with != 'read' is not true in SQL
		// and needs the explicit IS NULL.
		return sql + "(B.RECEIVE_STATUS IS NULL OR B.RECEIVE_STATUS != 'read')";
	}

	private static RandooJsonBean toMsgBean(ResultSet rs, RandooJsonBean msgBean,
			RandooJsonBean userBean) throws Exception {
		RandooJsonBean msg = msgBean.createBean();
		// Read once and reused as the key for the receiver lookup.
		long sendId = rs.getLong("id");
		msg.set("sendId", sendId);
		msg.set("title", rs.getString("TITLE"));
		msg.set("content", rs.getString("CONTENT"));
		msg.set("sendStatus", rs.getString("SEND_STATUS"));
		msg.set("sendMode", rs.getString("SEND_MODE"));
		msg.set("timerType", rs.getString("TIMER_TYPE"));
		msg.set("triggerTime", rs.getTimestamp("TRIGGER_TIME"));
		// getInt returns 0 for a NULL column, so unset intervals and counts read as 0.
		msg.set("cycleInterval", rs.getInt("CYCLE_INTERVAL"));
		msg.set("appendInterval", rs.getInt("APPEND_INTERVAL"));
		msg.set("sendTimes", rs.getInt("SEND_TIMES"));
		msg.set("fromType", rs.getString("FROM_TYPE"));
		msg.set("sendFrom", rs.getString("SEND_FROM"));
		msg.set("sendUser", rs.getString("SEND_USER"));
		msg.set("sendTime", rs.getTimestamp("SEND_TIME"));
		// Runs one receiver query per message, so a page of 10 messages costs 10 further queries.
		msg.set("userList", getMsgUserList(userBean, sendId));
		return msg;
	}

	/**
	 * The receivers of a message with their names and read status.
	 */
	private static List<RandooJsonBean> getMsgUserList(final RandooJsonBean userBean,
			long sendId) throws Exception {
		final List<RandooJsonBean> userList = new ArrayList<RandooJsonBean>();
		// Reads the station of the shared engine, so NotifyEngine.engine must be set before any
		// message bean is built.
		MessageStation mstation = NotifyEngine.engine.mstation;
		// The table and column names come from configuration and are concatenated into the SQL;
		// only the send id is bound as a parameter.
		String sql = "SELECT B.RECEIVER, C." + mstation.getUserNameField() + " AS USER_NAME, B.RECEIVE_STATUS"
				+ " FROM T_MESSAGE_RECEIVE B LEFT JOIN " + mstation.getUserTable() + " C ON B.RECEIVER = C."
				+ mstation.getUserIdField() + " WHERE B.SEND_id = ? ORDER BY B.id";
		DBConnection db = NotifyEngine.newBusDB();
		db.query(sql, new DBParameter[] { new DBParameter(2, sendId) },
				new DBProcess() {
					@Override
					public void process(ResultSet rs) throws Exception {
						RandooJsonBean user = null;
						while (rs.next()) {
							user = userBean.createBean();
							user.set("code", rs.getString("RECEIVER"));
							// The LEFT JOIN leaves USER_NAME null for receivers missing from the
							// user table, and those receivers get an empty name.
							user.set("name", rs.getString("USER_NAME") == null ? "" : rs.getString("USER_NAME"));
							user.set("readStatus", rs.getString("RECEIVE_STATUS"));
							userList.add(user);
						}
					}
				});
		return userList;
	}
}
