package com.caldabex.base.comm.client;

import abu.pool.net.message.Message;
import abu.pool.net.tcp.TCPClientQueue;

import com.caldabex.base.comm.client.message.DefaultMessageFormat;
import com.caldabex.base.comm.client.message.MessageFormat;

/**
 * Every constructor installs the Randoo wrapper and parser, so queued traffic uses the same packet
 * layout as RandooClient.
 */
public class RandooClientQueue extends TCPClientQueue {
	protected MessageFormat messageFormat;

	public RandooClientQueue(String ip, int port) throws Exception {
		super(ip, port);

		wrapper = new RandooTcpWrapper();
		parser = new RandooTcpParser();
		messageFormat = new DefaultMessageFormat();
	}

	public RandooClientQueue(String ip, int tcpPort, MessageFormat mf)
			throws Exception {
		super(ip, tcpPort);

		wrapper = new RandooTcpWrapper();
		parser = new RandooTcpParser();
		messageFormat = mf;
	}

	public RandooClientQueue(String ip, int port, int timeout) throws Exception {
		super(ip, port, timeout);

		wrapper = new RandooTcpWrapper();
		parser = new RandooTcpParser();
		messageFormat = new DefaultMessageFormat();
	}

	public RandooClientQueue(String ip, int tcpPort, int timeout,
			MessageFormat mf) throws Exception {
		super(ip, tcpPort, timeout);

		wrapper = new RandooTcpWrapper();
		parser = new RandooTcpParser();
		messageFormat = mf;
	}

	/**
	 * Writes the request without waiting for a reply. The returned message holds the format and
	 * the sequence number set while wrapping.
	 */
	public Message send(int FID, short seqno, Object... o) throws Exception {
		Message message = new Message();
		message.set("body", "messageFormat", this.messageFormat);

		byte[] data = RandooTcpWrapper.wrap(message, FID, seqno, o);
		write(data);

		return message;
	}
}
