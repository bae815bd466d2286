/*
 * Holds one stored workflow instance: its code, name, last and current state, owning object
 * definition, attributes and transition history. create inserts a row in the initial state and
 * then reloads it by code. load fills the fields through process and two anonymous row callbacks.
 * fireEvent changes state only in memory and sets dirty flags, and save later writes the dirty
 * parts in one database transaction. fireEvent, save and load synchronize on the instance, while
 * the getters and setters do not.
 */
package com.caldabex.base.workflow;

import abu.exception.AbuException;
import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.db.DBProcess;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

class WorkflowInstance implements DBProcess {

	/**
	 * 创建一个流程实例，objName是流程名
	 *
	 * @return WorkflowInstance
	 */
	static WorkflowInstance create(String code, String name, String objName) throws Exception {
		ObjectRegistry.ObjectDef obj = StateMachine.getInstance().getObjectByName(objName);
		// An unknown object name returns null and inserts nothing.
		if (obj == null) {
			return null;
		}

		try {
			// The new row starts in the object's state named INITIAL_STATE_NAME, with the current
			// time as its state time.
			State state = StateMachine.getInstance().findState(objName, StateMachine.INITIAL_STATE_NAME);

			Timestamp stateTime = new Timestamp(Calendar.getInstance().getTimeInMillis());
			long initialStateID = state.getId();

			InstanceLib.newBusDB().update("INSERT INTO T_INSTANCE (CODE,NAME,CURRENT_STATE_id,CURRENT_STATE_TIME,OBJECT_id) VALUES (?,?," + initialStateID + "," + "?," + obj.getId() + ")", new DBParameter[]{new DBParameter(3, code), new DBParameter(3, name), new DBParameter(4, stateTime)});
		} catch (Exception e) {
			// Any failure here is rethrown as AbuException carrying the stack trace text.
			throw new AbuException(AbuException.getStackTraceInfo(e));
		}

		// The returned object is read back by code, so it carries the database id. If several rows
		// share the code, process keeps the first returned.
		WorkflowInstance instance = new WorkflowInstance();
		instance.load(code);
		return instance;
	}

	/**
	 * 触发这个实例的某个事件
	 *	
	 * @param eventName 事件名称
	 * @param triggerer 触发人
	 * @param gcParam 监护条件输入参数
	 * @param actionParam 动作输入参数
	 * @return String 新的状态的名称, 整个事件不工作则返回null
	 */
	synchronized String fireEvent(String eventName, String triggerer, Object gcParam, Object actionParam) throws Exception {
		// An unknown event name throws, so a null return from this method means only that no
		// transition fired.
		EventLoader.EventInfo event = StateMachine.getInstance().getEventByName(objectDef.getId(), eventName);
		if (event == null) {
			throw new Exception("can't get event while objID=" + objectDef.getId() + ",event=" + eventName);
		}

		// The state machine sees both the last and the current state. A null result leaves every
		// field and flag untouched.
		State destState = StateMachine.getInstance().fireTransition(
			objectDef.getName(), 
			code, 
			lastState,
			currentState, 
			event, 
			gcParam, 
			actionParam);

		if (destState == null) {
			return null;
		} else {
			// The trace is built from currentState before that field is overwritten below. It is
			// marked unsaved so the next save inserts it.
			TransitionTrace tran = new TransitionTrace(this, currentState, 
				destState, 
				event, 
				triggerer, 
				gcParam, 
				actionParam);
			tran.markUnsaved();
			transitions.add(tran);
			
			transitionsDirty = true;
			// Order matters: lastState must take the old current state before currentState is
			// replaced. Nothing reaches the database until save.
			lastState        = currentState;
			currentState     = destState;
			
			instanceDirty = true;
			return destState.getName();	
		}
	}

