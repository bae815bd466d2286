package abu.pool.net.tcpnew;

import abu.callback.CallBack;
import abu.log.AbuLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.channels.IllegalBlockingModeException;

public class TCPClientConnection extends TCPConnection {

	protected Socket socket;
	protected Object clientId;
	protected CallBack headLenCall;
	protected CallBack bodyLenCall;
	protected CallBack proc;

	/**
	 * server使用的连接通道
	 * @param headLenCall 获取报文头长度的模块
	 * @param bodyLenCall 获取报文体长度的模块
	 */
	public TCPClientConnection(CallBack headLenCall, CallBack bodyLenCall) {
		this(headLenCall,bodyLenCall,null);
	}

	/**
	 * server使用的连接通道
	 * @param headLenCall 获取报文头长度的模块
	 * @param bodyLenCall 获取报文体长度的模块
	 * @param proc 流程处理对象，见本类的dialog()方法
	 */
	public TCPClientConnection(CallBack headLenCall, CallBack bodyLenCall, CallBack proc) {
        super(0);
        address = null;
        host = null;
        port = 0;
		this.headLenCall = headLenCall;
		this.bodyLenCall = bodyLenCall;
		this.proc = proc;
	}

	/**
	 * client使用的连接通道
	 * @param addr 服务端地址，以InetAddress格式指定
	 * @param port 服务端端口
	 * @param headLenCall 获取报文头长度的模块
	 * @param bodyLenCall 获取报文体长度的模块
	 */
	public TCPClientConnection(InetAddress addr, int port, CallBack headLenCall, CallBack bodyLenCall) {
		this(addr,port,headLenCall,bodyLenCall,null);
	}

	/**
	 * client使用的连接通道
	 * @param addr 服务端地址，以InetAddress格式指定
	 * @param port 服务端端口
	 * @param headLenCall 获取报文头长度的模块
	 * @param bodyLenCall 获取报文体长度的模块
	 * @param proc 流程处理对象，见本类的dialog()方法
	 */
	public TCPClientConnection(InetAddress addr, int port, CallBack headLenCall, CallBack bodyLenCall, CallBack proc) {
		super(addr, port);
		this.headLenCall = headLenCall;
		this.bodyLenCall = bodyLenCall;
		this.proc = proc;
	}

	/**
	 * client使用的连接通道
	 * @param host 服务端地址，以String格式指定
	 * @param port 服务端端口
	 * @param headLenCall 获取报文头长度的模块
	 * @param bodyLenCall 获取报文体长度的模块
	 */
	public TCPClientConnection(String host, int port, CallBack headLenCall, CallBack bodyLenCall) throws Exception {
		this(host, port, headLenCall, bodyLenCall,null);
	}

	/**
	 * client使用的连接通道
	 * @param host 服务端地址，以String格式指定
	 * @param port 服务端端口
	 * @param headLenCall 获取报文头长度的模块
	 * @param bodyLenCall 获取报文体长度的模块
	 * @param proc 流程处理对象，见本类的dialog()方法
	 */
	public TCPClientConnection(String host, int port, CallBack headLenCall, CallBack bodyLenCall, CallBack proc) throws Exception {
		super(host, port);
		this.headLenCall = headLenCall;
		this.bodyLenCall = bodyLenCall;
		this.proc = proc;
	}

	/**
	 * client使用的连接通道
	 * @param host 服务端地址，以String格式指定
	 * @param port 服务端端口
	 * @param timeout 读取超时
	 * @param headLenCall 获取报文头长度的模块
	 * @param bodyLenCall 获取报文体长度的模块
	 */
	public TCPClientConnection(String host, int port, int timeout, CallBack headLenCall, CallBack bodyLenCall) throws Exception {
		this(host,port,timeout,headLenCall,bodyLenCall,null);
	}

	/**
	 * @param host 服务端地址，以String格式指定
	 * @param port 服务端端口
	 * @param timeout 读取超时
	 * @param headLenCall 获取报文头长度的模块
	 * @param bodyLenCall 获取报文体长度的模块
	 * @param proc 流程处理对象，见本类的dialog()方法
	 * @throws Exception
	 */
	public TCPClientConnection(String host, int port, int timeout, CallBack headLenCall, CallBack bodyLenCall, CallBack proc) throws Exception {
		super(host, port, timeout);
		this.headLenCall = headLenCall;
		this.bodyLenCall = bodyLenCall;
		this.proc = proc;
	}

