/*
 * Decodes response frames for the TCPParser framework through instance overrides and for
 * RandooClient through static methods. getPreParseLen stores the format in the message and returns
 * the head length. preParse decodes the head, and getDataLen then reads the body length from that
 * decoded head. Head fields are taken in the order the format lists them, as big-endian integers
 * or fixed-width UTF-8 strings, and are stored by name in the "head" section. The body goes to the
 * ClientParser that the format maps to the "fid" head field.
 */
package com.caldabex.base.comm.client;

import abu.pool.net.message.Message;
import abu.pool.net.tcp.TCPParser;

import com.caldabex.base.comm.client.message.DefaultMessageFormat;
import com.caldabex.base.comm.client.message.MessageFormat;
import com.caldabex.base.comm.client.transgroup.ClientParser;
import com.caldabex.base.comm.message.MessageElement;

public class RandooTcpParser extends TCPParser {
	private MessageFormat messageFormat;

	public RandooTcpParser() {
		messageFormat = new DefaultMessageFormat();
	}

	public RandooTcpParser(MessageFormat msgFormat) {
		messageFormat = msgFormat;
	}

	@Override
	public int getPreParseLen(Message message) {
		message.set("body", "messageFormat", messageFormat);
		// Always returns DefaultMessageFormat.HEAD_LEN, whichever format this parser holds.
		return DefaultMessageFormat.HEAD_LEN;
	}

	@Override
	public int preParse(byte[] data, int dataLen, Message message) {
		parseHead(data, message);
		return 0;
	}

	@Override
	public int getDataLen(byte[] data, int dataLen, Message message) {
		// The data arguments are ignored; the value comes from the head that preParse decoded.
		return (Integer) message.get("head", MessageFormat.FIELDNAME_BODYLEN);
	}

	@Override
	public int parseBody(byte[] data, int dataLen, Message message) {
		// An exception is printed and turned into -1; success returns 0.
		try {
			parseBody(data, message);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	public static void parseHead(byte[] head, Message message) {
		// A null or short head sets no fields at all.
		if (head == null || head.length < DefaultMessageFormat.HEAD_LEN) {
			return;
		}

		MessageFormat msgFormat = (MessageFormat) message.get("body",
				"messageFormat");
		MessageElement msgElement = null;
		int index = 0;
		int offset = 0;
		int len;
		byte[] bytes;
		// Runs from index 0 until the format returns null. offset grows by each field's width, so
		// the order of the elements must match the wire layout.
		while ((msgElement = msgFormat.getResHeadElement(index)) != null) {
			switch (msgElement.type) {
			case MessageElement.BYTE:
				byte b = head[offset++];
				message.set("head", msgElement.name, b);
				break;
			case MessageElement.SHORT:
				// Big-endian, with & 0xFF removing sign extension: the bytes 0x01 0xF4 give 500.
				short h = (short) (((head[offset] & 0xFF) << 8) + (head[offset + 1] & 0xFF));
				offset += 2;
				message.set("head", msgElement.name, h);
				break;
			case MessageElement.INT:
				// Bytes 00 00 01 00 give 256.
				int i = ((head[offset] & 0xFF) << 24)
						+ ((head[offset + 1] & 0xFF) << 16)
						+ ((head[offset + 2] & 0xFF) << 8)
						+ (head[offset + 3] & 0xFF);
				offset += 4;
				message.set("head", msgElement.name, i);
				break;
			case MessageElement.LONG:
				// The long mask 0xFFl makes each shift happen in 64 bits, so shifts of 32 or more
				// do not wrap.
				long L = ((head[offset] & 0xFFl) << 56)
						+ ((head[offset + 1] & 0xFFl) << 48)
						+ ((head[offset + 2] & 0xFFl) << 40)
						+ ((head[offset + 3] & 0xFFl) << 32)
						+ ((head[offset + 4] & 0xFFl) << 24)
						+ ((head[offset + 5] & 0xFFl) << 16)
						+ ((head[offset + 6] & 0xFFl) << 8)
						+ (head[offset + 7] & 0xFFl);
				offset += 8;
				message.set("head", msgElement.name, L);
				break;
			case MessageElement.STRING:
				// Strings have the fixed width msgElement.length, and any padding bytes are kept
				// in the decoded text.
				len = msgElement.length;
				bytes = new byte[len];
				for (int j = 0; j < len; j++) {
					bytes[j] = head[offset++];
				}
				String s;
				try {
					s = new String(bytes, "UTF-8");
				} catch (Exception e) {
					s = "";
				}
				message.set("head", msgElement.name, s);
				break;
			}
			index++;
		}
	}

	public static void parseBody(byte[] body, Message message) throws Exception {
		MessageFormat msgFormat = (MessageFormat) message.get("body",
				"messageFormat");
		// If the format has no parser for this fid, the body is left undecoded and no error is
		// raised.
		int FID = (Integer) message.get("head", "fid");
		ClientParser parser = msgFormat.getParser(FID);
		if (parser != null) {
			parser.parse(body, message);
		}
	}
}
