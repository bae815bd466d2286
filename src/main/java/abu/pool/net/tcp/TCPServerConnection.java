/*
 * Listening side of the TCP connections. open binds a server socket and then blocks its caller,
 * accepting connections one at a time. Each accepted socket gets its read timeout and is wrapped
 * in a server-side TCPClientConnection that copies the long-lived setting. It is then handed as a
 * task to a cached thread pool. Subclasses can hook in after binding, when setting socket options
 * and when choosing the task for each client.
 */
package abu.pool.net.tcp;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TCP连接的服务类<br>
 * <br>
 * 用于服务端的TCP连接，在客户端连接进来后，进行服务端Accept操作，并建立连接，该连接<br>
 * 用于客户端与服务端进行通信<br>
 * 
 * @see abu.pool.net.tcp.TCPConnection
 * @see abu.pool.net.tcp.TCPClientConnection
 * **/
public class TCPServerConnection extends TCPConnection {
	/** 服务端的ServerScoket连接 **/
	protected ServerSocket serverSocket;
	/** 处理每个客户端请求的线程池 **/
	protected ExecutorService executor;
	
	/**
	 * 构造TCP服务端的连接类
	 * 
	 * @param port 定义TCP服务端要执行的端口
	 * @throws Exception 
	 * **/
	public TCPServerConnection(int port) throws Exception {
		super(port);
		// The base class checks this flag and skips reconnecting on read or write errors for
		// server-side connections.
		this.serverSide = true;
		// A cached pool starts a thread for each concurrent client and reuses idle ones, with no
		// upper bound.
		executor = Executors.newCachedThreadPool();
	}
	
	/**
	 * 构造TCP服务端的连接类
	 * 
	 * @param port 定义TCP服务端要执行的端口
	 * @param timeout 定义连接的超时时长
	 * @throws Exception 
	 * **/
	public TCPServerConnection(int port, int timeout) throws Exception {
		super(port, timeout);
		this.serverSide = true;
		executor = Executors.newCachedThreadPool();
	}
	
	/**
	 *  构造TCP服务端的连接类
	 * 
	 * @param host 定义TCP服务端要执行的主机名或IP
	 * @param port 定义TCP服务端要执行的端口
	 * @throws Exception 
	 * */
	public TCPServerConnection(String host, int port) throws Exception {
		super(host, port);
		this.serverSide = true;
		executor = Executors.newCachedThreadPool();
	}

	/**
	 * 构造TCP服务端的连接类
	 * 
	 * @param host 定义TCP服务端要执行的主机名或IP
	 * @param port 定义TCP服务端要执行的端口
	 * @param timeout 定义读取数据的超时时长
	 * @throws Exception 
	 * */
	public TCPServerConnection(String host, int port, int timeout)
			throws Exception {
		super(host, port, timeout);
		this.serverSide = true;
		executor = Executors.newCachedThreadPool();
	}
	
	/**
	 *  构造TCP服务端的连接类
	 * 
	 * @param addr 定义TCP服务端要执行的IP
	 * @param port 定义TCP服务端要执行的端口
	 * */
	public TCPServerConnection(InetAddress addr, int port) {
		super(addr, port);
		this.serverSide = true;
		executor = Executors.newCachedThreadPool();
	}
	
	/**
	 * 打开连接
	 * 
	 * @see abu.pool.Connection#open()
	 * **/
	public int open() throws Exception {
		// Without an address the socket listens on all local addresses; 50 is the backlog of
		// pending connections.
		if (address != null)
			serverSocket = new ServerSocket(port, 50, address);
		else
			serverSocket = new ServerSocket(port, 50);
		
		onBound(serverSocket);
		
		opened = true;
		
		Socket socket = null;
		
		while (true) {
			// accept sits outside the try, so a failure here leaves open by exception instead of
			// being logged.
			socket = serverSocket.accept();
			// 接入后即断开的连接只关闭它自己，服务继续接收其它连接
			try {
				Date now = Calendar.getInstance().getTime();
				StringBuffer sb = new StringBuffer();
				sb.append(now).append(" 收到客户端[").append(socket.getInetAddress().getHostName()).append(":").append(socket.getPort()).append("]的连接请求...");
				System.out.println(sb);
				configureSocket(socket);
				TCPClientConnection conn = createClient(socket);
				executor.execute(createTask(conn, this));
			} catch (Exception e) {
				e.printStackTrace();
				try {
					socket.close();
				} catch (Exception e1) {
				}
			}
		}
	}
	
	/**
	 * 创建客户端请求和返回结构
	 * 
	 * @param socket 要用作基础的Socket连接
	 * @return 新创建的连接
	 * **/
	private TCPClientConnection createClient(Socket socket) throws Exception{
		if(!socket.isConnected())
			throw new Exception("this connection is not connecting to server");
		TCPClientConnection conn = new TCPClientConnection();
		if(this.longLive)
			conn.setLongLive();
		// Copying serverSide stops the client connection from reopening itself after a socket
		// error, because the base class reconnects only client-side long connections.
		conn.serverSide = this.serverSide;
		conn.socket = socket;
		conn.input  = socket.getInputStream();
		conn.output = socket.getOutputStream();
		conn.markOpen();
		
		return conn;
	}

	
	/**
	 * 关闭连接
	 * 
	 * @see abu.pool.Connection#close()
	 * **/
	public int close() throws Exception {
		// shutdown refuses new tasks but lets running client tasks finish. The isClosed check
		// stops a second close from closing the socket again.
		executor.shutdown();
		if (!serverSocket.isClosed()) {
			super.close();
			serverSocket.close();
		}
		this.opened = false;
		return 0;
	}
	
	/**
	 * 检查是否关闭
	 * 
	 * @see abu.pool.Connection#isClosed()
	 * **/
	public boolean isClosed() throws Exception {
		// Reflects only the opened flag, which open sets after binding and close clears.
		return !this.opened;
	}

	/**
	 * Called when Finalizing the object
	 * 
	 * @see java.lang.Object#finalize()
	 * **/
	public void finalize(){
		if(this.opened){
			try {
				this.close();
			} catch (Exception e) {
				//ignore this exception
			}
		}
	}
	
	/** 创建与客户端进行通讯的线程 **/
	protected ClientTask createTask(TCPClientConnection client, TCPServerConnection server) {
		return (this.longLive ? new TCPLongLiveTask(client, server) : new ClientTask(client, server));
	}
	
	/** 服务端Socket绑定后的回调，默认不做处理 **/
	protected void onBound(ServerSocket server) throws Exception{
		
	}
	
	/** 设置客户端Socket的读取超时，长连接时一直等待 **/
	protected void configureSocket(Socket socket) throws Exception {
		// Example: the (port, timeout) constructor changes only the connect timeout, so reads keep
		// 60000 ms. The (host, port, 30) constructor gives 30000 ms, and long-lived servers use 0,
		// which waits forever.
		if(this.longLive){
			socket.setSoTimeout(0);
		}
		else
			socket.setSoTimeout(this.readTimeout);
	}
}