	/**
	 * 把 instance, instance attribute, transition trace吧脏的部分保存入数据库
	 */
	synchronized boolean save() {
		// When nothing is dirty, save reports success without opening a connection.
		if (!(instanceDirty || attrsDirty || transitionsDirty)) {
			return true;
		}


		// The instance row, attributes and new traces share one transaction, so a failure rolls
		// them all back together.
		DBConnection db = InstanceLib.newBusDB();
		// Traces written in this pass, marked again as waiting if the pass is rolled back.
		ArrayList<TransitionTrace> written = new ArrayList<TransitionTrace>();
		try {
			db.open();
			db.beginTransaction();

			if (instanceDirty) {
				Timestamp stateTime = new Timestamp(Calendar.getInstance().getTimeInMillis());
				// CURRENT_STATE_TIME is set to the time of saving, not of firing. The in-memory
				// currentStateTime field is not changed here.
				db.update("UPDATE T_INSTANCE SET NAME=?, DES=?, LAST_STATE_id=?, CURRENT_STATE_id=?, CURRENT_STATE_TIME=? WHERE id=?", new DBParameter[]{new DBParameter(3, name), new DBParameter(3, des), new DBParameter(2, lastState.getId()), new DBParameter(2, currentState.getId()), new DBParameter(4, stateTime), new DBParameter(2, id)});
			}

			if (attrsDirty) {
				InstanceAttr attr;
				for (Iterator<InstanceAttr> iterator = attrs.iterator(); iterator.hasNext();) {
					attr = iterator.next();
					if (attr.isDirty()) {
						// Each dirty attribute carries one pending operation: insert, update or
						// delete. A deleted attribute is also dropped from the list.
						if (attr.isInsertOp()) {
							attr.save(db);
						} else if (attr.isUpdateOp()) {
							attr.update(db);
						} else if (attr.isDeleteOp()) {
							attr.delete(db);
							iterator.remove(); // 从本实例的属性列表中删除
						}
					}
				}
			}

			if (transitionsDirty) {
				TransitionTrace tran;
				for (Iterator<TransitionTrace> iterator = transitions.iterator(); iterator.hasNext();) {
					tran = iterator.next();
					// Only traces marked unsaved, as fireEvent does, are inserted.
					if (tran.isUnsaved()) {
						tran.save(db);
						written.add(tran);
					}
				}
			}
			db.commit();
			// Only a committed save clears the marks; after a failure the instance stays dirty.
			instanceDirty = false;
			attrsDirty = false;
			transitionsDirty = false;
			return true;
		} catch (Exception e) {
			// Failure is reported only by the false return and the printed stack trace. Rollback
			// errors are ignored so the traces below are still marked unsaved again.
			e.printStackTrace();
			try {
				db.rollback();
			} catch (Exception e2) {
				;
			}
			for (TransitionTrace tran : written) {
				tran.markUnsaved();
			}
			return false;
		} finally {
			try {
				// Close runs after both commit and rollback, and any error it raises is ignored.
				db.close();		
			} catch (Exception e) {
				;
			}
		}
	}

	/**
	 * 从数据库装入已经存在的值
	 */
	synchronized void load(String code) throws Exception {
		DBConnection db = InstanceLib.newBusDB();
		// Open is called before the try, so if opening fails no close is attempted.
		db.open();
		try {
			// The instance row goes through this object's own process. A code still null
			// afterwards means no row matched, and the attribute and trace queries are skipped.
			db.query("SELECT * FROM T_INSTANCE WHERE CODE=?", new DBParameter[]{new DBParameter(3, code)}, this);
			if (this.code == null) {
				// 没有装入成功
				throw new AbuException(code + " doesn't exist in DB");
			}

			// Anonymous callbacks route these result sets to loadAttrs and loadTransitions, since
			// process already handles the instance row.
			db.query("SELECT * FROM T_INSTANCE_ATTR WHERE INSTANCE_CODE=?", new DBParameter[]{new DBParameter(3, code)}, new DBProcess() {

				@Override
				public void process(ResultSet rs) throws SQLException {
					loadAttrs(rs);
				}
			});
			// Traces are appended in trigger-time order, so transitions and both log builders run
			// oldest first.
			db.query("SELECT * FROM T_TRANSITION_TRACE WHERE INSTANCE_CODE = ? ORDER BY TRIGGER_TIME", new DBParameter[]{new DBParameter(3, code)}, new DBProcess() {

				@Override
				public void process(ResultSet rs) throws SQLException {
					loadTransitions(rs);
				}
			});
		} finally {
			try {
				db.close();
			} catch (Exception e) {
				;
			}
		}
	}

	@Override
	public void process(ResultSet rst) throws SQLException {
		long stateID = 0;
		long objectID = 0;
		// Only the first row is read. With no rows every field stays as it was, which leaves code
		// null on a fresh object.
		if (rst.next()) {
			id = rst.getLong("id");
			code = rst.getString("CODE");
			name = rst.getString("NAME");
			des = rst.getString("DES");

			stateID = rst.getLong("LAST_STATE_id");
			// States and the object definition are looked up by id through the state machine
			// rather than read as columns.
			lastState = StateMachine.getInstance().getStateById(stateID);

			stateID = rst.getLong("CURRENT_STATE_id");
			currentState = StateMachine.getInstance().getStateById(stateID);

			currentStateTime = rst.getTimestamp("CURRENT_STATE_TIME");
			objectID = rst.getLong("OBJECT_id");
			objectDef = StateMachine.getInstance().getObjectById(objectID);
		}
	}

	long getId() {
		return id;
	}

	String getCode() {
		return code;
	}

	String getName() {
		return name;
	}

	String getDes() {
		return des;
	}

	State getLastState() {
		return lastState;
	}

