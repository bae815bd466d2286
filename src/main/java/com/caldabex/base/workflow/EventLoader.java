/*
 * Reads every event row into memory and answers lookups by id, by owning object id plus name, or
 * as the whole list. The constructor runs the query with itself as the row callback, so process
 * fills both collections before any lookup.
 */
package com.caldabex.base.workflow;

import abu.pool.db.DBConnection;
import abu.pool.db.DBProcess;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

class EventLoader implements DBProcess {

	/**
	 * Loads every T_EVENT row once, at construction. If the query throws, so does the
	 * constructor, and no state machine is built without them.
	 */
	EventLoader() {
		try {
			DBConnection db = InstanceLib.newBusDB();
			db.query("SELECT * FROM T_EVENT", this);
		} catch (Exception e) {
			throw new IllegalStateException("events not loaded", e);
		}
	}

	@Override
	public void process(ResultSet rst) throws SQLException {
		EventInfo event = null;
		// Each row yields one EventInfo, added to both collections. If two rows share an id, the
		// map keeps the last one while the list keeps both.
		while (rst.next()) {
			event = new EventInfo();
			event.id       = rst.getLong("id");
			event.name     = rst.getString("NAME");
			event.des      = rst.getString("DES");	
			event.objectId = rst.getLong("OBJECT_id");
			events.add(event);
			eventsById.put(event.id, event);
		}
	}

	EventInfo findById(long id) {
		return eventsById.get(id);
	}

	ArrayList<EventInfo> getEvents() {
		return events;
	}

	/**
	 * Scans in row order and returns the first event whose object id matches and whose name
	 * matches exactly, case-sensitively. Returns null when none match.
	 */
	EventInfo findEvent(long objID, String name) {
		for (EventInfo evt : events) {
			if ((evt.getObjectId() == objID)
				&& name.equals(evt.name)) {
				return evt;
			}
		}
		return null;
	}

	/**
	 * The enclosing loader writes these private fields directly in process, and callers read them
	 * through the getters.
	 */
	class EventInfo {

		long getId() {
			return id;
		}

		String getName() {
			return name;
		}

		String getDes() {
			return des;
		}

		long getObjectId() {
			return objectId;
		}

		private long   id;
		private String name;
		private String des;
	
		private long   objectId;
	}

	private HashMap<Long, EventInfo> eventsById = new HashMap<Long, EventInfo>();
	private ArrayList<EventInfo> events = new ArrayList<EventInfo>();
}
