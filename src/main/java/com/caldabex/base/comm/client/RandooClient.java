/*
 * A TCP client in which each dialogue call sends one request and reads one response. The request
 * is built by RandooTcpWrapper, and the response is decoded by RandooTcpParser using the client's
 * MessageFormat. The constructors differ in port, timeout and format. Those that take no format
 * use DefaultMessageFormat.
 */
package com.caldabex.base.comm.client;

import java.io.ByteArrayOutputStream;

import abu.pool.net.message.Message;
import abu.pool.net.tcp.TCPClientConnection;

import com.caldabex.base.comm.client.message.DefaultMessageFormat;
import com.caldabex.base.comm.client.message.MessageFormat;

public class RandooClient extends TCPClientConnection {

	protected MessageFormat messageFormat;

	public RandooClient(String ip) throws Exception {
		this(ip, new DefaultMessageFormat());
	}

	public RandooClient(String ip, MessageFormat mf) throws Exception {
		super(ip, 20151, 120);

		messageFormat = mf;
	}

	public RandooClient(String ip, int port) throws Exception {
		super(ip, port);

		messageFormat = new DefaultMessageFormat();
	}

	public RandooClient(String ip, int tcpPort, MessageFormat mf)
			throws Exception {
		super(ip, tcpPort);

		messageFormat = mf;
	}

	public RandooClient(String ip, int tcpPort, int timeout, MessageFormat mf)
			throws Exception {
		super(ip, tcpPort, timeout);

		messageFormat = mf;
	}

	public Message dialogue(int FID, short seqno, Object... o) throws Exception {
		Message message = new Message();
		// RandooTcpParser.parseHead and parseBody read the format from this slot, so it has to be
		// set before either of them is called.
		message.set("body", "messageFormat", messageFormat);

		byte[] data = RandooTcpWrapper.wrap(message, FID, seqno, o);

		// The format fixes the head size, and the body length is read from a field in the decoded
		// head.
		int headLen = messageFormat.getHeadLen();
		byte[] head = new byte[headLen];
		byte[] body = new byte[0];
		int len = 0;

		// The connection opens on every call and is closed in finally unless longLive is set, so
		// it is closed even when a read fails.
		open();
		try {
			write(data);
			fullRead(head);
			RandooTcpParser.parseHead(head, message);
			len = (Integer) message.get("head", MessageFormat.FIELDNAME_BODYLEN);
			// A length of zero or less leaves body as an empty array, and that array is still
			// passed to parseBody.
			if (len > 0) {
				body = readBody(len);
			}
		} finally {
			if (!longLive) {
				try {
					close();
				} catch (Exception e) {
				}
			}
		}
		// Body parsing runs on bytes already read, after the connection may have been closed.
		RandooTcpParser.parseBody(body, message);

		return message;
	}

	/**
	 * Reads exactly len bytes in chunks of at most 8192. For len 20000 it reads 8192, then 8192,
	 * then 3616 into a new 3616-byte array, because fullRead fills the whole array it is given.
	 */
	private byte[] readBody(int len) throws Exception {
		int chunkSize = Math.min(len, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = len;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			if (n != chunk.length) {
				chunk = new byte[n];
			}
			fullRead(chunk);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

}
