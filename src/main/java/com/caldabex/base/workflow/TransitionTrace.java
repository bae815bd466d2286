package com.caldabex.base.workflow;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.db.DBProcess;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A <code>TransitionTrace</code> object represents a instance's transitions.
 * 
 */
class TransitionTrace {

	/**
	 * Create a new trace object for instance.
	 * 
	 * @param instance
	 *            a <code>WorkflowInstance</code> object
	 */
	TransitionTrace(WorkflowInstance instance) {
		// This constructor leaves the states, event and trigger time null. save dereferences
		// sState, dState and event, so they must be set before saving.
		this.instance = instance;
	}

	/**
	 * Create a new trace object.
	 * 
	 * @param instance
	 *            a <code>WorkflowInstance</code> object
	 * @param sState
	 *            the source state
	 * @param dState
	 *            destination state
	 * @param event
	 *            a <code>EventInfo</code> object
	 * @param triggerer
	 *            who trigger this event
	 * @param gcParam
	 *            guard condition result
	 * @param actionParam
	 *            Action result
	 */
	TransitionTrace(WorkflowInstance instance, State sState, State dState,
			EventLoader.EventInfo event, String triggerer, Object gcParam,
			Object actionParam) {
		this.instance = instance;
		this.sState = sState;
		this.dState = dState;
		this.event = event;
		// The trigger time is taken when the trace is built, not when it is saved. It is also part
		// of the key used to find the id after insert, so it must not change between insert and
		// lookup.
		triggerTime = new Timestamp(Calendar.getInstance().getTimeInMillis());
		this.triggerer = triggerer;
		// A null guard or action result is stored as an empty string, not null.
		this.guardResult = (gcParam == null ? "" : gcParam.toString());
		this.actionResult = (actionParam == null ? "" : actionParam.toString());
	}

	/**
	 * Return id of this trace info in DB.
	 * 
	 * @return id of this trace info in DB
	 */
	long getId() {
		return id;
	}

	/**
	 * Set id of this trace info.
	 * 
	 * @param id
	 *            id of this trace info.
	 */
	void setId(long id) {
		this.id = id;
	}

	/**
	 * Return the instance by which this trace generated.
	 * 
	 * @return the instance by which this trace generated
	 */
	WorkflowInstance getInstance() {
		return instance;
	}

	/**
	 * Set souce state of this trace info.
	 * 
	 * @param state
	 *            source state
	 */
	void setSState(State state) {
		sState = state;
	}

	/**
	 * Return source state of this trace info.
	 * 
	 * @return source state of this trace info
	 */
	State getSState() {
		return sState;
	}

	/**
	 * Set destination state of this trace info.
	 * 
	 * @param state
	 *            destination state
	 */
	void setDState(State state) {
		dState = state;
	}

	/**
	 * Return destination state of this trace info.
	 * 
	 * @return destination state of this trace info
	 */
	State getDState() {
		return dState;
	}

	/**
	 * Set event which caused the transition.
	 * 
	 * @param event
	 *            a <code>EventInfo</code> object
	 */
	void setEvent(EventLoader.EventInfo event) {
		this.event = event;
	}

	/**
	 * Return the event object which cuased the transition.
	 * 
	 * @return the event which cuased the transition
	 */
	EventLoader.EventInfo getEvent() {
		return event;
	}

	/**
	 * Set the result of guard condition.
	 * 
	 * @param name
	 *            a <code>String</code> object
	 */
	void setGuardResult(String name) {
		this.guardResult = name;
	}

	/**
	 * Return the result of guard condition.
	 * 
	 * @return the result of guard condition.
	 */
	String getGuardResult() {
		return guardResult;
	}

	/**
	 * Set the result of action.
	 * 
	 * @param name
	 *            a <code>String</code> object
	 */
	void setActionResult(String name) {
		this.actionResult = name;
	}

	/**
	 * Return the action result.
	 * 
	 * @return the action result.
	 */
	String getActionResult() {
		return actionResult;
	}

	/**
	 * Set the input for current transition.
	 * 
	 * @param input
	 *            input for current transition
	 */
	void setInput(String input) {
		this.input = input;
	}

	/**
	 * Return the input of this transition.
	 * 
	 * @return the input of this transition
	 */
	String getInput() {
		return input;
	}

	/**
	 * Set the output of this transition.
	 * 
	 * @param output
	 *            output of this transition
	 */
	void setOutput(String output) {
		this.output = output;
	}

	/**
	 * Return the output of this transition.
	 * 
	 * @return the output of this transition.
	 */
	String getOutput() {
		return output;
	}

