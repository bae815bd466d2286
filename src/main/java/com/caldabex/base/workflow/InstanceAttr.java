package com.caldabex.base.workflow;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.db.DBProcess;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A <code>InstanceAttr</code> object represents an instacne scope attribute of
 * workflow.
 * 
 */
class InstanceAttr {

	/**
	 * Create a new attribute for instance.
	 * 
	 * @param instance
	 *            a <code>WorkflowInstance</code> object
	 */
	InstanceAttr(WorkflowInstance instance) {
		this.instance = instance;
	}

	/**
	 * Return true if this attribute matches other attribute, false otherwise.<br>
	 * 
	 * Matching rules:
	 * <ol>
	 * <li>the two attributes belong to one-same instance.</li>
	 * <li>they have a same name.</li>
	 * </ol>
	 * 
	 * @param attr
	 *            a <code>InstanceAttr</code> object
	 * @return true if this attribute matches other attribute, false otherwise.
	 */
	boolean matches(InstanceAttr attr) {
		boolean result = false;

		if (attr != null) {
			// Both an instance match, through matchesCode, and an equal name are required. A null
			// name on this attribute throws NullPointerException, while a null name on the other
			// side just gives false.
			result = instance.matchesCode(attr.getInstance())
					&& name.equals(attr.getName());
		}

		return result;
	}

	/**
	 * Save this attribute into DB.
	 * 
	 * @param db
	 *            a <code>DBConnection</code> object
	 * @throws Exception
	 *             if save failed
	 */
	void save(DBConnection db) throws Exception {
		// parameter type codes: 2 for long values, 3 for strings
		db
				.update(
						"INSERT INTO T_INSTANCE_ATTR (NAME,VALUE,OPERATOR,DES,INSTANCE_id,INSTANCE_CODE) VALUES (?,?,?,?,?,?)",
						new DBParameter[] {
								new DBParameter(3, name),
								new DBParameter(3, value),
								new DBParameter(3, operator),
								new DBParameter(3, des),
								new DBParameter(2, Long.valueOf(instance.getId())),
								new DBParameter(3,
										instance.getCode()) });
		// The generated id is read back by instance id and name, so that pair should identify a
		// single row. If no row comes back, id keeps its earlier value.
		db.query(
				"SELECT id FROM T_INSTANCE_ATTR WHERE INSTANCE_id=? AND NAME=?",
				new DBParameter[] {
						new DBParameter(2, Long.valueOf(instance.getId())),
						new DBParameter(3, name) },
				new DBProcess() {
					public void process(ResultSet rs) throws SQLException {
						loadId(rs);
					}
				});
		// Once written, the attribute is back in step with the DB, so the pending operation and
		// dirty flag are cleared.
		opState = OP_NONE;
		dirty = false;
	}

	/**
	 * Delete this attribute from DB.
	 * 
	 * @param db
	 *            a <code>DBConnection</code> object
	 * @throws Exception
	 *             if delete failed
	 */
	void delete(DBConnection db) throws Exception {
		// The row is found by id alone, so id must have been loaded by save or setId before this
		// call.
		db.update("DELETE FROM T_INSTANCE_ATTR WHERE id=?",
				new DBParameter[] { new DBParameter(2, Long.valueOf(id)) });
		opState = OP_NONE;
		dirty = false;
	}

	/**
	 * Update this attribute into DB.
	 * 
	 * @param db
	 *            a <code>DBConnection</code> object
	 * @throws Exception
	 *             if update failed
	 */
	void update(DBConnection db) throws Exception {
		// Only VALUE, OPERATOR and DES change. Name and owning instance stay as inserted, and the
		// row is located by id.
		db
				.update(
						"UPDATE T_INSTANCE_ATTR SET VALUE=?,OPERATOR=?,DES=? WHERE id=?",
						new DBParameter[] {
								new DBParameter(3, value),
								new DBParameter(3, operator),
								new DBParameter(3, des),
								new DBParameter(2, Long.valueOf(id)) });
		opState = OP_NONE;
		dirty = false;
	}

