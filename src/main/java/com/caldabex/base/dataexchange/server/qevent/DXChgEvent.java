/*
 * Event queued by the timer and by incoming requests. Each notice runs a full DataExchange pass
 * for the stored server, logged with start and end times.
 */
package com.caldabex.base.dataexchange.server.qevent;

import abu.pool.service.Event;

import com.caldabex.base.dataexchange.entity.DXServer;
import com.caldabex.base.dataexchange.server.DataExchange;

import java.util.Calendar;

/**
 * 数据交换事件类：数据交换事件处理
 */
public class DXChgEvent implements Event {
	/**
	 * server : 数据交换服务器
	 */
	private DXServer server;
	/**
	 * 类构造函数：将当前数据交换服务器作为构造传入
	 * @param dxServer
	 */
	public DXChgEvent(DXServer dxServer){
		server = dxServer;
	}
	/**
	 * 将传入的数据交换服务器进行数据的交换
	 */
	@Override
	public void notice(Object... o) {
		// The arguments are ignored; only the server given at construction is used.
		System.out.println(new StringBuilder("Data exchange start...")
		.append(Calendar.getInstance().getTime()).toString());
		DataExchange dx = new DataExchange(this.server);
		dx.exchange(); 
		System.out.println(new StringBuilder("Data exchange end.....")
		.append(Calendar.getInstance().getTime()).toString());
	}

}
