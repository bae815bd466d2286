/*
 * Keeps workflow instances in a fixed-size in-memory pool and sends event notifications, state
 * queries and trace requests to them, loading an instance from the DB when it is not cached. The
 * pool is an array of slots: availableIndexes orders slot numbers from most to least recently
 * used, indexByCode maps an instance code to its slot, and dirtyIndexes queues slots whose
 * instance changed. When a new instance needs a slot, the least recently used one is reused, and
 * its occupant is saved first if it was queued dirty. One background thread saves the dirty queue
 * on an interval and at shutdown. Another fires timer events on instances that have stayed too
 * long in a state.
 */
package com.caldabex.base.workflow;

import abu.configlib.ConfigLib;
import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.db.DBProcess;
import abu.pool.service.Event;
import abu.systemutil.ShutdownHook;

import com.caldabex.base.util.Base;
import com.caldabex.base.workflow.EventLoader.EventInfo;
import com.caldabex.base.workflow.StateTransitionRegistry.StateTransition;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class InstanceLib extends Base {
	/**
	 * Pool size, read from WFL/QUEUE_SIZE in the constructor, or 1000 when that value is missing
	 * or not a number. It also bounds how many slots allocateIndex tries.
	 */
	private static int queueSize;
	
	/**
	 * Returns the single pool, created eagerly when the class is initialized; creating it also
	 * starts both background threads.
	 */
	static public InstanceLib getInstanceLib() {
		return instance;
	}

	/**
	 * The guard is attached only if a transition with exactly these object, source state, event
	 * and destination names exists; otherwise nothing happens.
	 */
	public void setGuardCondition(String objName, String sState,
			String evtName, String dState, GuardCondition gc){
		StateMachine.getInstance().attachGuard(objName, sState, evtName, dState, gc);
	}
	
	/**
	 * Uses the same name lookup as setGuardCondition; the action runs when that transition fires.
	 */
	public void setAction(String objName, String sState, String evtName,
			String dState, Action action){
		StateMachine.getInstance().attachAction(objName, sState, evtName, dState, action);
	}
	
	/**
	 * A later rule for the same prefix replaces the earlier one, and createCode(prefix) then uses
	 * it instead of the timestamp form.
	 */
	public void setCodeRule(String prefix,CodeRule cr){
		codeRules.put(prefix,cr);
	}
	
	/**
	 * Always uses the configured WFL/CODE_PREFIX and never consults a code rule, even one
	 * registered for that prefix.
	 */
	public String createCode(){
		return generateCode(ConfigLib.getInstance().getSystemItemValue("WFL",
				"CODE_PREFIX"));
	}
	
	/**
	 * With a rule registered, the code is the rule's output plus the postfix, e.g. "A-" and "042"
	 * give "A-042". Without one, it is the prefix, the current time in milliseconds and the
	 * postfix. A null prefix with no rule falls back to the configured prefix in generateCode.
	 */
	public String createCode(String prefix){
		String code = null;
		CodeRule cr = codeRules.get(prefix);
		if(cr == null){
			code = generateCode(prefix);
		}else{
			code = cr.createCode() + InstanceCodeGenerator.nextCodePostfix();
		}
		return code;
	}

	/**
	 * Creates and caches the instance under a fresh default-prefix code, and returns that code for
	 * later calls.
	 */
	public String newInstance(String name, String objName) throws Exception {
		String code = this.createCode();
		createInstance(code, name, objName);
		return code;
	}

	public String newInstance(String prefix,String name, String objName) throws Exception {
		String code = this.createCode(prefix);
		createInstance(code, name, objName);
		return code;
	}

	/**
	 * Loading and firing happen under the pool lock, so the slot cannot be reused in the middle of
	 * a transition. Only a non-null result, meaning a transition happened, makes the slot a
	 * candidate for the dirty queue. The pool lock is taken before the dirty-list lock here, the
	 * same order used by allocateIndex.
	 */
	public String eventNotify(String instanceCode, String eventName,
			String triggerer, Object gcParam, Object actionParam) throws Exception {
		WorkflowInstance instance = null;
		String nextStateName = null;
		synchronized (availableIndexes) {
			instance = loadInstance(instanceCode);
			nextStateName = instance.fireEvent(eventName, triggerer, gcParam, actionParam);
			if(nextStateName!= null){
				Integer  index = indexByCode.get(instanceCode);
				this.markDirty(index);
			}
		}
		return nextStateName;
	}

	/**
	 * Loads through the cache, which also moves the slot to the most recently used position.
	 */
	public State getCurrentState(String code) throws Exception {
		WorkflowInstance instance = loadInstance(code);
		return instance.getCurrentState();
	}

	public String getCurrentRole(String code) throws Exception {
		State curState = getCurrentState(code);
		return curState.getOpRole();
	}

	/**
	 * Runs the current state's operator rule as SQL with the given parameters against the business
	 * database and returns the rows as maps. The result is null if the query never calls process.
	 */
	public List<Map<String, Object>> getCurrentOperator(String code, DBParameter[] params)
			throws Exception {
		 // The anonymous DBProcess cannot assign a local variable, so the rows are passed out
		 // through a field of this holder.
		 class OperatorHolder{
			List<Map<String, Object>> list;
		}
		final OperatorHolder holder = new OperatorHolder();

		State curState = getCurrentState(code);
		String sql = curState.getOpRule();
		newBusDB().query(sql, params, new DBProcess() {

			@Override
			public void process(ResultSet rs) throws Exception {
				holder.list = DBConnection.getDbResult(rs);
			}
		});
		return holder.list;
	}
	
	/**
	 * Read under the pool lock, like getTransitionTrace, so the slot is not replaced while the log
	 * is read.
	 */
	public String getTransitionTraceMsg(String instanceCode)throws Exception {
		String trace = null;
		WorkflowInstance instance = null;
		synchronized (availableIndexes) {
			instance = loadInstance(instanceCode);
			trace = instance.getLog();
		}
		return trace;
	}
	
	/**
	 * 获取工作流实例的轨迹
	 */
	public ArrayList<TransitionLog> getTransitionTrace(String instanceCode) throws Exception {
		ArrayList<TransitionLog> trace = null;
		WorkflowInstance instance = null;
		synchronized (availableIndexes) {
			instance = loadInstance(instanceCode);
			trace = instance.getTransitionLogs();
		}
		return trace;
	}
	
	/**
	 * A null index or an empty slot is ignored. An instance with none of its three dirty flags set
	 * is not queued, and a slot already in the queue is not added twice.
	 */
	private void markDirty(Integer index) {
		if(index == null ){
			return;
		}
		synchronized (dirtyIndexes) {
			WorkflowInstance instance = instances[index];
			if(instance == null){
				return;
			}
			if(!(instance.isInstanceDirty()||instance.isAttrsDirty()||instance.isTransitionsDirty())){
				return;
			}
			if (!this.dirtyIndexes.contains(index)) {
				this.dirtyIndexes.addFirst(index);
			}
			return;
		}
	}

	/**
	 * Caching the new instance may evict the least recently used one and save it.
	 */
	private WorkflowInstance createInstance(String code, String name,
			String objName) throws Exception {
		WorkflowInstance instance = WorkflowInstance.create(code, name, objName);
		cacheInstance(instance);
		return instance;
	}

	/**
	 * 生成一个在系统内唯一标志实例的编码
	 */
	private synchronized String generateCode(String prefix) {
		if (prefix == null) {
			prefix = ConfigLib.getInstance().getSystemItemValue("WFL",
					"CODE_PREFIX");
		}
		// Two codes made in the same millisecond differ only by the postfix counter.
		Calendar calendar = Calendar.getInstance();
		long millis = calendar.getTimeInMillis();
		return prefix + millis + InstanceCodeGenerator.nextCodePostfix();
	}

	/**
	 * 构造函数
	 */
	protected InstanceLib() {
		//当系统正常(主动)停止时通知dataSynchronizer立即更新dirty instance的数据到DB
		ShutdownHook.register(new Event(){

			@Override
			public void notice(Object... o) {
				dataSynchronizer.saveDirtyInstances();
			}});
		
		availableIndexes = new LinkedList<Integer>();
		indexByCode = new HashMap<String,Integer>();
		dirtyIndexes = new LinkedList<Integer>();
		dataSynchronizer = new DataSynchronizer();
		timerHandler = new TimerHandler();
		codeRules = new HashMap<String,CodeRule>();
		
		String queueSizeText =ConfigLib.getInstance().getSystemItemValue("WFL", "QUEUE_SIZE"); 
		try {
			queueSize = Integer.parseInt(queueSizeText);
		} catch (Exception e) {
			queueSize = 1000; // 默认最大为1000
		}
		// Every slot number starts in the recency list in ascending order. Slots are taken from
		// the tail, so the first cached instance goes into the highest slot, e.g. 999 for a size
		// of 1000.
		instances = new WorkflowInstance[queueSize];
		for (int i = 0; i < queueSize; i++) {
			availableIndexes.add(i);
		}
		// Both threads start only after the pool is set up, and each reads its interval when it
		// starts running.
		new Thread(dataSynchronizer,"DataSynchor").start();
		new Thread(timerHandler,"TimerHandler").start();
	}

	/**
	 * 载入指定标识(instanceCode)的工作流实例
	 */
	private WorkflowInstance loadInstance(final String code) throws Exception {
		WorkflowInstance instance = null;

		synchronized (availableIndexes) {
			Integer index = indexByCode.get(code);
			// Cache hit: move the slot to the head of the recency list. remove takes an Integer
			// object here, so it removes that slot number, not the element at that position.
			if (index != null) {
				availableIndexes.remove(index);
				availableIndexes.addFirst(index);
				instance = instances[index];
			}else{
				// Cache miss: read the instance from the DB, then cache it, which may evict the
				// least recently used instance.
				instance = new WorkflowInstance();
				instance.load(code);
				cacheInstance(instance);
			}
		}
		return instance;
	}

	/**
	 * 缓存工作流实例
	 */
	private void cacheInstance(WorkflowInstance instance) throws Exception {
		if(instance == null) {
			return;
		}
		synchronized (availableIndexes) {
			// The slot comes from the tail, which is the least recently used entry. Any instance
			// already in it is dropped from the code map and saved first if it was queued dirty;
			// one whose save fails keeps its slot.
			int index = allocateIndex();
			instances[index] = instance;
			availableIndexes.addFirst(index);
			indexByCode.put(instance.getCode(), index);
		}
	}

	/**
	 * The returned slot has already been taken out of the recency list, and the caller must put it
	 * back at the head. Every other path keeps each slot number in the list exactly once.
	 */
	private Integer allocateIndex() throws Exception {
		Integer index = null;
		synchronized (availableIndexes) {
			// 保存失败的实例留在原位置(仍待同步)并移到最前，另取下一个位置；所有位置都不能腾出时报错
			for (int tried = 0; tried < queueSize; tried++) {
				index = availableIndexes.removeLast();
				if (index == null) {
					index = 0;
				}
				WorkflowInstance oldInstance = instances[index];
				if (oldInstance != null) {
					// The old code is unmapped first so it no longer resolves to this slot; it is
					// mapped back if its save fails.
					indexByCode.remove(oldInstance.getCode());
					// 以覆盖方式缓存实例,在覆盖前如果实例属性被修改了则保存到DB中
					if (!saveIfDirty(index)) {
						indexByCode.put(oldInstance.getCode(), index);
						availableIndexes.addFirst(index);
						continue;
					}
				}
				return index;
			}
		}
		throw new Exception("No cached workflow instance could be saved to free a slot");
	}

	/**
	 * 返回 false 表示实例保存失败，它已重新排队等待同步
	 */
	private boolean saveIfDirty(Integer index) {
		// A slot that was not queued counts as saved without calling save. Taking it off the queue
		// before saving keeps the synchronizer from saving it a second time.
		if(index == null){
			return true;
		}
		
		boolean needSave = false;
		synchronized(dirtyIndexes){
			 needSave = dirtyIndexes.remove(index);
		}
		if(needSave){
			WorkflowInstance instance = instances[index];
			if( instance != null ){
				// A failed save leaves the instance dirty, so it is queued again.
				if (!instance.save()) {
					markDirty(index);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Created eagerly when the class is initialized.
	 */
	private static InstanceLib instance = new InstanceLib();

	/**
	 * 工作流实例缓冲池的索引列表(最近使用的在前)
	 */
	private LinkedList<Integer> availableIndexes;

	/**
	 * instanceCode与缓冲池索引的对应
	 */
	private HashMap<String, Integer> indexByCode;

	/**
	 * 工作流实例缓冲池
	 */
	private WorkflowInstance[] instances;

	/**
	 * 属性被修改过的工作流实例索引列表(本列表由dataSynchronizer进行同步处理)
	 */
	private LinkedList<Integer> dirtyIndexes;

	/**
	 * 实现整个系统内所有被修改过的实例基本数据及实例运行数据与DB中保存内容的同步
	 */
	private DataSynchronizer dataSynchronizer;

	/**
	 * 实现时间触发器处理
	 */
	private TimerHandler timerHandler;
	
	/**
	 * 保存定制的CODE生成规则
	 */
	private HashMap<String,CodeRule> codeRules;

	/*
	 * 数据同步器 实现在每隔一定时间将所有被修改过的实例基本数据及实例运行数据保存到DB中(已被释放的除外)
	 */
	private class DataSynchronizer implements Runnable {
		/**
		 * SYNCH_INTERVAL is in seconds, e.g. 600 gives 600000 ms. An interrupted sleep skips that
		 * pass's save and sleeps again, and the loop never ends.
		 */
		public void run() {
			long interval = 0;
			try {
				interval = Long.parseLong(ConfigLib.getInstance()
						.getSystemItemValue("WFL", "SYNCH_INTERVAL")) * 1000;
			} catch (Exception e) {
				interval = 1 * 60 * 60 * 1000;// 默认每1小时同步一次数据
			}

			do {
				try {
					Thread.sleep(interval);
				} catch (InterruptedException e) {
					continue;
				} catch (Exception e) {
				}

				saveDirtyInstances();

			} while (true);
		}

		/**
		 * The dirty list stays locked for the whole save pass, so markDirty and saveIfDirty wait
		 * until the pass ends. The shutdown hook also calls this.
		 */
		private void saveDirtyInstances() {
			WorkflowInstance instance = null;
			synchronized (dirtyIndexes) {
				// Instances whose save failed stay queued for the next pass.
				for (Iterator<Integer> it = dirtyIndexes.iterator(); it.hasNext();) {
					// Saves run while the dirty-list lock is held. A slot whose instance is null
					// is simply dropped from the queue.
					instance = instances[it.next()];
					if (instance == null || instance.save()) {
						it.remove();
					}
				}
			}
		}
	}

	/*
	 * 时间触发器处理(每隔一定时间扫描当前所有实例状态，如果某实例在当前状态的停留时间超过了该状态所对应事件的时间定义则触发该事件)
	 */
	private class TimerHandler implements Runnable {
		/**
		 * TIMER_HANDLE_INTERVAL is in seconds, e.g. 1800 gives 1800000 ms. An interrupted sleep
		 * skips that pass. Each pass fires every timer transition's event, with "system" as the
		 * triggerer, on each instance found expired for it.
		 */
		public void run() {
			long interval = 0;
			try{
				interval = Long.parseLong(ConfigLib.getInstance()
						.getSystemItemValue("WFL", "TIMER_HANDLE_INTERVAL")) *1000;
			}catch(Exception e){
				interval = 30*60*1000;//缺省30分钟
			}
			
			long objID = 0,sStateID = 0;
			ArrayList<String> instanceCodeList = null;
			EventInfo event = null;
			do {
				try {
					Thread.sleep(interval);
				} catch (InterruptedException e) {
					continue;
				} catch (Exception e) {
				}

				// Only transitions whose event name starts with "timer" are scanned. A failed
				// lookup or a failed notify skips that entry and does not stop the pass, and a
				// state machine that cannot be loaded skips the pass.
				List<StateTransition> timerTransitions;
				try {
					timerTransitions = StateMachine.getInstance().getTimerTransitions();
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				for(StateTransition tran:timerTransitions){
					event = tran.getEvent();
					objID = tran.getObjectId();
					sStateID = tran.getSStateId();
					try {
						instanceCodeList = this.findExpiredInstanceCodes(objID, sStateID, event);
					} catch (Exception e) {
						continue;
					}
					for(String code:instanceCodeList){
						try {
							// Goes through eventNotify, so the instance is loaded, fired and
							// queued dirty just like an external event; a notify that changes no
							// state is not queued.
							eventNotify(code, event.getName(), "system", null,null);
						} catch (Exception e) {
							continue;
						}
					}
				}

			} while (true);
		}

		/**
		 * Selects codes of this object's instances whose current state is the transition's source
		 * and whose state time is at least the event's des value in seconds ago. For example, a
		 * des of 3600 matches instances that entered the state more than an hour ago. Null codes
		 * are skipped.
		 */
		private ArrayList<String> findExpiredInstanceCodes(long objID,
				long sStateID,EventInfo event) throws Exception {
			final ArrayList<String> codeList = new ArrayList<String>();
			newBusDB().query("SELECT CODE FROM T_INSTANCE WHERE OBJECT_id=? AND CURRENT_STATE_id=? AND CURRENT_STATE_TIME <= DATE_SUB(NOW(),INTERVAL ? SECOND)",
					new DBParameter[]{
							new DBParameter(2,objID),
							new DBParameter(2,sStateID),
							new DBParameter(3,event.getDes())
					}, new DBProcess(){
						@Override
						public void process(ResultSet rs) throws SQLException {
							String code = null;
							while(rs.next()){
								code = rs.getString("CODE");
								if(code!=null){
									codeList.add(code);
								}
							}	
						}});
			return codeList;
		}
	}

	private static class InstanceCodeGenerator {
		private static Random random;
		private static int counter;

		// Synchronized on the class, so generateCode and a code rule's createCode never share a
		// postfix.
		static synchronized String nextCodePostfix() {
			// The postfix width comes from WFL/CODE_POSTFIX_SIZE, 3 by default. With width 3, MAX
			// is 999: the counter climbs to 999, then restarts from a random value in 0..998 and
			// is incremented, so it stays in 1..999 and is zero-padded, e.g. 7 becomes "007".
			int power = 0;
			String postfixSize = ConfigLib.getInstance().getSystemItemValue(
					"WFL", "CODE_POSTFIX_SIZE");
			try {
				power = Integer.parseInt(postfixSize);
			} catch (Exception e) {
				power = 3;// 本模块默认为3位
			}
			int MAX = 0;
			for (int i = 0; i < power; i++) {
				MAX = MAX * 10 + 9;
			}
			if (counter >= MAX) {
				random = new Random();
				counter = random.nextInt(MAX);
			}
			counter++;
			return String.format("%1$0" + power + "d", counter);
		}
	}

	/**
	 * Manual check: runs ZLJQYPTInitialize, creates an instance named "task11" of object "proff",
	 * then prints its trace text and each transition log.
	 */
	public static void main(String[] args) throws Exception {
		new ZLJQYPTInitialize();
		InstanceLib il = InstanceLib.getInstanceLib();

		String code = il.newInstance("task11", "proff");
		
		String info = il.getTransitionTraceMsg(code);
		System.out.println(info);
		
		ArrayList<TransitionLog> logList = il.getTransitionTrace(code);
		System.out.println("-------------------------------------");
		for(TransitionLog log:logList){
			System.out.println(log.objName+","+log.code+","+log.name+","+log.sourceState+","+log.event+","+log.destinationState);
		}
	}
}
