/*
 * Defines a workflow object "task" directly in the business database. It then builds
 * ZLJQYPTInitialize and takes the InstanceLib singleton, so the state machine reads rows that
 * already exist. The tests drive instances with eventNotify and check which destination each
 * argument picks, the transition trace, a timer transition, rows saved in the background and a
 * retried save. The states map, the actions list and lib are shared, but each test makes its own
 * instances.
 */
package com.caldabex.base.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;

import com.caldabex.base.util.Base;

/**
 * The "task" object of ZLJQYPTInitialize, loaded into the test MariaDB before the state machine
 * reads it.
 */
public class InstanceLibTest {

	/**
	 * Maps each state name to the id returned by its insert. The ids wire the transitions and
	 * check saved CURRENT_STATE_id values.
	 */
	private static final Map<String, Long> states = new HashMap<String, Long>();
	private static final List<String> actions = new ArrayList<String>();
	private static InstanceLib lib;

	private static long insert(DBConnection db, String sql, Object... values) throws Exception {
		DBParameter[] params = new DBParameter[values.length];
		for (int i = 0; i < values.length; i++)
			params[i] = values[i] instanceof Long ? new DBParameter(2, values[i]) : new DBParameter(3, values[i]);
		return db.insert(sql, params);
	}

	private static long event(DBConnection db, long object, String name, String des) throws Exception {
		return insert(db, "INSERT INTO T_EVENT (NAME,DES,OBJECT_id) VALUES (?,?,?)", name, des, object);
	}

	/**
	 * A state name missing from the map gives a null id.
	 */
	private static void transition(DBConnection db, long object, String from, long event, String to) throws Exception {
		insert(db, "INSERT INTO T_STATE_TRANSITION (OBJECT_id,SSTATE_id,DSTATE_id,EVENT_id) VALUES (?,?,?,?)",
				object, states.get(from), states.get(to), event);
	}

	@BeforeClass
	public static void defineTask() throws Exception {
		DBConnection db = Base.newBusDB();
		long task = insert(db, "INSERT INTO T_OBJECT (NAME,DES) VALUES (?,?)", "task", "任务");
		for (String name : new String[] { "initial", "待审核", "已申请", "已终止", "已核准", "超时" }) {
			// Every state gets the same operator query, and only 待审核 has a role, "auditor".
			states.put(name, insert(db, "INSERT INTO T_STATE (NAME,OP_ROLE,OP_RULE,OBJECT_id) VALUES (?,?,?,?)", name,
					"待审核".equals(name) ? "auditor" : "", "SELECT USER_ID FROM T_USER WHERE USER_NAME=?", task));
		}
		insert(db, "INSERT INTO T_USER (USER_ID,USER_NAME) VALUES (?,?)", "wf01", "审核员");
		long submit = event(db, task, "提交", "");
		long audit = event(db, task, "业务审核", "");
		long timer = event(db, task, "timer", "2");
		transition(db, task, "initial", submit, "待审核");
		// One event leads from 待审核 to three states, and the argument given to eventNotify picks
		// among them.
		for (String to : new String[] { "已申请", "已终止", "已核准" })
			transition(db, task, "待审核", audit, to);
		transition(db, task, "已申请", timer, "超时");

		new ZLJQYPTInitialize();
		lib = InstanceLib.getInstanceLib();
		// The action records code, current state, destination and param, so a test can see that it
		// ran for its own instance.
		lib.setAction("task", "initial", "提交", "待审核",
				(code, last, current, event, destination, param) -> actions.add(code + ":" + current + ">" + destination + ":" + param));
	}

	private static String submitted(String name) throws Exception {
		String code = lib.newInstance(name, "task");
		assertEquals("initial", lib.getCurrentState(code).getName());
		assertEquals("待审核", lib.eventNotify(code, "提交", "u1", null, "p"));
		return code;
	}

