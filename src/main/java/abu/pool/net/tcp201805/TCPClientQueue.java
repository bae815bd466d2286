/*
 * Sends bytes over a long-lived TCP connection through an event queue, and reads framed messages
 * back on a separate task. Each push wraps its bytes in a SendEvent, and the queue's thread writes
 * them to the socket. open() builds an EternalTask whose callback reads one message per call: a
 * header whose length the parser gives, the header hooks, then a body whose length the parser
 * reads from the header, then the body hooks. Socket failures reopen the connection on the client
 * side and close it on the server side, which the inherited serverSide flag decides.
 */
package abu.pool.net.tcp201805;

import abu.callback.CallBack;
import abu.callback.EternalTask;
import abu.pool.net.message.Message;
import abu.pool.service.Event;
import abu.queue.event.EventQueue;
import abu.systemutil.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.net.SocketException;

/**
 * 带队列的TCP客户端，具有发送消息的事件队列，
 * 可以把消息发送动作以事件的方式投递到队列中，由队列线程执行
 */
public class TCPClientQueue extends TCPClientConnection
{

	/**
	 * Holds the pending SendEvents. open() replaces it with a new queue, so anything pushed before
	 * open() stays in the old one; close() sets it to null.
	 */
	private EventQueue eventQueue;
	/**
	 * Created by open(); it is null before open() and after close().
	 */
	private EternalTask eternalTask;
	/**
	 * Supplies the header length, the body length and the parse hooks. While it is null, the read
	 * callback sleeps a minute and returns false.
	 */
	protected TCPParser parser;

	TCPClientQueue(TCPParser parser)
	{
		super();
		// setLongLive sets soTimeout to 0 in TCPConnection.
		setLongLive();
		eventQueue = new EventQueue();
		this.parser = parser;
	}

	public TCPClientQueue(String host, int port) throws Exception
	{
		super(host, port);
		setLongLive();
		eventQueue = new EventQueue();
	}

	public TCPClientQueue(String host, int port, TCPParser parser) throws Exception
	{
		super(host, port);
		setLongLive();
		eventQueue = new EventQueue();
		this.parser = parser;
	}

	public TCPClientQueue(String host, int port, int timeout) throws Exception
	{
		super(host, port, timeout);
		setLongLive();
		eventQueue = new EventQueue();
	}

	public TCPClientQueue(String host, int port, int timeout, TCPParser parser) throws Exception
	{
		super(host, port, timeout);
		setLongLive();
		eventQueue = new EventQueue();
		this.parser = parser;
	}


	public void setParser(TCPParser parser)
	{
		this.parser = parser;
	}

	public int push(String message) throws Exception
	{
		return push(message, 0, message.length());
	}

	public int push(String message, int offset, int len) throws Exception
	{
		// The queued length is the converted byte count, not len, because one character can take
		// several bytes.
		byte[] data = SystemUtil.string2Bin(message, offset, len);
		return push(data, 0, data.length);
	}

	public int push(byte[] data) throws Exception
	{
		return push(data, 0, data.length);
	}


	/**
	 * 把发送动作以事件的方式投递到队列中，由队列线程向对方发送指定的字节数据
	 * 
	 * @param data
	 *            要发送的数据
	 */
	public int push(byte[] data, int offset, int len) throws Exception
	{
		// Returns as soon as the event is queued, not after the write. Write errors are only
		// printed, in SendEvent.notice.
		eventQueue.pushEvent(new SendEvent(data, offset, len));
		return len;
	}
	
	@Override
	public int reOpen() throws Exception
	{
		try
		{
			// Close errors are ignored so a broken socket can still be reopened. super.close()
			// skips this class's close, so the queue and the task keep running.
			super.close();
		}
		catch (Exception e)
		{
		}
		return super.open();
	}

