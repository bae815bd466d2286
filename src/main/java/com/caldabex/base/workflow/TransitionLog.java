/*
 * A plain record of one state transition of a workflow instance: the constructor copies its nine
 * arguments, in order, into public fields, and no method here checks or changes them.
 */
package com.caldabex.base.workflow;

import java.sql.Timestamp;

/**
 * 工作流实例的一条状态转换轨迹
 */
public class TransitionLog {
	/**
	 * Each argument is stored as given, with no null check, and triggerTime keeps the same
	 * Timestamp instance the caller passed in.
	 */
	public TransitionLog(String objName, String code, String name, String sourceState, String event,
			String guardResult, String destinationState, Timestamp triggerTime, String triggerer) {
		this.objName = objName;
		this.code = code;
		this.name = name;
		this.sourceState = sourceState;
		this.event = event;
		this.guardResult = guardResult;
		this.destinationState = destinationState;
		this.triggerTime = triggerTime;
		this.triggerer = triggerer;
	}

	public String objName;
	public String code;
	public String name;
	public String sourceState;
	public String event;
	public String guardResult;
	public String destinationState;
	public Timestamp triggerTime;
	public String triggerer;
}
