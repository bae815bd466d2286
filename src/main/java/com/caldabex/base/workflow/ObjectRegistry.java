package com.caldabex.base.workflow;

import abu.pool.db.DBProcess;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <code>ObjectRegistry</code> mamges all "OBJECT" elements.
 * 
 */
class ObjectRegistry implements DBProcess {

	/**
	 * Create a object registry.
	 */
	ObjectRegistry() {
		// All objects are loaded once at construction. If the query throws, so does the
		// constructor, and no state machine is built without them.
		try {
			InstanceLib.newBusDB().query("SELECT * FROM T_OBJECT", this);
		} catch (Exception e) {
			throw new IllegalStateException("objects not loaded", e);
		}
	}

	public void process(ResultSet rs) throws SQLException {
		ObjectDef obj = null;

		while (rs.next()) {
			obj = new ObjectDef();

			obj.id = rs.getLong("id");
			obj.name = rs.getString("NAME");
			obj.des = rs.getString("DES");

			all.add(obj);
			// A repeated id or name replaces the earlier entry in that map, while all keeps every
			// row.
			byId.put(obj.id, obj);
			byName.put(obj.name, obj);
		}
	}

	/**
	 * Get object by id.
	 * 
	 * @param id
	 *            id of object
	 * @return a <code>ObjectDef</code> object
	 */
	ObjectDef getById(long id) {
		// Returns null for an unknown id.
		return byId.get(id);
	}

	/**
	 * Get object by name.
	 * 
	 * @param name
	 *            name of object
	 * @return a <code>ObjectDef</code> object
	 */
	ObjectDef getByName(String name) {
		return byName.get(name);
	}

	public static void main(String[] argv) throws Exception {
		new ObjectRegistry();
	}

	private HashMap<Long, ObjectDef> byId = new HashMap<Long, ObjectDef>();
	private HashMap<String, ObjectDef> byName = new HashMap<String, ObjectDef>();
	private ArrayList<ObjectDef> all = new ArrayList<ObjectDef>();

	/**
	 * A <code>ObjectDef</code> is business object definition.
	 * 
	 * 
	 */
	class ObjectDef {
		long getId() {
			return id;
		}

		String getName() {
			return name;
		}

		String getDes() {
			return des;
		}

		private long id;
		private String name;
		private String des;
	}
}
