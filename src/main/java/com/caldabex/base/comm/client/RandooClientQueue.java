/*
 * TCP queue client that only sends: send wraps a request with the queue's format and writes it
 * without reading a reply. The wrapper and parser fields set by each constructor are inherited,
 * not declared here.
 */
package com.caldabex.base.comm.client;

import abu.pool.net.message.Message;
import abu.pool.net.tcp.TCPClientQueue;

import com.caldabex.base.comm.client.message.DefaultMessageFormat;
import com.caldabex.base.comm.client.message.MessageFormat;

/**
 * Every constructor installs the Randoo wrapper and parser with the queue's format, so queued
 * traffic uses the same packet layout as RandooClient.
 */
public class RandooClientQueue extends TCPClientQueue {
	protected MessageFormat messageFormat;

	public RandooClientQueue(String ip, int port) throws Exception {
		super(ip, port);

		// Constructors without a format argument use DefaultMessageFormat.
		messageFormat = new DefaultMessageFormat();
		wrapper = new RandooTcpWrapper(messageFormat);
		parser = new RandooTcpParser(messageFormat);
	}

	public RandooClientQueue(String ip, int tcpPort, MessageFormat mf)
			throws Exception {
		super(ip, tcpPort);

		messageFormat = mf;
		wrapper = new RandooTcpWrapper(messageFormat);
		parser = new RandooTcpParser(messageFormat);
	}

	public RandooClientQueue(String ip, int port, int timeout) throws Exception {
		super(ip, port, timeout);

		messageFormat = new DefaultMessageFormat();
		wrapper = new RandooTcpWrapper(messageFormat);
		parser = new RandooTcpParser(messageFormat);
	}

	public RandooClientQueue(String ip, int tcpPort, int timeout,
			MessageFormat mf) throws Exception {
		super(ip, tcpPort, timeout);

		messageFormat = mf;
		wrapper = new RandooTcpWrapper(messageFormat);
		parser = new RandooTcpParser(messageFormat);
	}

	public Message send(int FID, short seqno, Object... o) throws Exception {
		Message message = new Message();
		message.set("body", "messageFormat", this.messageFormat);

		// The returned message carries only the format and the head sequenceno set by wrap; no
		// reply fields are filled here.
		byte[] data = RandooTcpWrapper.wrap(message, FID, seqno, o);
		write(data);

		return message;
	}
}
