package abu.pool.net.tcp201805;

import abu.pool.Connection;
import abu.pool.service.Service;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Streams are not opened here. Subclasses or the server accept loop set input and output.
 */
public abstract class TCPConnection extends Connection
{

	public static final int ASCII_LINE_MAX_LEN = 1024;
	public static final byte ASCII_CMD_END = 0x0a;

	protected String host = null;
	protected InetAddress address = null;
	protected int port;

	protected boolean longLive;

	/**
	 * 一参构造，使用指定端口号，不指定IP地址
	 */
	public TCPConnection(int port)
	{
		super();

		this.port = port;

	}

	/**
	 * 二参构造，使用指定端口号和超时时间，不指定IP地址
	 */
	protected TCPConnection(int port, int connectTimeout)
	{
		super();

		this.port = port;
		this.connectTimeout = connectTimeout;
	}

	protected TCPConnection(InetAddress address, int port)
	{
		super();

		this.host = address.getHostAddress();
		this.address = address;
		this.port = port;
	}

	/**
	 * 二参构造，使用指定端口号，使用指定host的IP地址
	 * 
	 * @param host
	 *            远程服务器的IP地址或域名
	 * @param port
	 *            远程服务器的TCP端口号，请取1~65535间的值
	 */
	protected TCPConnection(String host, int port) throws Exception
	{
		super();

		this.host = host;
		if (host != null)
		{
			this.address = InetAddress.getByName(host);
		}
		this.port = port;
	}

	/**
	 * 三参构造，使用指定端口超时时间，使用指定host的IP地址
	 * 
	 * @param host
	 *            远程服务器的IP地址或域名
	 * @param connectTimeout
	 *            连接服务器的超时时间，单位为：秒
	 */
	protected TCPConnection(String host, int port, int connectTimeout) throws Exception
	{
		this(host, port);
		// The timeout is given in seconds and applies to both connect and read. For example, 30
		// becomes 30000 ms.
		this.connectTimeout = connectTimeout * 1000;
		this.soTimeout = connectTimeout * 1000;
	}

	public void setLongLive()
	{
		longLive = true;
		// A socket read timeout of 0 means reads block with no time limit.
		this.soTimeout = 0;
	};

	/**
	 * 读取以\n字符结尾的一行
	 * 
	 * @return 对方发来的以字节编码表示的一行，返回时含\n字符
	 * @throws Exception
	 *             socket关闭时抛出此异常
	 */
	public String readLine() throws Exception
	{
		// Returns at most 1024 bytes per call. If no \n comes within 1024 bytes, those bytes are
		// returned without it and the rest is left for the next call. End of stream throws from
		// read(), so a partial line is not returned.
		byte[] buffer = new byte[ASCII_LINE_MAX_LEN];

		int offset = 0;
		int data = 0;
		String command = "";
		while ((data = read()) >= 0)
		{
			buffer[offset++] = (byte) data;
			if (data == ASCII_CMD_END)
			{
				break;
			}
			else if (offset == ASCII_LINE_MAX_LEN)
			{
				command += new String(buffer, 0, offset, "UTF-8");
				// Reset so the block just appended is not appended again below.
				offset = 0;
				break;
			}
		}
		if (offset > 0)
		{
			command += new String(buffer, 0, offset, "UTF-8");
		}
		return command;
	}

	/**
	 * 接收指定字节数的内容
	 * 
	 * @param data
	 *            要接收数据到目标中
	 * @param offset
	 *            接收数据存放到目标中的起始位置的偏移量
	 * @param len
	 *            接收数据的字节数
	 * @throws Exception
	 *             程序执行时的异常都会抛出
	 */
	public void fullRead(byte[] data, int offset, int len) throws Exception
	{
		// A null or empty target reads nothing. len is not checked against the array size.
		if (data == null || data.length == 0) { return; }

		int rcvLen = 0;
		int leftLen = len;

		// read() never returns 0 or less, so this loop either ends or throws. With len 0 it does
		// not run at all.
		while (leftLen > 0)
		{
			rcvLen = read(data, offset, leftLen);
			offset += rcvLen;
			leftLen -= rcvLen;
		}
	}

	/**
	 * 全额接收
	 * 
	 * @param data
	 *            要接收数据到目标中
	 */
	public void fullRead(byte[] data) throws Exception
	{
		fullRead(data, 0, data.length);
	}

