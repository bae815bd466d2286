/*
 * Reads and parses one framed request for a service action. It drives the parser in a fixed order:
 * skip, prefix length and read, preParse, getDataLen, body read, the header and body stages, then
 * postParse. args[1] must be the client connection and args[2] the Message the stages fill. It
 * returns 2 when a frame is parsed or has no body, and 3 when no parser is set or a step fails; a
 * SocketException from a read is rethrown instead.
 */
package abu.pool.net.tcp;

import abu.pool.net.message.Message;
import abu.pool.service.Action;
import abu.pool.service.MagicAction;
import abu.systemutil.SystemUtil;

import java.net.SocketException;
import java.util.Calendar;

/** 
 * TCP服务器端的请求解析Action<br>
 * <br>
 * 该类主要定义了一个TCP报文请求的接收、解析过程<br>
 * 返回3表示停止处理，返回2表示处理完成<br>
 * 
 * @see abu.pool.net.tcp.TCPParser
 * @see abu.pool.service.MagicAction
 * **/

public class TCPParserAction implements MagicAction {
	protected TCPParser parser;

	public int execute(Action action, Object... args) throws Exception {
		TCPClientConnection client = (TCPClientConnection) args[1];
		Message message = (Message) args[2];
		if (parser == null) {
			System.out.println("TCPParserAction:execute:No parser is defined!");
			return 3;
		}
		int result = -1;
		int receivedLen = 0;
		byte[] preData = null;
		// A non-negative value is a byte already consumed; it becomes the first byte of the
		// prefix, or of the body when there is no prefix, so only len - 1 more bytes are read.
		// E.g. prefix length 4 with such a byte: preData[0] is set and fullRead fills indexes 1 to
		// 3.
		int firstData = parser.skip(client);
		int preDataLen = parser.getPreParseLen(message);
		if (preDataLen > 0) {
			preData = new byte[preDataLen];
			try {
				if (firstData < 0){
					client.fullRead(preData);
					receivedLen = preDataLen;
					System.out.println(Calendar.getInstance().getTime() + " 接收数据:" + SystemUtil.bin2Hex(preData));
				}
				else {
					preData[0] = (byte) firstData;
					client.fullRead(preData, 1, preDataLen - 1);
					receivedLen = preDataLen;
				}
				if (receivedLen <= 0){
					return 3;
				}
			} catch(SocketException e){
				preData = null;
				throw e;
			}
			catch (Exception e) {
				// 此处如果抛出异常，可能服务端已断开连接，此处应该停止服务
				preData = null;
				e.printStackTrace();
				return 3;
			}
		}
		
		// 收包前的解析
		result = parser.preParse(preData, receivedLen, message);
		if (result < 0) {
			preData = null;
			return 3;
		}
		
		int dataLen = 0;
		// A negative length means the frame ends at the prefix: postParse still sees the prefix
		// before the action stops with 3. Zero means nothing follows, and the frame counts as
		// done.
		dataLen = parser.getDataLen(preData, receivedLen, message);
		
		if (dataLen < 0) {
			parser.postParse(preData, receivedLen, message);
			preData = null;
			return 3;
		}
		if (dataLen == 0) {
			preData = null;
			return 2;
		}

		byte[] data = new byte[dataLen];
		try {
			if (preDataLen <= 0 && firstData >= 0) {
				data[0] = (byte) firstData;
				client.fullRead(data, 1, dataLen - 1);
				receivedLen = dataLen;
			} else {
				client.fullRead(data);
				receivedLen = dataLen;
				System.out.println(Calendar.getInstance().getTime() + " 接收数据:" + SystemUtil.bin2Hex(data));
			}
			if (receivedLen <= 0) {
				return 3;
			}
		} catch(SocketException e){
			preData = null;
			data = null;
			throw e;
		}catch (Exception e) {
			preData = null;
			data = null;
			// 此处如果抛出异常，可能服务端已断开连接，此处应该停止服务
			e.printStackTrace();
			return 3;
		}

		if (receivedLen > dataLen) {
			preData = null;
			data = null;
			System.out.println("TCPParserAction:execute:receivedLen is large than dataLen");
			return 3;
		}

		// Each stage gets the body and the same Message; the first negative result stops with 3
		// and the later stages do not run.
		int nResult = 0;
		nResult = parser.beforeParseHeader(data, receivedLen, message);
		if (nResult < 0) {
			preData = null;
			data = null;
			return 3;
		}
		nResult = parser.parseHeader(data, receivedLen, message);
		if (nResult < 0) {
			preData = null;
			data = null;
			return 3;
		}
		nResult = parser.afterParseHeader(data, receivedLen, message);
		if (nResult < 0) {
			preData = null;
			data = null;
			return 3;
		}

		nResult = parser.beforeParseBody(data, receivedLen, message);
		if (nResult < 0) {
			preData = null;
			data = null;
			return 3;
		}
		nResult = parser.parseBody(data, receivedLen, message);
		if (nResult < 0) {
			preData = null;
			data = null;
			return 3;
		}
		nResult = parser.afterParseBody(data, receivedLen, message);
		if (nResult < 0) {
			preData = null;
			data = null;
			return 3;
		}

		nResult = parser.postParse(data, receivedLen, message);
		if (nResult < 0) {
			preData = null;
			data = null;
			return 3;
		}

		preData = null;
		data = null;
		return 2;
	}

	/**
	 * 设置解析器
	 * 
	 * @param parser 设置要用于报文解析的解析器
	 * **/
	public void setParser(TCPParser parser) {
		this.parser = parser;
	}

	/**
	 * 返回当前的解析器
	 * 
	 * @return 如果设置了解析器，将返回该解析器；否则将返回空
	 * **/
	public TCPParser getParser() {
		return this.parser;
	}
}
