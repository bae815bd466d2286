/*
 * Listens like TCPServerConnection, but turns every accepted socket into a TCPClientQueue that
 * shares this server's parser. It opens each connection directly on the accept thread instead of
 * using the pool.
 */
package abu.pool.net.tcp201805;

import abu.pool.net.message.Message;
import abu.systemutil.SystemUtil;

import java.net.InetAddress;
import java.net.Socket;

public class TCPServerQueue extends TCPServerConnection
{

	/**
	 * The same parser instance is handed to every connection that createConnection builds.
	 */
	protected TCPParser parser;

	public TCPServerQueue(int port, TCPParser parser) throws Exception
	{
		super(port);
		this.parser = parser;
	}

	public TCPServerQueue(int port, int connectTimeout, TCPParser parser) throws Exception
	{
		super(port, connectTimeout);
		this.parser = parser;
	}

	public TCPServerQueue(String host, int port, TCPParser parser) throws Exception
	{
		super(host, port);
		this.parser = parser;
	}

	public TCPServerQueue(String host, int port, int connectTimeout, TCPParser parser) throws Exception
	{
		super(host, port, connectTimeout);
		this.parser = parser;
	}

	public TCPServerQueue(InetAddress addr, int port, TCPParser parser)
	{
		super(addr, port);
		this.parser = parser;
	}


	@Override
	protected TCPClientConnection createConnection(Socket socket) throws Exception
	{
		return new TCPClientQueue(this.parser);
	}

	@Override
	protected void handleConnection(TCPClientConnection conn) throws Exception
	{
		// By now serverSide has been copied to conn, so TCPClientQueue.open skips connecting and
		// only starts its receiving task. Because this runs on the accept thread, the next accept
		// waits until open returns.
		conn.open();
	}


	public static void main(String[] args) throws Exception
	{
		// Demo server whose parser decodes the body length from a 2-byte header and prints both
		// parts.
		TCPServerQueue server = new TCPServerQueue(8888, new TCPParser()
		{

			@Override
			public int getHeadLen(Message message)
			{
				return 2;
			}

			@Override
			public int parseHeader(byte[] data, int dataLen, Message message)
			{
				System.out.println("消息头：\n" + SystemUtil.bin2String(data));
				return 0;
			}

			@Override
			public int getDataLen(byte[] data, int dataLen, Message message)
			{
				int len = SystemUtil.bin2Int(data, 0, 2);
				System.out.println("len=" + len);
				return len;
			}

			@Override
			public int parseBody(byte[] data, int dataLen, Message message)
			{
				System.out.println("消息体：\n" + SystemUtil.bin2String(data));
				return 0;
			}

		});
		server.setLongLive();
		server.open();
	}
}
