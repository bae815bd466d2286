/*
 * Event that tells the next-hop server an exchange has happened, by sending it a change notice
 * through DXNotice.
 */
package com.caldabex.base.dataexchange.server.qevent;

import abu.pool.service.Event;

import com.caldabex.base.dataexchange.client.DXNotice;
import com.caldabex.base.dataexchange.entity.DXServer;

import java.util.Calendar;

/**
 * Notice event : notice the next hop - what happened here
 */
public class DXNoticeEvent implements Event {	
	/**
	 * server
	 */
	private DXServer server;
	/**
	 * constructor
	 * @param dxServer
	 */
	public DXNoticeEvent(DXServer dxServer){
		this.server = dxServer;
	}
	@Override
	public void notice(Object... o) {
		System.out.println(new StringBuilder("DX notice start...")
				.append(Calendar.getInstance().getTime()).toString());
		// A null server or a missing next hop ends the event early with a message, and the end log
		// line is not printed.
		if(server == null){
			System.out.println("dxServer is invalid");
			return;
		}
		DXServer nextServer = server.getNextHop();
		if(nextServer == null){
			System.out.println("There's no next hop, so let notice aborted");
			return;
		}
		DXNotice dxNotice = new DXNotice(nextServer);
		// A failure to send the notice is printed and swallowed, so it does not propagate to the
		// queue and the end line is still logged.
		try {
			dxNotice.dxChgNotice();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(new StringBuilder("DX notice end.....")
		.append(Calendar.getInstance().getTime()).toString());
	}
}