	/**
	 * 发送数据
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public int send(byte[] data) throws Exception {
		return write(data);
	}

	/**
	 * 通过headLenCall和bodyLenCall获取报文头和报文体长度
	 * @return
	 * @throws Exception
	 */
	public byte[] recv() throws Exception {
		int headLen = (Integer) headLenCall.call();
		int bodyLen = 0;
		byte[] dataHead = new byte[headLen];
		byte[] data = null;
		//读取报文头
		this.fullRead(dataHead);
		
		//获取报文体长度
		bodyLen = (Integer) bodyLenCall.call(new Object[] { dataHead });

		//组织完整的报文
		if (bodyLen <= 0) {
			AbuLogger.log.error(String.format("获取报体长度失败, len=[%s], 丢弃本次数据",bodyLen));
			return new byte[]{};
		} else {
			data = new byte[headLen + bodyLen];
		}
		System.arraycopy(dataHead, 0, data, 0, headLen);

		//读取报文体
		this.fullRead(data, headLen, bodyLen);
		
		return data;
	}

	/**
	 * 完成一次对话（收、发），通过proc处理这两步
	 * @param args
	 * @throws Exception
	 */
	public void dialog(Object ... args) throws Exception {
		if (proc == null) {
			AbuLogger.log.error("没有定义请求处理对象，无法完成一次对话。请在定义server时指定");
			throw new Exception("没有定义请求处理对象，无法完成一次对话。请在定义server时指定");
		}
		try {
			if (this.serverMode) {
				//读取client端发过来的数据
				byte[] recvData = this.recv();

				//处理client端发过来的数据
				byte[] sendData = (byte[]) proc.call(new Object[] { recvData });
				
				//发送处理服务端数据
				this.send(sendData);
			} else {
				//连接server端
				this.open();
				
				//发送客户端数据
				byte[] sendData = (byte[]) args[0];
				this.send(sendData);
				
				//读取server端发过来的数据
				byte[] recvData = this.recv();
				
				//本地处理
				proc.call(new Object[] { recvData });
			}
		} finally {
			if (!longLive) {
				try {
					this.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 连接server端。close前不需要重复连接
	 * @return 0: success
	 * @throws Exception
	 */
	@Override
	public int open() throws Exception {
		return openSocket(0,0);
	}
	
	/**
	 * 连接server端。close前不需要重复连接
	 * @param sndBuffSize 发送缓冲区大小
	 * @param rcvBuffSize 接收缓冲区大小
	 * @return
	 * @throws Exception
	 */
	protected int openSocket(int sndBuffSize,int rcvBuffSize) throws Exception {
		if (socket != null && opened) {
			// 连接已经存在，且处于打开状态
			return 0;
		}

		try {
			socket = new Socket();
			
			//设置发送缓冲区
			if (sndBuffSize>0) socket.setSendBufferSize(sndBuffSize);
			//设置接受缓冲区
			if (rcvBuffSize>0) socket.setReceiveBufferSize(rcvBuffSize);
			
			socket.connect(new InetSocketAddress(address, port), connectTimeout);
			// 设置读超时
			socket.setSoTimeout(soTimeout); // 某些时候将使用InputStream方式读取，必须提前设置好

			input = socket.getInputStream();
			output = socket.getOutputStream();

			opened = true;
			return 0;
		} catch (SocketTimeoutException e) {
			throw new Exception("TCP[" + host + ":" + port + "]连接超时");
		} catch (IllegalBlockingModeException e) {
			throw new Exception("TCP[" + host + ":" + port + "]连接为非阻塞");
		} catch (IllegalArgumentException e) {
			throw new Exception("TCP[" + host + ":" + port + "]连接端点为 null 或者此套接字不支持 SocketAddress 子类");
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new Exception("TCP[" + host + ":" + port + "]连接未知错误");
		}
	}

	/**
	 * 关闭连接
	 * 
	 * @return 0: success
	 */
	@Override
	public int close() {
		if (opened) {

			try {
				super.close();
			} catch (Exception e) {
			}

			try {
				socket.close();
			} catch (Exception e) {
			}

			opened = false;
			socket = null;
		}
		return 0;
	}

	/**
	 * 服务端接受的连接已经打开
	 */
	void markOpen() {
		opened = true;
	}

	/**
	 * 连接是否已关闭
	 * 
	 * @return true: 已关闭
	 */
	@Override
	public boolean isClosed() throws Exception {
		return socket == null ? true : !opened;
	}

	/**
	 * 垃圾处理时关闭链接，清理系统资源
	 */
	@Override
	public void finalize() {
		if (opened) {
			try {
				this.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 获得对方的inetAddress，以host的格式
	 * @return 对方主机名
	 */
	@Override
	public String getHost() {
		String peerHostname = null;
		if (socket.isConnected()) {
			peerHostname = socket.getInetAddress().getHostName();
		}
		return peerHostname;
	}
	
	/**
	 * @return 对方主机ip
	 */
	public String getIP() {
		String IP = null;
		if (socket.isConnected()) {
			IP = socket.getInetAddress().getHostAddress();
		}
		return IP;
	}
	
	/**
	 * @return 每个连接唯一的ID
	 */
	public Object getClientId() {
		return clientId;
	}

	/**
	 * @param clientId
	 *            每个连接唯一的ID
	 */
	public void setClientId(Object clientId) {
		this.clientId = clientId;
	}
	
}
