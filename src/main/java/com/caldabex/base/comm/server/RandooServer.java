/*
 * Holds the host, ports, keep-alive flags and timeout for a TCP service and an FTP service, and
 * builds and starts both on the first initialize call. The TCP server is handed the format given
 * through setMessageFormat, or DefaultMessageFormat when none was set. A port of 0 or less leaves
 * that service off.
 */
package com.caldabex.base.comm.server;

import abu.configlib.ConfigLib;

import com.caldabex.base.comm.server.message.DefaultMessageFormat;
import com.caldabex.base.comm.server.message.MessageFormat;

/**
 * Randoo Server，覆写或调用以指定消息格式
 * 
 */
public class RandooServer {

    /**
     * Must be set before initialize, because the TCP server keeps the instance it was built with.
     */
    protected MessageFormat messageFormat;

    public RandooServer() {
    	String port = null;
    	
    	// Both ports are read inside one try. A missing or non-numeric TCP port skips reading the
    	// FTP port, and either failure keeps the field defaults of 20151 and 20152.
    	try {
    		port = ConfigLib.getInstance().getSystemItemValue("BASE", "RANDOO_TCP_PORT");
    		tcpPort = Integer.valueOf(port);

    		port = ConfigLib.getInstance().getSystemItemValue("BASE", "RANDOO_FTP_PORT");
    		ftpPort = Integer.valueOf(port);
    	} catch (Exception e) {
    	}
    }
    
    public RandooServer(String host, int tcpPort) {
        this.host = host;
        this.tcpPort = tcpPort;
        // An FTP port of 0 keeps initialize from starting the FTP service.
        this.ftpPort = 0;
    }

    public RandooServer(String host, int tcpPort, boolean tcpLongLive) {
        this.host = host;
        this.tcpPort = tcpPort;
        this.ftpPort = 0;
        this.tcpLongLive = tcpLongLive;
    }

    public RandooServer(String host, int tcpPort, int ftpPort) {
        this.host = host;
        this.tcpPort = tcpPort;
        this.ftpPort = ftpPort;
    }

    public RandooServer(String host, int tcpPort, int ftpPort, int timeout) {
        this.host = host;
        this.tcpPort = tcpPort;
        this.ftpPort = ftpPort;
        this.timeout = timeout;
    }
    
    public RandooServer(String host, int tcpPort, boolean tcpLongLive, int ftpPort, boolean ftpLongLive, int timeout) {
        this.host = host;
        this.tcpPort = tcpPort;
        this.tcpLongLive = tcpLongLive;
        this.ftpPort = ftpPort;
        this.ftpLongLive = ftpLongLive;
        this.timeout = timeout;
    }

    public void setMessageFormat(MessageFormat msgFormat) {
        this.messageFormat = msgFormat;
    }

    public MessageFormat getMessageFormat() {
        return messageFormat;
    }

    public void initialize() {
        if (initialized) {
            return;
        }
        if (messageFormat == null) {
            messageFormat = new DefaultMessageFormat();
        }

        // tcp服务
        if (tcpPort > 0) {
            try {
            	if (host != null) {
            		tcpServer = new RandooTcpServer(host, tcpPort, timeout, messageFormat);
            	} else {
            		tcpServer = new RandooTcpServer(tcpPort, timeout, messageFormat);
            	}
                
                if (tcpLongLive) {
                    tcpServer.setLongLive();
                }
                // A server that could not be built is not started.
                tcpServer.start();
            } catch (Exception e) {
                // A failure is only printed, and initialization goes on to the FTP service.
                e.printStackTrace();
            }
        }
        
        // ftp服务
        if (ftpPort > 0) {
            try {
            	ftpServer = new RandooFtpServer(ftpPort);
                
                if (ftpLongLive) {
                    ftpServer.setLongLive();
                }
                ftpServer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Set even when a server failed to build or start, so a later call does not retry.
        initialized = true;
    }

    private boolean initialized = false;

    private RandooTcpServer tcpServer;
    private RandooFtpServer ftpServer;
    
    // server启动地址
    private String host;
    
    private boolean tcpLongLive;
    private int tcpPort = 20151;
    
    
    private boolean ftpLongLive;
    private int ftpPort = 20152;
    
    
    /**
     * Passed only to the TCP server.
     */
    private int timeout = 120;
}
