/*
 * Strategy that produces an instance code on each createCode call.
 */
package com.caldabex.base.workflow;

/**
 * 实例编码规则
 */
public interface CodeRule {
	String createCode();
}
