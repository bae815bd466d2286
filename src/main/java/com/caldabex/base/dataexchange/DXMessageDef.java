package com.caldabex.base.dataexchange;

/**
 * 数据交换服务器的消息定义
 */
public interface DXMessageDef {
	/** 数据交换的交易号 */
	public static final int FID_DATA_EXCHANGE = 1;
}
