/*
 * Reads and maintains receiver groups, their member lists and user lookups through SQL queries on
 * connections from NotifyEngine.newBusDB(), filling RandooJsonBean copies made with createBean().
 * Group queries call getGroupUsrList once for each group row, so each group in the result carries
 * its own member list. The checked state of a group, taken from t_msend_receive rows for one send
 * id, is passed down to getGroupUsrList, where it marks every member as checked. The write methods
 * change membership by deleting all t_group_user rows for a group and then inserting the new ones.
 */
package com.caldabex.base.notify.server;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.db.DBProcess;

import com.caldabex.base.json.RandooJsonBean;
import com.caldabex.base.util.MaxId;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class RecvManager {
	public static List<RandooJsonBean> getGroupListAll(
			final RandooJsonBean groupBean, final RandooJsonBean userBean,
			final Long msgId, String userCode) throws Exception {
		final List<RandooJsonBean> groupList = new ArrayList<RandooJsonBean>();
		DBConnection db = NotifyEngine.newBusDB();
		// DISTINCT with the LEFT JOIN gives one row per group, and isChecked is 'true' only where
		// a matching send-receive row of type 'group' exists.
		String sql = "SELECT DISTINCT A.*,IF(B.id IS NOT NULL,'true','false') AS isChecked"
				+ " FROM t_mstation_group A"
				+ " LEFT JOIN (SELECT C.* FROM t_msend_receive C "
				+ " WHERE C.SEND_TYPE = 'group' ";
		DBParameter[] dbParaAttr = null;
		// The array holds one slot for the owner, plus one slot in front of it for msgId when
		// msgId is given, because the subquery's SEND_id placeholder comes before the OWNER
		// placeholder. With msgId the array is [msgId, userCode]; without it, it is [userCode].
		int paraSize = 1;
		if (null != msgId) {
			paraSize = 2;
		}
		dbParaAttr = new DBParameter[paraSize];
		if (null != msgId) {
			sql += "AND C.SEND_id = ? ";
			dbParaAttr[paraSize - 2] = new DBParameter(2, msgId);
		}
		sql += ") B ON A.id = B.RECEIVE_OBJECT"
				+ " WHERE (A.OWNER = ? AND A.GROUP_TYPE = 'user') OR A.GROUP_TYPE = 'system' ";
		dbParaAttr[paraSize - 1] = new DBParameter(
				3, userCode);
		db.query(sql, dbParaAttr, new DBProcess() {
			@Override
			public void process(ResultSet rs) throws Exception {
				List<RandooJsonBean> usrList = null;
				RandooJsonBean group = null;
				while (rs.next()) {
					group = groupBean.createBean();
					group.set("id", rs.getLong("id"));
					group.set("name", rs.getString("GROUP_NAME"));
					group.set("remark", rs.getString("GROUP_REMARK"));
					group.set("desc", rs.getString("GROUP_DESC"));
					String isChecked = rs.getString("isChecked");
					// Without a msgId the join is not limited to one message, so its result is
					// ignored and every group is unchecked.
					if (null != msgId) {
						group.set("isChecked", isChecked);
					} else {
						group.set("isChecked", "false");
					} 
					group.set("createTime", rs.getTimestamp("CREATE_TIME"));
					// The group's own isChecked value is passed on, so a checked group makes all
					// its members checked.
					usrList = RecvManager.getGroupUsrList(userBean, rs
							.getLong("id"), msgId, (String)group.get("isChecked"));
					group.set("userList", usrList);
					groupList.add(group);
				}
			}
		});

		return groupList;
	}

	public static List<RandooJsonBean> getGroupList(String userCode,
			Integer page, Integer rows, String name, String remark,
			final RandooJsonBean groupBean, final RandooJsonBean userBean)
			throws Exception {
		final List<RandooJsonBean> groupList = new ArrayList<RandooJsonBean>();
		List<String> strList = new ArrayList<String>();
		// The group named 'ALL' is left out here and in getGroupListCount, so the page and the
		// count cover the same rows.
		String sql = "SELECT DISTINCT A.* FROM t_mstation_group A WHERE A.GROUP_NAME != 'ALL'"
				+ " AND ((A.OWNER = ? AND A.GROUP_TYPE = 'user') OR A.GROUP_TYPE = 'system') ";
		// strList records which optional LIKE filters were added, in the order of their
		// placeholders, so the binding loop below fills the matching slots.
		if (name != null && !"".equals(name)) {
			sql += "AND A.GROUP_NAME LIKE ? ";
			strList.add("name");
		}
		if (remark != null && !"".equals(remark)) {
			sql += "AND A.GROUP_REMARK LIKE ? ";
			strList.add("remark");
		}
		sql += "ORDER BY A.CREATE_TIME DESC LIMIT ? , ? ";

		// The slots are the owner, then the filters, then the two LIMIT values. With only a name
		// filter, the array is [userCode, %name%, page, rows].
		DBParameter[] dbParaAttr = new DBParameter[strList.size() + 3];
		
		dbParaAttr[0] = new DBParameter(3,userCode);
		for (int i = 1; i <= strList.size(); i++) {
			if ("name".equals(strList.get(i - 1))) {
				dbParaAttr[i] = new DBParameter(3,"%" + name
						+ "%");
			} else if ("remark".equals(strList.get(i - 1))) {
				dbParaAttr[i] = new DBParameter(3,"%" + remark + "%");
			}

		}
		// Under MySQL LIMIT offset,count syntax, page is the number of rows skipped and rows is
		// the page size.
		dbParaAttr[strList.size() + 1] = new DBParameter(1,page);
		dbParaAttr[strList.size() + 2] = new DBParameter(1,rows);
		DBConnection db = NotifyEngine.newBusDB();
		db.query(sql,dbParaAttr, new DBProcess() {
			@Override
			public void process(ResultSet rs) throws Exception {
				RandooJsonBean group = null;
				while (rs.next()) {
					group = groupBean.createBean();
					group.set("id", rs.getLong("id"));
					group.set("name", rs.getString("GROUP_NAME"));
					group.set("remark", rs.getString("GROUP_REMARK"));
					group.set("desc", rs.getString("GROUP_DESC"));
					group.set("createTime", rs.getTimestamp("CREATE_TIME"));
					group
							.set("userList", RecvManager.getGroupUsrList(
									userBean, rs.getLong("id"), null, ""));
					groupList.add(group);
				}
			}
		});

		return groupList;
	}

	/**
	 * The count query's callback stores its result here because an anonymous class cannot assign a
	 * local variable. The field is static and shared by all calls.
	 */
	static int count = 0;

	public static int getGroupListCount(String userCode, String name,
			String remark) throws Exception {
		List<String> strList = new ArrayList<String>();
		String sql = "SELECT COUNT(A.id) count FROM t_mstation_group A "
				+ "WHERE A.GROUP_NAME != 'ALL'  AND ((A.OWNER = ? AND A.GROUP_TYPE = 'user') OR A.GROUP_TYPE = 'system') ";
		if (name != null && !"".equals(name)) {
			sql += "AND A.GROUP_NAME LIKE ? ";
			strList.add("name");
		}
		if (remark != null && !"".equals(remark)) {
			sql += "AND A.GROUP_REMARK LIKE ? ";
			strList.add("remark");
		}
		// This is the same filter binding as in getGroupList, without the two LIMIT slots.
		DBParameter[] dbParaAttr = new DBParameter[strList.size() + 1];
		dbParaAttr[0] = new DBParameter(3,userCode);
		for (int i = 1; i <= strList.size(); i++) {
			if ("name".equals(strList.get(i - 1))) {
				dbParaAttr[i] = new DBParameter(3,"%" + name + "%");
			} else if ("remark".equals(strList.get(i - 1))) {
				dbParaAttr[i] = new DBParameter(3,"%" + remark + "%");
			}
		}
		DBConnection db = NotifyEngine.newBusDB();
		db.query(sql,dbParaAttr, new DBProcess() {
			@Override
			public void process(ResultSet rs) throws Exception {
				while (rs.next()) {
					count = rs.getInt("count");
				}
			}
		});
		return count;
	}

	public static RandooJsonBean getGroupDetail(
			final RandooJsonBean groupBean, final RandooJsonBean userBean,
			long id) throws Exception {
		// The bean is created before the query runs. When no row matches id, it is returned with
		// no fields set.
		final RandooJsonBean group = groupBean.createBean();
		String sql = "SELECT DISTINCT A.* FROM t_mstation_group A "
				+ "WHERE A.id = ? ";
		DBParameter[] dbParaAttr = { new DBParameter(2,id)};
		DBConnection db = NotifyEngine.newBusDB();
		db.query(sql,dbParaAttr, new DBProcess() {
			@Override
			public void process(ResultSet rs) throws Exception {
				while (rs.next()) {
					group.set("id", rs.getLong("id"));
					group.set("name", rs.getString("GROUP_NAME"));
					group.set("remark", rs.getString("GROUP_REMARK"));
					group.set("desc", rs.getString("GROUP_DESC"));
					group.set("createTime", rs.getTimestamp("CREATE_TIME"));
					group
							.set("userList", RecvManager.getGroupUsrList(
									userBean, rs.getLong("id"), null, ""));
				}
			}
		});

		return group;
	}

	public static List<RandooJsonBean> getGroupUsrList(
			final RandooJsonBean userBean, long groupId, final Long msgId, 
			final String isChecked) throws Exception {
		final List<RandooJsonBean> userList = new ArrayList<RandooJsonBean>();

		// The user table and its id and name columns come from NotifyEngine.engine.mstation, so
		// the user table can differ between setups. Members join to it by GROUP_USER.
		String sql = "SELECT DISTINCT C."
		+ NotifyEngine.engine.mstation.getUserIdField() + " AS USER_ID"
		+ ", C."+NotifyEngine.engine.mstation.getUserNameField()+ " AS USER_NAME"
		+ ", IF(D.id IS NOT NULL, 'true','false') AS isChecked"
		+ " FROM t_group_user A"
		+ " INNER JOIN t_mstation_group B ON A.GROUP_id = B.id"
		+ " INNER JOIN " + NotifyEngine.engine.mstation.getUserTable() + " C ON A.GROUP_USER = C."
				+ NotifyEngine.engine.mstation.getUserIdField()
		+ " LEFT JOIN (SELECT E.* FROM t_msend_receive E "
		+ " WHERE E.SEND_TYPE = 'user' ";
		int paraSize = 0;
		final DBConnection db = NotifyEngine.newBusDB();
		DBParameter[] dbParaAttr = null;
		if (null != msgId) {
			paraSize = 1;
		}
		// One slot for groupId, plus one for msgId in front of it when given, because the SEND_id
		// placeholder inside the subquery comes before the outer GROUP_id placeholder.
		dbParaAttr = new DBParameter[paraSize+1];
		
		if (null != msgId) {
			sql += "AND E.SEND_id = ? ";
			dbParaAttr[0] = new DBParameter(2,msgId);
			dbParaAttr[1] = new DBParameter(2,groupId);
		}else{
			dbParaAttr[0] = new DBParameter(2,groupId);
		}
		sql += ") D ON A.GROUP_USER = D.RECEIVE_OBJECT WHERE A.GROUP_id = ?";
		db.query(sql,dbParaAttr, new DBProcess() {
			@Override
			public void process(ResultSet rs) throws Exception {
				RandooJsonBean user = null;
				String userId = null;
				String userName = null;
				while (rs.next()) {
					userId = rs.getString("USER_ID");
					// Rows with no user id are skipped. A missing name becomes an empty string.
					if (userId == null) {
						continue;
					}
					user = userBean.createBean();
					user.set("code", userId);
					userName = rs.getString("USER_NAME");
					if (userName == null) {
						userName = "";
					}
					user.set("name", userName);
					// Precedence: a checked group checks every member. Otherwise, with a msgId,
					// each user's own send-receive match decides. Otherwise the user is unchecked.
					if ("true".equals(isChecked)) {
						user.set("isChecked", "true");
					} else if (null != msgId) {
						user.set("isChecked", rs.getString("isChecked"));
					} else {
						user.set("isChecked", "false");
					}

					// Each built user is also printed to standard output.
					System.out.println("*****user.code=[" + user.get("code")
							+ "],name=[" + user.get("name") + "],"
							+ "isChecked=["+user.get("isChecked"));
					userList.add(user);
				}
			}
		});

		return userList;
	}

	public static void addGroup(String name, String remark, String desc,
			String[] userArray, String type, String userCode) throws Exception {
		DBConnection db = NotifyEngine.newBusDB();
		// The new id comes from the shared maxId generator, and the same id then keys the member
		// rows.
		long groupId = maxId.getNextId();
		db.update("INSERT INTO t_mstation_group"
						+ "(id,GROUP_NAME,GROUP_REMARK,GROUP_DESC,GROUP_TYPE,OWNER)"
						+ " VALUES (?,?, ?, ?, ?, ?)", 
						new DBParameter[] { 
								new DBParameter(2,groupId), 
								new DBParameter(3,name),
								new DBParameter(3,remark),
								new DBParameter(3,desc),
								new DBParameter(3,type),
								new DBParameter(3,userCode)
								});
		// Members are inserted with separate updates after the group row.
		addGroupUser(groupId, userArray);
	}

	public static void updateGroup(Long id, String name, String remark,
			String desc, String[] userArray) throws Exception {
		DBConnection db = NotifyEngine.newBusDB();
		db.update("UPDATE t_mstation_group SET" + " GROUP_NAME = ?,"
				+ " GROUP_REMARK = ?," + " GROUP_DESC = ? " + "WHERE id = ?",
				new DBParameter[]{ new DBParameter(3,name),
									new DBParameter(3,remark),
									new DBParameter(3,desc),
									new  DBParameter(2,id)}
				);
		// Membership is replaced as a whole. The delete must run before the inserts, or it would
		// also remove the members just added.
		delGroupUser(id);
		addGroupUser(id, userArray);

	}

	public static void addGroupUser(long groupId, String[] userList)
			throws Exception {
		DBConnection db = NotifyEngine.newBusDB();
		// The connection is opened around the loop and closed after it. An exception partway
		// through skips the close.
		db.open();
		// Null entries are skipped, and repeated codes are inserted once for each time they
		// appear. A null array throws NullPointerException in the for-each.
		for (String userCode : userList) {
			if (userCode != null) {
				db.update("INSERT INTO t_group_user (GROUP_id, GROUP_USER)"
								+ " VALUES (?, ?)",
						new DBParameter[]{new DBParameter(2,groupId),
							new DBParameter(3,userCode)}
						);
			}
		}
		db.close();
	}

	public static void delGroupUser(long groupId) throws Exception {
		DBConnection db = NotifyEngine.newBusDB();
		db.update("DELETE FROM t_group_user WHERE GROUP_id = ?",
				new DBParameter[]{new DBParameter(2,groupId)}
				);
	}

	public static void delGroup(long groupId) throws Exception {
		DBConnection db = NotifyEngine.newBusDB();
		// Member rows are deleted before the group row, so no t_group_user row is left with the
		// removed group id.
		delGroupUser(groupId);
		db.update("DELETE FROM t_mstation_group WHERE id = ?",
				new DBParameter[]{new DBParameter(2,groupId)}
				);
	}

	public static List<RandooJsonBean> getRecvByName(
			final RandooJsonBean userBean, String name) throws Exception {
		final List<RandooJsonBean> userList = new ArrayList<RandooJsonBean>();
		DBConnection db = NotifyEngine.newBusDB();
		// The name is matched anywhere in the configured user name column. A null name is joined
		// into the text "%null%".
		db.query("SELECT " + NotifyEngine.engine.mstation.getUserIdField() + " AS USER_ID, "
				+ NotifyEngine.engine.mstation.getUserNameField() + " AS USER_NAME "
				+ " FROM " + NotifyEngine.engine.mstation.getUserTable()
				+ " WHERE " + NotifyEngine.engine.mstation.getUserNameField() + " LIKE ?", 
				new DBParameter[] {new DBParameter(3,"%" + name + "%")},
				new DBProcess() {
					@Override
					public void process(ResultSet rs) throws Exception {
						RandooJsonBean user = null;
						while (rs.next()) {
							user = userBean.createBean();
							user.set("code", rs.getString("USER_ID"));
							user.set("name", rs.getString("USER_NAME"));
							userList.add(user);
						}
					}
				});
		return userList;
	}
	
	/**
	 * Supplies the ids for new rows in t_mstation_group. It is created once when the class loads
	 * and is shared by every addGroup call.
	 */
	public static MaxId maxId = new MaxId("t_mstation_group");
}
