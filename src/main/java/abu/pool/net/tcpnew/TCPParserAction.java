/*
 * Reads and parses one framed message from the connection in args[1], driving a TCPParser through
 * fixed stages: an optional skipped byte, an optional pre-read block, a header of getHeadLen
 * bytes, and a body of getBodyLen bytes, each with before, parse and after hooks. A missing
 * parser, a negative hook result or a non-socket read error returns 3, while a SocketException
 * propagates. A full message, or a header with body length 0, returns 2. postParse runs as the
 * closing hook on success and on the parser-stage failures from getHeadLen onward.
 */
package abu.pool.net.tcpnew;

import abu.log.AbuLogger;
import abu.pool.service.Action;
import abu.pool.service.MagicAction;

import java.net.SocketException;

public class TCPParserAction implements MagicAction {
	/**
	 * Set through setParser; if it is null, execute returns 3 without reading.
	 */
	protected TCPParser parser;

	@Override
	public int execute(Action action, Object... args) throws Exception {
		// args[1] must be a TCPClientConnection; args[0] is not used here.
		TCPClientConnection client = (TCPClientConnection) args[1];

		if (parser == null) {
			System.out.println("TCPParserAction:execute:No parser is defined!");
			return 3;
		}

		int result = -1;
		int receivedLen = 0;

		byte[] preData = null;

		// A result of 0 or more is a byte skip already consumed, and it becomes the first byte of
		// the next block read; -1, as the base TCPParser returns, means none was consumed.
		int firstData = parser.skip(client);

		int preDataLen = parser.getPreParseLen();
		if (preDataLen > 0) {
			preData = new byte[preDataLen];

			try {

				if (firstData < 0) {
					client.fullRead(preData);
				} else {
					preData[0] = (byte) firstData;
					// For example, with preDataLen 4 the skipped byte goes to index 0 and the
					// other 3 bytes are read after it.
					client.fullRead(preData, 1, preDataLen - 1);
				}
				receivedLen = preDataLen;

				if (receivedLen <= 0) {
					return 3;
				}
			} catch (SocketException e) {
				preData = null;
				throw e;
			} catch (Exception e) {
				preData = null;
				e.printStackTrace();
				return 3;
			}
		}

		result = parser.preParse(preData, receivedLen);
		if (result < 0) {
			preData = null;
			return 3;
		}

		int headLen = 0;
		// getHeadLen sees the pre-read bytes, so the header size can come from that prefix.
		headLen = parser.getHeadLen(preData, receivedLen);
		if (headLen < 0) {
			parser.postParse(preData, receivedLen);
			preData = null;
			return 3;
		}

		byte[] headData = new byte[headLen];
		try {
			// The skipped byte goes into the header only when no pre-read block already took it.
			if (preDataLen <= 0 && firstData >= 0) {
				{
					headData[0] = (byte) firstData;
					client.fullRead(headData, 1, headLen - 1);
				}
			} else {
				client.fullRead(headData);

			}
			receivedLen = headLen;

			// With headLen 0 and no skipped byte pending for the header, nothing is read and this
			// path returns 3.
			if (receivedLen <= 0) {
				AbuLogger.log.error("接收报头数据失败");
				parser.postParse(preData, receivedLen);
				return 3;
			}

		} catch (SocketException e) {
			preData = null;
			headData = null;
			throw e;
		} catch (Exception e) {
			preData = null;
			headData = null;

			e.printStackTrace();
			return 3;
		}

		int nResult = 0;
		nResult = parser.beforeParseHeader(headData, receivedLen);
		if (nResult < 0) {

			preData = null;
			headData = null;
			parser.postParse(headData, receivedLen);
			return 3;
		}

		nResult = parser.parseHeader(headData, receivedLen);
		if (nResult < 0) {
			preData = null;

			headData = null;

			parser.postParse(headData, receivedLen);
			return 3;
		}

		nResult = parser.afterParseHeader(headData, receivedLen);
		if (nResult < 0) {
			preData = null;

			headData = null;

			parser.postParse(headData, receivedLen);
			return 3;
		}

		// The body length is taken from the header bytes only.
		int bodyLen = parser.getBodyLen(headData, receivedLen);
		if (bodyLen < 0) {
			parser.postParse(headData, receivedLen);
			preData = null;
			return 3;
		}

		// A header-only message counts as complete and returns 2.
		if (bodyLen == 0) {
			// final work
			preData = null;
			parser.postParse(headData, receivedLen);
			return 2;
		}

		// The body is allocated at its full declared size before reading.
		byte[] bodyData = new byte[bodyLen];
		try {
			client.fullRead(bodyData);
			receivedLen = bodyLen;
			if (receivedLen <= 0) {
				AbuLogger.log.error("接收报体数据失败");
				parser.postParse(preData, receivedLen);

				preData = null;

				headData = null;

				bodyData = null;

				parser.postParse(headData, receivedLen);

				return 3;
			}
		} catch (SocketException e) {
			preData = null;

			headData = null;

			bodyData = null;
			throw e;
		} catch (Exception e) {
			preData = null;

			headData = null;

			bodyData = null;

			AbuLogger.log.error(e.getMessage());
			return 3;
		}

		nResult = parser.beforeParseBody(bodyData, receivedLen);
		if (nResult < 0) {
			preData = null;

			headData = null;

			bodyData = null;

			parser.postParse(bodyData, receivedLen);
			return 3;
		}

		nResult = parser.parseBody(bodyData, receivedLen);
		if (nResult < 0) {
			preData = null;

			headData = null;

			bodyData = null;

			parser.postParse(bodyData, receivedLen);
			return 3;
		}

		nResult = parser.afterParseBody(bodyData, receivedLen);
		if (nResult < 0) {
			preData = null;
			headData = null;
			bodyData = null;
			parser.postParse(bodyData, receivedLen);
			return 3;
		}

		// final work
		nResult = parser.postParse(bodyData, receivedLen);
		if (nResult < 0) {
			preData = null;
			headData = null;
			bodyData = null;
			return 3;
		}

		preData = null;
		headData = null;
		bodyData = null;

		return 2;
	}

	public void setParser(TCPParser parser) {
		this.parser = parser;
	}

	public TCPParser getParser() {
		return parser;
	}

}
