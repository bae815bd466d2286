/*
 * Supplies default hooks for a message parser. skip returns -1, and every other method ignores its
 * arguments and returns 0, so a subclass overrides only the stages it needs and leaves the rest
 * neutral.
 */
package abu.pool.net.tcp;

import abu.pool.net.message.Message;

public class TCPParser
{
	/**
	 * Returns -1 without touching the connection or reading any bytes.
	 */
	public int skip(TCPClientConnection client)
	{
		return -1;
	}

	public int getPreParseLen(Message message)
	{
		return 0;
	}

	public int preParse(byte[] data, int dataLen, Message message)
	{
		return 0;
	}

	public int getHeadLen(Message message)
	{
		return 0;
	}

	public int beforeParseHeader(byte[] data, int dataLen, Message message)
	{
		return 0;
	}

	public int parseHeader(byte[] data, int dataLen, Message message)
	{
		return 0;
	}

	public int afterParseHeader(byte[] data, int dataLen, Message message)
	{
		return 0;
	}

	public int getDataLen(byte[] data, int dataLen, Message message)
	{
		return 0;
	}

	public int beforeParseBody(byte[] data, int dataLen, Message message)
	{
		return 0;
	}

	public int parseBody(byte[] data, int dataLen, Message message)
	{
		return 0;
	}

	public int afterParseBody(byte[] data, int dataLen, Message message)
	{
		return 0;
	}

	public int postParse(byte[] data, int dataLen, Message message)
	{
		return 0;
	}
}
