/*
 * Predicate over a transition's states, event and parameter, without the instance code.
 */
package com.caldabex.base.workflow;

/**
 * 监护条件：返回true时才进行状态转换
 */
public interface GuardCondition {
	boolean check(String lastState, String currentState, String eventName, String destinationState, Object param);
}
