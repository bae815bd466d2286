/*
 * Receives and parses one message from a client connection in up to three stages: pre-parse data,
 * header and body. Parser hooks drive each stage, and the lengths they return decide whether a
 * stage runs. A byte already consumed by skip goes to the front of the first buffer read and is
 * then cleared. It returns 2 on success and 3 on a parse or non-socket failure, while a
 * SocketException is rethrown to the caller.
 */
package abu.pool.net.tcp201805;

import abu.pool.net.message.Message;
import abu.pool.service.Action;
import abu.pool.service.MagicAction;

import java.io.ByteArrayOutputStream;
import java.net.SocketException;

/**
 * 实现MagicAction，专门用于解析TCP消息
 */
public class TCPParserAction implements MagicAction
{

	protected TCPParser parser;

	/***
	 * args[0] : service args[1] : connection args[2] : message
	 * 
	 * @return 2：接收并解析成功，3：接收或解析失败
	 */
	@Override
	public int execute(Action action, Object... args) throws Exception
	{
		TCPClientConnection client = (TCPClientConnection) args[1];
		Message message = (Message) args[2];
		if (this.parser == null)
		{
			System.out.println("TCPParserAction:execute:No parser is defined!");
			return 3;
		}
		// skip returns a byte it has already read, or a negative value when it read none.
		int firstData = parser.skip(client);
		int result = -1;
		int preDataLen = parser.getPreParseLen(message);
		byte[] preData = null;
		// A pre-parse length of 0 or less skips the pre-parse stage entirely.
		if (preDataLen > 0)
		{
			preData = new byte[preDataLen];
			try
			{
				if (firstData < 0)
				{
					client.fullRead(preData);
				}
				else
				{
					// The consumed byte fills slot 0, so only preDataLen - 1 more bytes are read;
					// with preDataLen 1, nothing more is read. Resetting firstData keeps the
					// header stage from reusing that byte.
					preData[0] = (byte) firstData;
					client.fullRead(preData, 1, preDataLen - 1);
					firstData = -1;
				}
			}
			catch (SocketException e)
			{
				// socket 运行出现异常，连接必然已经失效，须重连或断开
				throw e;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return 3;
			}
			// Any negative stage result aborts with 3; 0 or positive values let parsing continue.
			result = parser.preParse(preData, preDataLen, message);
			if (result < 0)
			{
				preData = null;
				return 3;
			}
		}

		int headLen = parser.getHeadLen(message);
		byte[] head = null;
		if (headLen > 0)
		{
			head = new byte[headLen];
			// 接收消息头的内容
			try
			{
				if (firstData < 0)
				{
					client.fullRead(head);
				}
				else
				{
					head[0] = (byte) firstData;
					client.fullRead(head, 1, headLen - 1);
					firstData = -1;
				}
			}
			catch (SocketException e)
			{
				// socket 运行出现异常，连接必然已经失效，须重连或断开
				throw e;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return 3;
			}
			// 消息头内容接收成功，进入消息头的解析环节
			result = parser.beforeParseHeader(head, headLen, message);
			if (result < 0) return 3;
			result = parser.parseHeader(head, headLen, message);
			if (result < 0) return 3;
			result = parser.afterParseHeader(head, headLen, message);
			if (result < 0) return 3;
		}
		// 消息头全部解析完成
		//
		// 接收并解析消息体
		// 首先需要知道消息体的长度
		int bodyLen = 0;
		// The body length comes from the last buffer filled: head if there was one, else preData,
		// else an empty array.
		if (head != null)
		{
			// 根据得到的消息头获取消息体长度
			bodyLen = parser.getDataLen(head, headLen, message);
			if (bodyLen < 0) { return 3; }
			// With no body, postParse runs on the header, and its result is not checked before
			// success is reported.
			if (bodyLen == 0)
			{
				// 无需接收消息体
				parser.postParse(head, headLen, message);
				return 2;
			}
		}
		else if (preData != null)
		{
			// 根据得到的预解析数据获取消息体长度
			bodyLen = parser.getDataLen(preData, preDataLen, message);
			if (bodyLen < 0) { return 3; }
			if (bodyLen == 0)
			{
				// 无需接收消息体
				parser.postParse(preData, preDataLen, message);
				return 2;
			}
		}
		else
		{
			// 既无消息头也无预解析数据
			byte[] data = new byte[0];
			bodyLen = parser.getDataLen(data, 0, message);
			if (bodyLen < 0) { return 3; }
			if (bodyLen == 0)
			{
				// 无需接收消息体
				parser.postParse(data, 0, message);
				return 2;
			}
		}
		byte[] body;
		// 接收消息体内容
		try
		{
			body = readBody(client, bodyLen);
		}
		catch (SocketException e)
		{
			// socket 运行出现异常，连接必然已经失效，须重连或断开
			throw e;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 3;
		}
		// 消息体内容接收成功，进入消息体的解析环节
		result = parser.beforeParseBody(body, bodyLen, message);
		if (result < 0) return 3;
		result = parser.parseBody(body, bodyLen, message);
		if (result < 0) return 3;
		result = parser.afterParseBody(body, bodyLen, message);
		if (result < 0) return 3;
		// Here postParse receives the body, and unlike on the no-body paths its result is checked.
		result = parser.postParse(body, bodyLen, message);
		if (result < 0) return 3;

		return 2;
	}

	/**
	 * Collects exactly len bytes in chunks of at most 8192; read either returns at least one byte
	 * or throws, so the loop cannot stall on a zero-length read.
	 */
	private static byte[] readBody(TCPClientConnection client, int len) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
		byte[] chunk = new byte[Math.min(len, 8192)];
		int left = len;
		while (left > 0)
		{
			int n = client.read(chunk, 0, Math.min(chunk.length, left));
			out.write(chunk, 0, n);
			left -= n;
		}
		return out.toByteArray();
	}

	public void setParser(TCPParser parser)
	{
		this.parser = parser;
	}

	public TCPParser getParser()
	{
		return this.parser;
	}
}