	/**
	 * Return id of this attribute in DB.
	 * 
	 * @return id of this attribute in DB
	 */
	long getId() {
		return id;
	}

	/**
	 * Set id of this attribute.
	 * 
	 * @param id
	 *            id of this attribute
	 */
	void setId(long id) {
		this.id = id;
	}

	/**
	 * Set key of this attribute.
	 * 
	 * @param name
	 *            name of attribute
	 */
	void setName(String name) {
		this.name = name;
	}

	/**
	 * Return name of this attribute.
	 * 
	 * @return name of this attribute.
	 */
	String getName() {
		return name;
	}

	/**
	 * Set value of this attribute.
	 * 
	 * @param value
	 *            value of this attribute
	 */
	void setValue(String value) {
		this.value = value;
	}

	/**
	 * Return value of this attribute.
	 * 
	 * @return value of this attribute
	 */
	String getValue() {
		return value;
	}

	/**
	 * Set operator for this attribute.
	 * 
	 * @param operator
	 *            operator for this attribute
	 */
	void setOperator(String operator) {
		this.operator = operator;
	}

	/**
	 * Return operator for this attribute.
	 * 
	 * @return operator for this attribute
	 */
	String getOperator() {
		return operator;
	}

	/**
	 * Set description of this attribute.
	 * 
	 * @param des
	 *            description for this attribute.
	 */
	void setDes(String des) {
		this.des = des;
	}

	/**
	 * Return the description of this attribute.
	 * 
	 * @return description of this attribute.
	 */
	String getDes() {
		return des;
	}

	/**
	 * Return the instance which this attribute belongs to.
	 * 
	 * @return the instance which this attribute belongs to
	 */
	WorkflowInstance getInstance() {
		return instance;
	}

	/**
	 * Return true if this attribute is dirty, false oterwise.
	 * 
	 * @return true if this attribute is dirty, false oterwise.
	 */
	boolean isDirty() {
		return dirty;
	}

	/**
	 * Return true if current operation to this attribute is insert, false
	 * otherwise.
	 * 
	 * @return true if current operation to this attribute is insert, false
	 *         otherwise.
	 */
	boolean isInsertOp() {
		if (opState == OP_INSERT)
			return true;
		else
			return false;
	}

	/**
	 * Mark that current operation to this attribute is insert.
	 */
	void markInsertOp() {
		opState = OP_INSERT;
	}

	/**
	 * Return true if current operation to this attribute is update, false
	 * otherwise.
	 * 
	 * @return true if current operation to this attribute is update, false
	 *         otherwise.
	 */
	boolean isUpdateOp() {
		if (opState == OP_UPDATE)
			return true;
		else
			return false;
	}

	/**
	 * Mark that current operation to this attribute is update.
	 */
	void markUpdateOp() {
		opState = OP_UPDATE;
	}

	/**
	 * Return true if current operation to this attribute is delete, false
	 * otherwise.
	 * 
	 * @return true if current operation to this attribute is delete, false
	 *         otherwise.
	 */
	boolean isDeleteOp() {
		if (opState == OP_DELETE)
			return true;
		else
			return false;
	}

	/**
	 * Mark that current operation to this attribute is delete.
	 */
	void markDeleteOp() {
		opState = OP_DELETE;
	}

	//==========================================
	//
	//               private area
	//
	//==========================================

	// load id of this attribute from result set.
	private void loadId(ResultSet rs) throws SQLException {
		// Only the first row is read. With no rows, id is left as it was.
		if (rs.next()) {
			id = rs.getLong("id");
		}
	}

	/**
	 * Only one pending operation is held at a time: each mark replaces the previous one, and every
	 * DB write resets it to OP_NONE.
	 */
	private static final int OP_NONE = 0;
	private static final int OP_INSERT = 1;
	private static final int OP_UPDATE = 2;
	private static final int OP_DELETE = 3;

	private long id;
	private String name;
	private String value;
	private String operator;
	private String des;

	private WorkflowInstance instance;

	// flag member variables
	private boolean dirty;
	/**
	 * Starts at OP_NONE, the int default of 0, and dirty starts false.
	 */
	private int opState;
}