	void setLastState(State state) {
		lastState = state;
	}

	State getCurrentState() {
		return currentState;
	}

	void setCurrentState(State state) {
		currentState = state;
	}

	Timestamp getCurrentStateTime() {
		return currentStateTime;
	}

	ObjectRegistry.ObjectDef getObjectDef() {
		return objectDef;
	}

	ArrayList<InstanceAttr> getAttrs() {
		return attrs;
	}

	ArrayList<TransitionTrace> getTransitions() {
		return transitions;
	}

	String getLog() {
		// Builds a tab-separated table with one header, one divider and one line per trace in list
		// order. With no traces only the two header lines remain.
		String log = "类型\t编号\t\t\t名称\t源状态\t事件\t监护条件\t目的状态\t触发时间\t\t\t触发人\n"; 
		log += "----------------------------------------------------------------------------------------------------------------\n";
		for (TransitionTrace tran : transitions) {
			log += objectDef.getName() + "\t" 
				+ code + "\t" 
				+ name + "\t" 
				+ tran.getSState().getName() + "\t" 
				+ tran.getEvent().getName() + "\t" 
				+ tran.getGuardResult() + "\t" 
				+ tran.getDState().getName() + "\t" 
				+ tran.getTriggerTime() + "\t" 
				+ tran.getTriggerer() + "\n" ;
		}
		return log;
	}

	ArrayList<TransitionLog> getTransitionLogs() {
		// Carries the same fields as getLog, one TransitionLog per trace in list order.
		ArrayList<TransitionLog> tranLogList = new ArrayList<TransitionLog>();
		for (TransitionTrace tran : transitions) {
			tranLogList.add(new TransitionLog(
				objectDef.getName(),
				code,
				name, 
				tran.getSState().getName(),
				tran.getEvent().getName(),
				tran.getGuardResult(), 
				tran.getDState().getName(),
				tran.getTriggerTime(),
				tran.getTriggerer()));
		}
		return tranLogList;
	}

	boolean isInstanceDirty() {
		return instanceDirty;
	}

	boolean isAttrsDirty() {
		return attrsDirty;
	}

	boolean isTransitionsDirty() {
		return transitionsDirty;
	}

	boolean matchesCode(WorkflowInstance another) {
		// Compares by code alone, so two objects loaded separately for the same code match. A null
		// argument gives false.
		return another != null && code.equals(another.code); 
	}

	private void loadAttrs(ResultSet rs)throws SQLException {
		InstanceAttr attr = null;
		// Each attribute row becomes an InstanceAttr owned by this instance and appended to attrs.
		while (rs.next()) {
			attr = new InstanceAttr(this);
			attr.setId(rs.getLong("id"));
			attr.setName(rs.getString("NAME"));
			attr.setValue(rs.getString("VALUE"));
			attr.setOperator(rs.getString("OPERATOR"));
			attr.setDes(rs.getString("DES"));
			attrs.add(attr);
		}
	}

	private void loadTransitions(ResultSet rs)throws SQLException {
		TransitionTrace tran = null;
		// State and event ids in each trace row are turned back into objects through the state
		// machine. The other columns are copied as read.
		while (rs.next()) {
			tran = new TransitionTrace(this);
			tran.setId(rs.getLong("id"));
			tran.setSState(StateMachine.getInstance().getStateById(rs.getLong("SSTATE_id")));
			tran.setDState(StateMachine.getInstance().getStateById(rs.getLong("DSTATE_id")));
			tran.setEvent(StateMachine.getInstance().getEventById(rs.getLong("EVENT_id")));
			tran.setGuardResult(rs.getString("GCONDITION_NAME"));
			tran.setActionResult(rs.getString("ACTION_NAME"));
			tran.setInput(rs.getString("EVENT_INPUT"));
			tran.setOutput(rs.getString("EVENT_OUTPUT"));
			tran.setTriggerTime(rs.getTimestamp("TRIGGER_TIME"));
			tran.setTriggerer(rs.getString("TRIGGERER"));
			tran.setRemark(rs.getString("REMARK"));
			transitions.add(tran);
		}
	}

	private long id;
	private String code;
	private String name;
	private String des;

	private State lastState;    // 有的状态需要引用到上一次的状态
	private State currentState;
	private Timestamp currentStateTime;

	private ObjectRegistry.ObjectDef objectDef;
	private ArrayList<InstanceAttr> attrs = new ArrayList<InstanceAttr>();
	private ArrayList<TransitionTrace> transitions = new ArrayList<TransitionTrace>();

	/**
	 * These flags tell save which parts to write. fireEvent sets instanceDirty and
	 * transitionsDirty, and only a committed save clears the flags.
	 */
	private boolean instanceDirty;
	private boolean attrsDirty;
	private boolean transitionsDirty;
}