	/**
	 * 原子接收，只接收一次那么多，绝对不多接收
	 * 
	 * @param data
	 *            要接收数据到目标中
	 * @param offset
	 *            接收数据存放到目标中的起始位置的偏移量
	 * @param len
	 *            接收数据的字节数上限
	 * @return 实际接收到的字节数
	 * @throws Exception
	 *             程序执行时的异常都会抛出
	 */
	public int read(byte[] data, int offset, int len) throws Exception
	{
		if (data == null || data.length == 0) { return 0; }

		int dataLen = 0;
		dataLen = input.read(data, offset, len);
		// Both end of stream (-1) and 0 are turned into SocketException, so a closed peer is
		// handled like a broken socket. A non-empty array with len 0 therefore throws.
		if (dataLen <= 0)
		{
			throw new SocketException();
		}
		return dataLen;
	}

	/**
	 * 原子接收
	 * 
	 * @param data
	 *            要接收数据到目标中
	 * @return 实际接收到的字节数
	 */
	public int read(byte[] data) throws Exception
	{
		return read(data, 0, data.length);
	}

	/**
	 * 原子接收
	 * 
	 * @return 接收到的单个字节（转int码）
	 */
	public int read() throws Exception
	{
		int data = 0;

		data = input.read();
		if (data < 0)
		{
			throw new SocketException();
		}
		return data;
	}

	/**
	 * 写入指定的数据
	 * 
	 * @param data
	 *            源数据
	 * @param offset
	 *            写往对方的起始位置
	 * @param len
	 *            写往对方的字节数
	 * @return 实际发送的数据长度
	 * @throws Exception
	 *             程序执行时的异常都会抛出
	 */
	public int write(byte[] data, int offset, int len) throws Exception
	{
		// A null or empty array writes nothing and returns 0.
		if (data == null || data.length == 0) { return 0; }

		output.write(data, offset, len);
		// OutputStream.write writes every byte or throws, so len is the byte count sent.
		return len;
	}

	/**
	 * 写入数组里的数据
	 * 
	 * @param data
	 *            源数据
	 * @return 实际发送的数据长度
	 * @throws Exception
	 *             程序执行时的异常都会抛出
	 */
	public int write(byte[] data) throws Exception
	{
		return write(data, 0, data.length);
	}

	/**
	 * 写入指定的字节
	 * 
	 * @param data
	 *            源数据
	 * @return 实际发送的数据长度
	 * @throws Exception
	 *             程序执行时的异常都会抛出
	 */
	public int write(int data) throws Exception
	{
		byte[] d = new byte[1];
		d[0] = (byte) data;
		return write(d);
	}

	/**
	 * 写入指定的字串
	 * 
	 * @param msg
	 *            源数据，以UTF-8编码发送
	 * @return 实际发送的数据长度
	 * @throws Exception
	 *             字串为空或程序执行时的异常都会抛出
	 */
	public int write(String msg) throws Exception
	{
		// Unlike the byte overloads, an empty string throws instead of returning 0.
		if (msg == null || msg.length() == 0) { throw new Exception("data is empty"); }

		byte[] data = msg.getBytes("UTF-8");
		return write(data);
	}

	/**
	 * 获取远程服务器的IP地址或域名
	 * 
	 * @return 服务器IP地址或域名
	 */
	public String getHost()
	{
		return host;
	}

	/**
	 * 设置远程服务器的IP地址或域名
	 * 
	 * @param host
	 *            服务器IP地址或域名
	 */
	public void setHost(String host)
	{
		// address is resolved only in the constructor and is not updated here.
		this.host = host;
	}

	/**
	 * 获取TCP端口号
	 * 
	 * @return TCP端口号
	 */
	public int getPort()
	{
		return port;
	}

	/**
	 * 设置TCP端口号
	 * 
	 * @param port
	 *            TCP端口号
	 */
	public void setPort(int port)
	{
		this.port = port;
	}

	/**
	 * Milliseconds, default 60 s.
	 */
	protected int connectTimeout = 60 * 1000;
	protected int soTimeout = 60 * 1000;

	protected InputStream input;
	protected OutputStream output;

	protected Service service = new Service();

	@Override
	public int close() throws Exception
	{
		// A listening server has no streams of its own.
		if (input != null)
			input.close();
		if (output != null)
			output.close();
		// Streams are set to null, so a later open must supply new ones.
		a = false;
		input = null;
		output = null;
		return 0;
	}

	public void setService(Service service)
	{
		this.service = service;
	}

	public Service getService()
	{
		return service;
	}

	public InputStream getIn()
	{
		return input;
	}

	public OutputStream getOut()
	{
		return output;
	}

	/**
	 * True for listeners and copied onto the connections they accept. It decides between
	 * reconnecting and closing after a socket error.
	 */
	protected boolean serverSide;


}
