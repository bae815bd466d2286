/*
 * Runs one full exchange pass: the server's own exchange first, then a reload of its routes, then
 * each route's exchange in list order.
 */
package com.caldabex.base.dataexchange.server;

import com.caldabex.base.dataexchange.entity.DXRoute;
import com.caldabex.base.dataexchange.entity.DXServer;

/**
 * 获取路由和操作列表；并调用各个getRouteType下对应的交换规则实现数据的交换
 */
public class DataExchange {
	/**
	 * server : 传入的交换服务器
	 */
	private DXServer server;
	/**
	 * 构造函数，初始化传入的数据交换服务器
	 * @param dxserver
	 */
	public DataExchange(DXServer dxserver){
		server = dxserver;
	}
	/**
	 * 调用getRouteType下具体的方法实现不同类型的交换规则
	 */
	public void exchange(){
		server.exchange();
		// Routes are reloaded on every pass, so changes to the route list take effect at the next
		// pass.
		server.loadDXRoute();
		for(DXRoute route : server.getRouteList()){
			route.exchange();//调用不同交换方式的exchange()方法实现数据交换
		}
	}
}
