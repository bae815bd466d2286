/*
 * Plain holder for one operation row. It has a from side and a to side, each with an operate type,
 * an operation, a parameter and ok and ng actions, plus shared base parameters.
 * DXServer.readOperation fills the fields.
 */
package com.caldabex.base.dataexchange.entity;

/**
 * 数据交换规则下的一个操作，对应T_DX_OPERATION的一行
 */
public class DXOperation {
	public String getFromOperateType() {
		return fromOperateType;
	}

	public String getFromOperate() {
		return fromOperate;
	}

	public String getFromParamter() {
		return fromParamter;
	}

	public String getFromOkAction() {
		return fromOkAction;
	}

	public String getFromNgAction() {
		return fromNgAction;
	}

	public String getToOperateType() {
		return toOperateType;
	}

	public String getToOperate() {
		return toOperate;
	}

	public String getToParamter() {
		return toParamter;
	}

	public String getToOkAction() {
		return toOkAction;
	}

	public String getToNgAction() {
		return toNgAction;
	}

	/**
	 * 不为null
	 */
	public String getBaseParams() {
		return baseParams == null ? "" : baseParams;
	}

	/**
	 * Package-private with no setters, so loaders in this package assign them directly; any null
	 * column stays null here.
	 */
	String fromOperateType, fromOperate, fromParamter, fromOkAction, fromNgAction;
	String toOperateType, toOperate, toParamter, toOkAction, toNgAction;
	String baseParams;
}
