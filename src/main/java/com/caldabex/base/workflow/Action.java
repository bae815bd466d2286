/*
 * Callback run on a state transition, given the instance code, the states involved, the event and
 * a free parameter.
 */
package com.caldabex.base.workflow;

/**
 * 状态转换时执行的动作，抛出RuntimeException则放弃本次转换
 */
public interface Action {
	void doAction(String instanceCode, String lastState, String currentState, String eventName, String destinationState, Object param);
}
