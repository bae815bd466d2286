package com.caldabex.base.workflow;

import abu.pool.db.DBProcess;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A <code>StateRegistry</code> object manages all state definition.
 * 
 */
class StateRegistry implements DBProcess {

	/**
	 * Create an state registry.
	 */
	StateRegistry() {
		// All states are loaded once at construction. If the query throws, so does the
		// constructor, and no state machine is built without them.
		try {
			InstanceLib.newBusDB().query("SELECT * FROM T_STATE", this);
		} catch (Exception e) {
			throw new IllegalStateException("states not loaded", e);
		}
	}

	public void process(ResultSet rs) throws SQLException {
		State state = null;

		while (rs.next()) {
			state = new State();
			state.setId(rs.getLong("id"));
			state.setName(rs.getString("NAME"));
			state.setDes(rs.getString("DES"));
			state.setOpRole(rs.getString("OP_ROLE"));
			state.setOpRule(rs.getString("OP_RULE"));
			// getInt and getLong return 0 for SQL NULL columns.
			state.setIsSubSm(rs.getInt("isSUBSM"));
			state.setSubSmId(rs.getLong("SUBSM_id"));
			state.setObjectId(rs.getLong("OBJECT_id"));

			all.add(state);
			// A repeated id replaces the earlier map entry, while all keeps both.
			byId.put(state.getId(), state);
		}
	}

	/**
	 * Get state definition by id.
	 * 
	 * @param id
	 *            id of state
	 * @return a <code>State</code> object
	 */
	State getById(long id) {
		return byId.get(id);
	}

	/**
	 * Return all definition state.
	 * 
	 * @return an array-list
	 */
	ArrayList<State> getAll() {
		// Returns the registry's own list, not a copy.
		return all;
	}

	private HashMap<Long, State> byId = new HashMap<Long, State>();
	private ArrayList<State> all = new ArrayList<State>();
}
