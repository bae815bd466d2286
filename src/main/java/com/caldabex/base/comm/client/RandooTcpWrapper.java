/*
 * Encodes request packets as a head of the format's head length followed by a body produced by the
 * ClientWrapper registered for the fid. RandooClient and RandooClientQueue call the static wrap
 * directly, while the instance wrap adapts the TCPWrapper argument list to it.
 */
package com.caldabex.base.comm.client;

import abu.pool.net.message.Message;
import abu.pool.net.tcp.TCPWrapper;

import com.caldabex.base.comm.client.message.MessageFormat;
import com.caldabex.base.comm.client.transgroup.ClientWrapper;

public class RandooTcpWrapper implements TCPWrapper {
	private MessageFormat messageFormat;

	public RandooTcpWrapper() {
	}

	/**
	 * Packets wrapped through the TCPWrapper form use this format.
	 */
	public RandooTcpWrapper(MessageFormat msgFormat) {
		messageFormat = msgFormat;
	}

	public static byte[] wrap(Message message, int FID, short seqno,
			Object... o) throws Exception {
		MessageFormat msgFormat = (MessageFormat) message.get("body",
				"messageFormat");
		int headLen = msgFormat.getHeadLen();

		byte[] data = null;
		ClientWrapper wrapper = msgFormat.getWrapper(FID);
		// Without a wrapper for the fid the packet is the head alone, and its body-length field is
		// 0.
		if (wrapper == null) {
			data = new byte[headLen];
		} else {
			byte[] body = wrapper.wrap(FID, o);
			data = new byte[headLen + body.length];
			System.arraycopy(body, 0, data, headLen, body.length);
		}
		wrapHead(msgFormat, FID, seqno, data);
		message.set("head", "sequenceno", seqno);
		return data;
	}

	/**
	 * Writes 16 bytes big-endian: vendor id, version, 2-byte seqno, 4-byte token, 4-byte fid,
	 * 4-byte body length; e.g. a 10-byte body after a 16-byte head gives a 26-byte array with
	 * length bytes 00 00 00 0A. Bytes past the sixteenth stay zero when the head is longer.
	 */
	public static int wrapHead(MessageFormat mf, int FID, short seqno,
			byte[] data) {
		int offset = 0;
		data[offset++] = mf.getVendorID();
		data[offset++] = mf.getVersion();
		data[offset++] = (byte) ((seqno & 0xFF00) >>> 8);
		data[offset++] = (byte) (seqno & 0xFF);
		int token = mf.getToken();
		data[offset++] = (byte) ((token & 0xFF000000) >>> 24);
		data[offset++] = (byte) ((token & 0x00FF0000) >>> 16);
		data[offset++] = (byte) ((token & 0x0000FF00) >>> 8);
		data[offset++] = (byte) (token & 0x000000FF);
		data[offset++] = (byte) ((FID & 0xFF000000) >>> 24);
		data[offset++] = (byte) ((FID & 0x00FF0000) >>> 16);
		data[offset++] = (byte) ((FID & 0x0000FF00) >>> 8);
		data[offset++] = (byte) (FID & 0x000000FF);
		int i = data.length - mf.getHeadLen();
		data[offset++] = (byte) ((i & 0xFF000000) >>> 24);
		data[offset++] = (byte) ((i & 0x00FF0000) >>> 16);
		data[offset++] = (byte) ((i & 0x0000FF00) >>> 8);
		data[offset++] = (byte) (i & 0x000000FF);
		return offset;
	}

	@Override
	public byte[] wrap(Message message, Object... o) throws Exception {
		// o must start with an Integer fid and a Short seqno; the rest become the body parameters.
		int fid = (Integer) o[0];
		short seqno = (Short) o[1];
		Object[] params = new Object[o.length - 2];
		int index = 0;
		for (int i = 2; i < o.length; i++) {
			params[index++] = o[i];
		}
		// With the no-argument constructor the message must already carry a format.
		if (messageFormat != null) {
			message.set("body", "messageFormat", messageFormat);
		}
		return wrap(message, fid, seqno, params);
	}
}
