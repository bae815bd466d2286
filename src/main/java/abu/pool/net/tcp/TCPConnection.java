package abu.pool.net.tcp;

import abu.pool.Connection;
import abu.pool.service.Service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * TCP连接的基类<br>
 * <br>
 * 定义一个TCP连接中的基本属性,并定义基本行为
 * 
 * @see abu.pool.Connection
 * @see abu.pool.net.tcp.TCPClientConnection
 * @see abu.pool.net.tcp.TCPServerConnection
 * 
 * **/
public abstract class TCPConnection extends Connection {
	/** ASCII模式读取中，命令结束的标识 **/
	public static final byte ASCII_CMD_END = '\n';
	/** ASCII模式读取中，定义最大的命令长度 **/
	public static final int ASCII_LINE_MAX_LEN = 1024;
	
	/** 要连接的主机名 **/
	protected String host = null;
	/** 要连接的主机地址 **/
	protected InetAddress address = null;
	/** 要连接的端口 **/
	protected int port;
	/** 连接的超时时长 **/
	protected int connectTimeout = 60 * 1000;
	/** 读取的超时时长 **/
	protected int readTimeout = 60 * 1000;
	/** 是否长连接 **/
	protected boolean longLive;
	
	/** 输入流 **/
	protected InputStream input;
	/** 输出流 **/
	protected OutputStream output;
	/** 绑定的服务 **/
	protected Service service = new Service();
	/** 是否服务端的连接 **/
	protected boolean serverSide;
	
	/**
	 * 构造TCP的连接
	 * 只指定要连接的端口
	 * 
	 * @param port 连接的端口
	 * */
	public TCPConnection(int port) {
		this.port = port;
	}
	
	/**
	 * 构造TCP的连接
	 * 指定要连接的端口和连接超时时长
	 * 
	 * @param port 连接的端口
	 * @param timeout 连接超时时长
	 * */
	protected TCPConnection(int port, int timeout) {
		this.port = port;
		this.connectTimeout = timeout;
	}
	
	/**
	 * 构造TCP的连接
	 * 指定要连接的IP地址和端口
	 * 
	 * @param addr 连接的IP地址
	 * @param port 连接的端口
	 * */
	protected TCPConnection(InetAddress addr, int port) {
		this.host = addr.getHostAddress();
		this.address = addr;
		this.port = port;
	}
	
	/**
	 * 构造TCP的连接
	 * 指定要连接的主机名和端口
	 * 
	 * @param host 连接的主机名
	 * @param port 连接的端口
	 * */
	protected TCPConnection(String host, int port) throws Exception {
		this.host = host;
		if (host != null)
			this.address = InetAddress.getByName(host);
		this.port = port;
	}

	/**
	 * 构造TCP的连接
	 * 指定要连接的主机名和端口，以及超时时长
	 * 
	 * @param host 连接的主机名
	 * @param port 连接的端口
	 * @param timeout 读取和连接的超时时长，单位为秒
	 * */
	protected TCPConnection(String host, int port, int timeout)throws Exception {
		this(host, port);
		connectTimeout = timeout * 1000;
		readTimeout = timeout * 1000;
	}
	
	/**
	 * 设置长连接
	 * 
	 * 设置后读取超时为0，即一直等待
	 * **/
	public void setLongLive(){
		this.longLive = true;
		this.readTimeout = 0;
	}
	
	/**
	 * 读取一行字符串，采用ASCII码换行作为结束标志
	 * 
	 * @return 读取的字符串
	 * @exception IOException 当读取异常时
	 * */
	public String readLine() throws Exception {
		byte[] cmd = new byte[ASCII_LINE_MAX_LEN];
		int offset = 0;
		int data = 0;
		String command = "";
		while ((data = read()) >= 0) {
			cmd[offset++] = (byte) data;
			if (data == ASCII_CMD_END)
				break;
			if (offset == ASCII_LINE_MAX_LEN) {
				command = command
						+ new String(cmd, 0, offset, "UTF-8");
				offset = 0;
				break;
			}
		}
		if (offset > 0)
			command = command + new String(cmd, 0, offset, "UTF-8");
		return command;
	}
	
	/**
	 * 全部读取指定长度的数据
	 * 
	 * @param data 存储读取的数据
	 * @param offset 指定要存储读取的缓存的偏移量
	 * @param len 指定全部读取指定长度的长度
	 * @exception 当没有足够的数据进行全部读取时
	 * */
	public void fullRead(byte[] data, int offset, int len) throws Exception {
		if (data == null || data.length == 0)
			return;
		int rcvLen = 0;
		int leftLen = len;
		while (leftLen > 0) {
			rcvLen = read(data, offset, leftLen);
			offset += rcvLen;
			leftLen -= rcvLen;
		}
	}
	
	/**
	 * 指定缓冲区大小，全部读取缓冲区数据
	 *  @param data 存储读取的数据
	 * @exception 当没有足够的数据进行全部读取时
	 * */
	public void fullRead(byte[] data) throws Exception {
		fullRead(data, 0, data.length);
	}
	
	/**
	 * 读取指定长度的数据
	 * 
	 * @param data 存储读取的数据
	 * @param offset 指定要存储读取的缓存的偏移量
	 * @param len 指定读取的长度
	 * 
	 * @return 返回实际读取的长度
	 * @exception 当读取异常时
	 * */
	public int read(byte[] data, int offset, int len)
			throws Exception {
		if (data == null || data.length == 0)
			return 0;
		int bytes = 0;
		try {
			bytes = input.read(data, offset, len);
			if (bytes <= 0) {
				throw new SocketException();
			}
		} catch (SocketException e) {
			if(longLive && !serverSide){
				try{
					this.reOpen();
				}
				catch(Exception ne){
					//do nothing here
				}
			}
			throw e;
		} catch (Exception e) {
			throw e;
		}
		return bytes;
	}
	
