/*
 * Message format for the data exchange server: its constructor maps FID_DATA_EXCHANGE to the name
 * "DataExchange" and to a new DXChgGroup in the inherited fidNames and transGroups maps.
 */
package com.caldabex.base.dataexchange.server;

import com.caldabex.base.comm.server.message.DefaultMessageFormat;
import com.caldabex.base.dataexchange.DXMessageDef;
import com.caldabex.base.dataexchange.server.transgroup.DXChgGroup;

/**
 * 数据交换服务器信息格式
 */
public class DXMessageFormat extends DefaultMessageFormat implements DXMessageDef {
	public DXMessageFormat(){
		fidNames.put(FID_DATA_EXCHANGE, "DataExchange");
		transGroups.put(FID_DATA_EXCHANGE, new DXChgGroup());
	}
}
