/*
 * Base for one exchange route, holding the owning server, the route type, the ordered operations
 * and the parsed from and to scripts, while each subclass supplies exchange. DXServer.loadDXRoute
 * fills id, base parameters, scripts and operations directly.
 */
package com.caldabex.base.dataexchange.entity;

import abu.bdl.BDLScript;
import abu.pool.db.DBParameter;

import com.caldabex.base.util.Base;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据交换规则，对应T_DX_ROUTE的一行：from方和to方的设置(BDL脚本)及其操作列表
 */
public abstract class DXRoute {
	public DXRoute(DXServer dxServer) {
		this.dxServer = dxServer;
	}

	/**
	 * 不为null
	 */
	public String getBaseParams() {
		return baseParams == null ? "" : baseParams;
	}

	/**
	 * 在该规则的记录上记下本次操作时间
	 */
	public void updateLastOPTime() {
		try {
			// Types 4 and 2 bind the current time as a Timestamp and the id as a Long; failures
			// are only printed, so a failed update does not reach the caller.
			Base.newBusDB().update("UPDATE T_DX_ROUTE SET LAST_OP_TIME=? WHERE id=?", new DBParameter[] {
					new DBParameter(4, new Timestamp(System.currentTimeMillis())), new DBParameter(2, id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 实现数据交换
	 */
	public abstract void exchange();

	protected DXServer dxServer;
	protected String routeType;
	protected List<DXOperation> operations = new ArrayList<DXOperation>();
	/**
	 * Null when the stored setting failed to parse.
	 */
	protected BDLScript fromBDL;
	protected BDLScript toBDL;
	long id;
	String baseParams;
}