	/**
	 * 亦可使用如下方法读取数据
	 * 
	 * <pre>
	 * int offset = 0;
	 * int len = 10;
	 * byte[] data = new byte[len];
	 * read(data, offset, len);
	 * </pre>
	 * 
	 * 
	 * @param data 存储读取的数据
	 * @return 返回实际读取的长度
	 * @exception 当读取异常时
	 * **/
	public int read(byte[] data) throws Exception {
		return read(data, 0, data.length);
	}
	
	/**
	 * 读取一个单独字节的数据
	 * 
	 * @return 实际读取的单字节数据
	 * @exception 当读取异常时
	 * **/
	public int read() throws Exception {
		int data = 0;
		try {
			data = input.read();
			if (data < 0) {
				throw new SocketException();
			}
		} catch (SocketException e) {
			if(longLive && !serverSide){
				try{
					this.reOpen();
				}
				catch(Exception ne){
					//do nothing here
				}
			}
			throw e;
		} catch (Exception e) {
			throw e;
		}
		return data;
	}

	/**
	 * 写入指定位置的指定长度的数据
	 * 
	 * @param data 要写回的数据
	 * @param offset 要写回的数据在缓存中的位置
	 * @param len 要写回的数据长度
	 * 
	 * @return 实际写回的数据长度
	 * @exception IOException 当写入时的错误
	 * **/
	public int write(byte[] data, int offset, int len)throws IOException, Exception {
		if (data == null || data.length == 0) {
			return 0;
		}
		
		try {
			output.write(data, offset, len);
		} catch (SocketException e) {
			if(longLive && !serverSide){
				try{
					this.reOpen();
					output.write(data, offset, len);
					// 重连后写成功，不再报告原来的错误
					return len;
				}
				catch(Exception ne){
					//do nothing here
				}
			}
			throw e;
		} catch (Exception e) {
			throw e;
		}
		return len;
	}

	/**
	 * 写入指定数据
	 * 
	 * @param data 要写回的数据
	 * 
	 * @return 实际写回的数据长度
	 * @exception IOException 当写入时的错误
	 * **/
	public int write(byte[] data) throws IOException, Exception {
		if (data == null || data.length == 0) {
			return 0;
		}
		
		try {
			output.write(data);
		} catch (SocketException e) {
			if(longLive && !serverSide){
				try{
					this.reOpen();
					output.write(data);
					// 重连后写成功，不再报告原来的错误
					return data.length;
				}
				catch(Exception ne){
					//do nothing here
				}
			}
			throw e;
		} catch (Exception e) {
			throw e;
		}
		return data.length;
	}
	
	/**
	 * 写入单个字节
	 * 
	 * @param data 要写回的单个字节数据
	 * 
	 * @return 实际写回的数据长度
	 * @exception 当写入时的错误
	 * **/
	public int write(int data) throws IOException, Exception {
		try {
			output.write(data);
		} catch (SocketException e) {
			if(longLive && !serverSide){
				try{
					this.reOpen();
					output.write(data);
					// 重连后写成功，不再报告原来的错误
					return 1;
				}
				catch(Exception ne){
					//do nothing here
				}
			}
			throw e;
		} catch (Exception e) {
			throw e;
		}
		return 1;
	}
	
	/**
	 * 写入字符串数据
	 * 
	 * 该方法将使用UTF-8的编码进行写入
	 * 
	 * @param msg 要写入的字符串数据
	 * 
	 * @return 实际写回的数据长度
	 * @exception 当写入时的错误
	 * **/
	public int write(String msg) throws IOException, Exception {
		if (msg == null || msg.length() == 0) {
			throw new Exception("data is empty");
		}
		
		byte[] data = msg.getBytes("UTF-8");
		
		return write(data);
	}

	/**
	 * 获取主机名
	 * 
	 * @return 返回主机名
	 * */
	public String getHost() {
		return host;
	}

	/**
	 * 设置主机名
	 * 
	 * @param host 设置的主机名
	 * */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * 获取端口
	 * 
	 * @return 返回端口
	 * */
	public int getPort() {
		return port;
	}

	/**
	 * 设置端口
	 * 
	 * @param port 设置的端口
	 * */
	public void setPort(int port) {
		this.port = port;
	}
	
	/**
	 * 关闭链接
	 * 
	 * @see abu.pool.Connection#close()
	 * **/
	public int close() throws Exception {
		if (input != null)
			input.close();
		if (output != null)
			output.close();
		this.opened = false;
		input = null;
		output = null;
		return 0;
	}
	
	/**
	 * 设置绑定的服务
	 * 
	 * 当设置服务后，便使TCP的连接程序按照服务的方式处理请求和响应
	 * **/
	public void setService(Service service){
		this.service = service;
	}
	
	/**
	 * 获取绑定的服务
	 * 
	 * @return 绑定的服务
	 * **/
	public Service getService(){
		return this.service;
	}
	
	/**
	 * 获取输入流
	 * 
	 * @return 返回输入流
	 * **/
	public InputStream getIn(){
		return this.input;
	}
	
	/**
	 * 获取输出流
	 * 
	 * @return 返回输出流
	 * **/
	public OutputStream getOut(){
		return this.output;
	}
}