	/**
	 * 本方法调用后并不会当前线程一直运行，而是派生一个子线程继续运行
	 */
	@Override
	public int open() throws Exception
	{
		int result = 0;
		// On the server side the streams already exist, so only the queue and the task are set up
		// here.
		if (!serverSide)
		{
			result = super.open();
		}
		eventQueue = new EventQueue();
		eternalTask = new EternalTask(new CallBack()
		{

			public Boolean process(Object... args)
			{
				if (parser == null)
				{
					System.out.println("No parser!!!");
					try
					{
						Thread.sleep(60000);
					}
					catch (Exception e)
					{
					}
					return false;
				}
				/** 解析消息头 **/
				Message message = new Message();
				// A negative length pauses the callback for a minute and fails the pass.
				int headLen = parser.getHeadLen(message);
				if (headLen < 0)
				{
					System.out.println("The length of head is zero!!!");
					try
					{
						Thread.sleep(60000);
					}
					catch (Exception e)
					{
					}
					return false;
				}
				byte[] head = new byte[headLen];
				try
				{
					// Blocks until all headLen bytes arrive. With headLen 0, fullRead returns at
					// once because the array is empty.
					fullRead(head);
				}
				catch (SocketException e)
				{
					// A client reconnects for the next pass; a server connection is closed
					// instead.
					if (!serverSide)
					{
						try
						{
							System.out.println("reopen");
							reOpen();
						}
						catch (Exception e1)
						{
							e1.printStackTrace();
							try
							{
								Thread.sleep(60000);
							}
							catch (Exception e2)
							{
							}
							return false;
						}
					}
					else
					{
						try
						{
							close();
						}
						catch (Exception e1)
						{
						}
					}
					// The head was not read, so nothing is parsed; the next pass starts anew.
					return false;
				}
				catch (Exception e)
				{
					return false;
				}
				// 消息头接收成功，进入消息头的解析环节
				int result = parser.beforeParseHeader(head, headLen, message);
				if (result < 0)
					return false;
				result = parser.parseHeader(head, headLen, message);
				if (result < 0)
					return false;
				result = parser.afterParseHeader(head, headLen, message);
				if (result < 0)
					return false;
				// A length of zero or less means a header-only message, which counts as a success.
				int dataLen = parser.getDataLen(head, headLen, message);
				if (dataLen > 0)
				{
					// The capacity is capped so a large claimed length is not allocated up front.
					// For example, dataLen 100000 starts at 8192 and grows as bytes arrive.
					ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(dataLen, 8192));
					// 接收消息体内容
					try
					{
						readBody(received, dataLen);
					}
					catch (SocketException e)
					{
						if (!serverSide)
						{
							try
							{
								System.out.println("reopen");
								reOpen();
							}
							catch (Exception e1)
							{
								e1.printStackTrace();
								try
								{
									Thread.sleep(60000);
								}
								catch (Exception e2)
								{
								}
								return false;
							}
						}
						else
						{
							try
							{
								close();
							}
							catch (Exception e1)
							{
							}
						}
						// A partial body is dropped, not parsed as a whole message.
						return false;
					}
					catch (Exception e)
					{
						return false;
					}
					byte[] body = received.toByteArray();
					// After a full read this equals the requested dataLen.
					dataLen = body.length;
					// 消息体内容接收成功，进入消息体的解析环节
					result = parser.beforeParseBody(body, dataLen, message);
					if (result < 0)
						return false;
					result = parser.parseBody(body, dataLen, message);
					if (result < 0)
						return false;
					result = parser.afterParseBody(body, dataLen, message);
					if (result < 0)
						return false;
				}
				// 程序运行至此，消息头和消息体内容已被解析完成
				return true;
			}

			@Override
			public Object call(Object... args)
			{
				return process(args);
			}

		});

		return result;
	}

	private void readBody(ByteArrayOutputStream out, int len) throws Exception
	{
		// read throws SocketException at end of stream, so each n is positive and the loop ends.
		// For example, len 20000 reads at most 8192 bytes per call until left reaches 0.
		byte[] chunk = new byte[Math.min(len, 8192)];
		int left = len;
		while (left > 0)
		{
			int n = read(chunk, 0, Math.min(chunk.length, left));
			out.write(chunk, 0, n);
			left -= n;
		}
	}

	@Override
	public int close() throws Exception
	{
		// Before open() there is no task, and after a close neither exists.
		if (eventQueue != null)
			eventQueue.shutdown();
		if (eternalTask != null)
			eternalTask.shutdown();
		eventQueue = null;
		eternalTask = null;
		// On the server side the inherited streams are left open here.
		if (!serverSide)
		{
			super.close();
		}
		return 0;
	}

	private class SendEvent implements Event
	{
		private byte[] data;
		private int offset;
		private int len;

		public SendEvent(byte[] data, int offset, int len)
		{
			this.data = data;
			this.offset = offset;
			this.len = len;
		}

		@Override
		public void notice(Object... args)
		{
			try
			{

				System.out.println("Send data!!!");
				System.out.println(SystemUtil.bin2Hex(data));
				// On a SocketException a client reopens and retries the write once; on the server
				// side the data is dropped without a message.
				write(data, offset, len);

			}
			catch (SocketException e)
			{
				if (!serverSide)
				{
					try
					{
						reOpen();
						write(data, offset, len);

					}
					catch (Exception e2)
					{
						e2.printStackTrace();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Drops the buffer reference after the one attempt, whether it succeeded or not.
			data = null;
		}

	}

	/**
	 * Demo: the parser treats two bytes as the header and passes them to bin2Int as the body
	 * length. The array pushed is two header bytes followed by the body 'A','B'.
	 */
	public static void main(String[] args) throws Exception
	{
		TCPClientQueue client = new TCPClientQueue("127.0.0.1", 8888, new TCPParser()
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
		client.open();

		byte[] bs = new byte[4];
		bs[1] = 2;
		bs[2] = 'A';
		bs[3] = 'B';
		client.push(bs);

		client.close();
	}

}
