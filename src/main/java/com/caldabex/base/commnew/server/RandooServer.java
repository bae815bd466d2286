/*
 * Holds the settings for one TCP server and one optional FTP server, and starts them once through
 * initialize(). Ports come from the BASE config items in the no-argument constructor, or from
 * constructor arguments. A port of zero or less skips that server. setDispatcher must be called
 * before initialize, because the map is handed to the TCP server when it is built.
 */
package com.caldabex.base.commnew.server;

import abu.callback.CallBack;
import abu.configlib.ConfigLib;

import java.util.Map;

public class RandooServer {
	private boolean initialized = false;
	private RandooTcpServer tcpServer;
	private RandooFtpServer ftpServer;

	private String host;
	private boolean tcpLongLive;
	private int tcpPort = 20151;
	private boolean ftpLongLive;
	private int ftpPort = 20152;
	private Map<Integer, CallBack> dispatcher;

	public RandooServer(){
		String value = null;
		try{
			value = ConfigLib.getInstance().getSystemItemValue("BASE", "RANDOO_TCP_PORT");
			// Integer.valueOf throws on a missing or non-numeric value, and the catch then skips
			// the rest. For example, a parsed TCP port with a bad FTP value leaves ftpPort at
			// 20152.
			tcpPort = Integer.valueOf(value);
			value = ConfigLib.getInstance().getSystemItemValue("BASE", "RANDOO_FTP_PORT");
			ftpPort = Integer.valueOf(value);
		}catch(Exception e){
		}
	}

	public RandooServer(String host, int tcpPort) {
		this.host = host;
		this.tcpPort = tcpPort;
		// An ftpPort of 0 means initialize starts no FTP server.
		this.ftpPort = 0;
	}
	
	public RandooServer(String host, int tcpPort, boolean bTcpLongLive) {
		this.host = host;
		this.tcpPort = tcpPort;
		this.ftpPort = 0;
		this.tcpLongLive = bTcpLongLive;
	}

	public RandooServer(String host, int tcpPort, int ftpPort) {
		this.host = host;
		this.tcpPort = tcpPort;
		this.ftpPort = ftpPort;
	}

	public RandooServer(String host, int tcpPort, boolean bTcpLongLive, int ftpPort, boolean bFtpLongLive) {
		this.host = host;
		this.tcpPort = tcpPort;
		this.tcpLongLive = bTcpLongLive;
		this.ftpPort = ftpPort;
		this.ftpLongLive = bFtpLongLive;
	}

	public void setDispatcher(Map<Integer, CallBack> dispatcher) {
		this.dispatcher = dispatcher;
	}

	public void initialize(){
		//if server already started
		if(this.initialized){
			return;
		}

		//启动服务器
		if(this.tcpPort > 0){
			try {
				if(host != null){
					tcpServer = new RandooTcpServer(host, tcpPort, dispatcher);
				}else{
					tcpServer = new RandooTcpServer(tcpPort, dispatcher);
				}
	        	if (this.tcpLongLive) {
	        		tcpServer.setLongLive();
	        	}
	        	// A server that could not be built is not started.
	        	tcpServer.start();
	        }catch (Exception e) {
	            e.printStackTrace();
	        }
		}

		if(this.ftpPort > 0) {
			try {
				ftpServer = new RandooFtpServer(ftpPort);
	        	if (this.ftpLongLive) {
	        		ftpServer.setLongLive();
	        	}
	        	ftpServer.start();
	        }catch (Exception e) {
	            // An FTP failure is only printed, so the TCP server keeps running.
	            e.printStackTrace();
	        }
		}

        // This is set even when a server failed to build or start, so later calls do not retry.
        this.initialized = true;
	}

}
