package com.caldabex.base.workflow;

import abu.pool.db.DBProcess;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <code>StateTransitionRegistry</code> manages all state transition
 * definitions.
 * 
 */
class StateTransitionRegistry implements DBProcess {

	/**
	 * Create a StateTransitionRegistry object.
	 */
	StateTransitionRegistry() {
		// All transitions are loaded once at construction. If the query throws, so does the
		// constructor, and no state machine is built without them.
		try {
			InstanceLib.newBusDB().query("SELECT * FROM T_STATE_TRANSITION",
					this);
		} catch (Exception e) {
			throw new IllegalStateException("state transitions not loaded", e);
		}
	}

	public void process(ResultSet rs) throws SQLException {
		StateTransition stateTrans = null;

		while (rs.next()) {
			stateTrans = new StateTransition();
			// Only the raw ids are read from the row. The object, states, event, guard condition
			// and action stay null until set through their setters.
			stateTrans.id = rs.getLong("id");
			stateTrans.objectId = rs.getLong("OBJECT_id");
			stateTrans.sStateId = rs.getLong("SSTATE_id");
			stateTrans.dStateId = rs.getLong("DSTATE_id");
			stateTrans.eventId = rs.getLong("EVENT_id");

			all.add(stateTrans);
			// A repeated id replaces the earlier entry in byId, while all keeps every row.
			byId.put(stateTrans.id, stateTrans);
		}
	}

	/**
	 * Return state transition by id.
	 * 
	 * @param id
	 *            id of state transition
	 * @return a <code>StateTransition</code> object
	 */
	StateTransition getById(long id) {
		// Returns null for an unknown id.
		return byId.get(id);
	}

	/**
	 * Return all state transitions.
	 * 
	 * @return an array list
	 */
	ArrayList<StateTransition> getAll() {
		// Returns the registry's own list, so changes made by the caller show up here.
		return all;
	}

	private HashMap<Long, StateTransition> byId = new HashMap<Long, StateTransition>();
	private ArrayList<StateTransition> all = new ArrayList<StateTransition>();

	/**
	 * A <code>StateTransition</code> is a state transition definition.
	 * 
	 * 
	 */
	class StateTransition {
		long getId() {
			return id;
		}

		long getObjectId() {
			return objectId;
		}

		long getSStateId() {
			return sStateId;
		}

		long getDStateId() {
			return dStateId;
		}

		long getEventId() {
			return eventId;
		}

		ObjectRegistry.ObjectDef getObject() {
			return object;
		}

		void setObject(ObjectRegistry.ObjectDef obj) {
			this.object = obj;
		}

		State getSState() {
			return sState;
		}

		void setSState(State st) {
			this.sState = st;
		}

		State getDState() {
			return dState;
		}

		void setDState(State st) {
			this.dState = st;
		}

		EventLoader.EventInfo getEvent() {
			return event;
		}

		void setEvent(EventLoader.EventInfo evt) {
			this.event = evt;
		}

		void setGuardCondition(GuardCondition gCondition) {
			this.guardCondition = gCondition;
		}

		GuardCondition getGuardCondition() {
			return guardCondition;
		}

		void setAction(Action action) {
			this.action = action;
		}

		Action getAction() {
			return action;
		}

		private long id;
		private long objectId;
		private ObjectRegistry.ObjectDef object;

		private long sStateId;
		private State sState;
		private long dStateId;
		private State dState;

		private long eventId;
		private EventLoader.EventInfo event;

		private GuardCondition guardCondition;
		private Action action;
	}
}