	/**
	 * Set the trigger time of the transition.
	 * 
	 * @param time
	 *            trigger time of the transition
	 */
	void setTriggerTime(Timestamp time) {
		this.triggerTime = time;
	}

	/**
	 * Return the trigger time of the transition.
	 * 
	 * @return the trigger time of the transition.
	 */
	Timestamp getTriggerTime() {
		return triggerTime;
	}

	/**
	 * Set a triggerer for current transition.
	 * 
	 * @param triggerer
	 *            a triggerer for current transition.
	 */
	void setTriggerer(String triggerer) {
		this.triggerer = triggerer;
	}

	/**
	 * Return the triggerer who triggered the transition by which this info
	 * generated.
	 * 
	 * @return the triggerer who triggered the transition by which this info
	 *         generated
	 */
	String getTriggerer() {
		return triggerer;
	}

	/**
	 * Set remark of this trace.
	 * 
	 * @param remark
	 *            remark of this trace.
	 */
	void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Return remark of this trace.
	 * 
	 * @return remark of this trace
	 */
	String getRemark() {
		return remark;
	}

	/**
	 * Return true if current trace is waiting to be saved to DB, false otherwise.
	 * 
	 * @return true if current trace is waiting to be saved to DB, false otherwise.
	 */
	boolean isUnsaved() {
		return unsaved;
	}

	/**
	 * Mark that this trace is waiting to be saved.
	 */
	void markUnsaved() {
		unsaved = true;
	}

	/**
	 * Save current trace into DB.
	 * 
	 * @param db
	 *            a <code>DBConnection</code> object
	 * @throws Exception
	 *             if save failed
	 */
	void save(DBConnection db) throws Exception {
		// parameter type codes: 2 for long values, 3 for strings, 4 for
		// timestamps
		db
				.update(
						"INSERT INTO T_TRANSITION_TRACE (INSTANCE_id,INSTANCE_CODE,SSTATE_id,SSTATE_NAME,DSTATE_id,DSTATE_NAME,EVENT_id,EVENT_NAME,GCONDITION_NAME,ACTION_NAME,EVENT_INPUT,EVENT_OUTPUT,TRIGGER_TIME,TRIGGERER,REMARK) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new DBParameter[] {
								new DBParameter(2, Long.valueOf(instance.getId())),
								new DBParameter(3,
										instance.getCode()),
								new DBParameter(2, Long.valueOf(sState.getId())),
								new DBParameter(3, sState.getName()),
								new DBParameter(2, Long.valueOf(dState.getId())),
								new DBParameter(3, dState.getName()),
								new DBParameter(2, Long.valueOf(event.getId())),
								new DBParameter(3, event.getName()),
								new DBParameter(3, guardResult),
								new DBParameter(3, actionResult),
								new DBParameter(3, input),
								new DBParameter(3, output),
								new DBParameter(4, triggerTime),
								new DBParameter(3, triggerer),
								new DBParameter(3, remark) });
		// The generated id is read back by matching instance, source state, destination state,
		// event and trigger time. If two traces share all five, whichever row the query returns
		// first supplies the id.
		db
				.query(
						"SELECT id FROM T_TRANSITION_TRACE WHERE INSTANCE_id=? AND SSTATE_id=? AND DSTATE_id=? AND EVENT_id=? AND TRIGGER_TIME=?",
						new DBParameter[] {
								new DBParameter(2, Long.valueOf(instance.getId())),
								new DBParameter(2, Long.valueOf(sState.getId())),
								new DBParameter(2, Long.valueOf(dState.getId())),
								new DBParameter(2, Long.valueOf(event.getId())),
								new DBParameter(4, triggerTime) },
						new DBProcess() {
							public void process(ResultSet rs)
									throws SQLException {
								loadId(rs);
							}
						});
		unsaved = false;
	}

	//==========================================
	//
	//              private area
	//
	//==========================================

	// load id of this info from result set.
	private void loadId(ResultSet rs) throws SQLException {
		// Only the first row is read. With no rows, id is left as it was.
		if (rs.next()) {
			id = rs.getLong("id");
		}
	}

	private long id;

	private WorkflowInstance instance;

	private State sState;
	private State dState;

	private EventLoader.EventInfo event;
	private String guardResult;
	private String actionResult;
	private String input;
	private String output;

	/**
	 * The id lookup compares TRIGGER_TIME for equality, so it depends on the stored value
	 * equalling this Timestamp exactly.
	 */
	private Timestamp triggerTime;
	private String triggerer;
	private String remark;

	/**
	 * False until markUnsaved is called.
	 */
	private boolean unsaved;
}
