/*
 * Opens a TCP client connection, to port 20151 unless another is given, passing two callbacks: one
 * always returns 20, the other reads the 4-byte integer at offset 16 of the head bytes it
 * receives.
 */
package com.caldabex.base.commnew.client;

import abu.pool.net.tcpnew.TCPClientConnection;
import abu.systemutil.SystemUtil;

public class RandooTcpClient extends TCPClientConnection {

	public RandooTcpClient(String host) throws Exception {
		this(host, 20151);
	}

	public RandooTcpClient(String host, int tcpPort) throws Exception {
		super(host, 
				tcpPort,
			(Object ... args) -> {
				return 20;
			},
			(Object ... args) -> {
				byte[] head = (byte[])args[0];
				return SystemUtil.bin2Int(head, 16, 4);
			}
		);
	}

}