	@Test
	public void guardsChooseTheTransition() throws Exception {
		String code = submitted("一");
		assertTrue(code.startsWith("WF"));
		assertTrue(actions.contains(code + ":initial>待审核:p"));
		assertEquals("auditor", lib.getCurrentRole(code));
		// The 审核员 parameter fills the state's operator query, which finds user wf01.
		List<Map<String, Object>> operators = lib.getCurrentOperator(code, new DBParameter[] { new DBParameter(3, "审核员") });
		assertEquals("wf01", operators.get(0).get("USER_ID"));

		// An argument that matches no transition returns null and leaves the state unchanged.
		assertNull(lib.eventNotify(code, "业务审核", "u2", "再议", null));
		assertEquals("待审核", lib.getCurrentState(code).getName());
		assertEquals("已核准", lib.eventNotify(code, "业务审核", "u2", "通过", null));
		assertEquals("已终止", lib.eventNotify(submitted("二"), "业务审核", "u2", "不通过", null));

		List<TransitionLog> trace = lib.getTransitionTrace(code);
		assertEquals(2, trace.size());
		assertEquals("待审核", trace.get(1).sourceState);
		assertEquals("业务审核", trace.get(1).event);
		assertEquals("已核准", trace.get(1).destinationState);
		assertTrue(lib.getTransitionTraceMsg(code).contains("已核准"));
		try {
			lib.eventNotify(code, "no such event", "u3", null, null);
			fail("unknown event");
		} catch (Exception expected) {
		}
	}

	@Test
	public void savedRowsAndTimerEvent() throws Exception {
		final String code = submitted("三");
		assertEquals("已申请", lib.eventNotify(code, "业务审核", "u2", "驳回", null));
		long deadline = System.currentTimeMillis() + 30000;
		// The timer event should move the instance from 已申请 to 超时 on its own. This loop polls
		// every 500 ms for up to 30 s.
		while (!"超时".equals(lib.getCurrentState(code).getName()) && System.currentTimeMillis() < deadline)
			Thread.sleep(500);
		assertEquals("超时", lib.getCurrentState(code).getName());

		final long[] saved = new long[2];
		deadline = System.currentTimeMillis() + 15000;
		do {
			Thread.sleep(500);
			DBConnection db = Base.newBusDB();
			db.query("SELECT CURRENT_STATE_id FROM T_INSTANCE WHERE CODE=?", new DBParameter[] { new DBParameter(3, code) },
					rs -> saved[0] = rs.next() ? rs.getLong(1) : 0);
			db.query("SELECT COUNT(*) FROM T_TRANSITION_TRACE WHERE INSTANCE_CODE=?",
					new DBParameter[] { new DBParameter(3, code) }, rs -> saved[1] = rs.next() ? rs.getLong(1) : 0);
		} while ((saved[0] != states.get("超时") || saved[1] != 3) && System.currentTimeMillis() < deadline);
		assertEquals((long) states.get("超时"), saved[0]);
		assertEquals(3, saved[1]);
	}

	@Test
	public void saveThatFailsIsTriedAgain() throws Exception {
		DBConnection db = Base.newBusDB();
		String code = lib.newInstance("四", "task");
		// The check constraint makes any trace row with triggerer "held" fail to save until
		// finally drops the constraint.
		db.update("ALTER TABLE T_TRANSITION_TRACE ADD CONSTRAINT T_TRACE_HELD CHECK (TRIGGERER <> 'held')");
		try {
			assertEquals("待审核", lib.eventNotify(code, "提交", "held", null, "p"));
			// a synchronizer pass fails, then QUEUE_SIZE new instances pass every cached slot
			Thread.sleep(7000);
			for (int i = 0; i < 1000; i++)
				lib.newInstance("满", "task");
		} finally {
			db.update("ALTER TABLE T_TRANSITION_TRACE DROP CONSTRAINT T_TRACE_HELD");
		}
		final long[] traces = new long[1];
		long deadline = System.currentTimeMillis() + 15000;
		do {
			Thread.sleep(500);
			db.query("SELECT COUNT(*) FROM T_TRANSITION_TRACE WHERE INSTANCE_CODE=?",
					new DBParameter[] { new DBParameter(3, code) }, rs -> traces[0] = rs.next() ? rs.getLong(1) : 0);
		} while (traces[0] == 0 && System.currentTimeMillis() < deadline);
		// The trace row must appear once the constraint is gone, and exactly once.
		assertEquals(1, traces[0]);
	}
}
