/*
 * Handler group for the data exchange message. Its process callback takes the engine's queue and
 * server and pushes an exchange event together with a notice event for the next hop.
 */
package com.caldabex.base.dataexchange.server.transgroup;

import abu.queue.event.EventQueue;

import com.caldabex.base.comm.server.transgroup.TransGroup;
import com.caldabex.base.comm.server.transgroup.TransProcess;
import com.caldabex.base.dataexchange.entity.DXServer;
import com.caldabex.base.dataexchange.server.DXEngine;
import com.caldabex.base.dataexchange.server.qevent.DXChgEvent;
import com.caldabex.base.dataexchange.server.qevent.DXNoticeEvent;

/**
 * 数据交换传输的信息组：数据的交换处理
 */
public class DXChgGroup extends TransGroup {
	public DXChgGroup(){
		super(null, new TransProcess(){
			/**
			 * 实现将数据交换服务器放入到事件队列中
			 */
			@Override
			public int process(Object... o) {
				DXEngine dxEngine = DXEngine.getDX();
				EventQueue queue = dxEngine.getMessageQueue();
				DXServer dxServer = dxEngine.getDXServer();
				// The exchange event and the notice event are pushed in one call, in that order,
				// both using the engine's single server.
				queue.pushEvent(new DXChgEvent(dxServer), new DXNoticeEvent(dxServer));
				// The return value 0 is fixed; the callback's arguments are not read.
				return 0;
			}
		}, null);
	}
}
