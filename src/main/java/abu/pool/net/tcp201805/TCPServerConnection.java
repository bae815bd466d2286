/*
 * Listens for TCP connections. open binds a ServerSocket, then loops accepting sockets. It wraps
 * each one in a TCPClientConnection, fills in that connection's fields and streams directly, and
 * passes it to handleConnection. Subclasses customise behaviour through beforeListen,
 * configureSocket, createConnection and handleConnection; by default each connection is handed to
 * a cached thread pool. open does not return normally, so close has to be called from another
 * thread.
 */
package abu.pool.net.tcp201805;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TCP通道连接工具的基类
 */
public class TCPServerConnection extends TCPConnection
{

	/**
	 * 一参构造，使用指定端口号，不指定IP地址
	 */
	public TCPServerConnection(int port) throws Exception
	{
		super(port);
		this.serverSide = true;
		// Every constructor marks the object as server side and creates the cached pool that
		// handleConnection and close rely on.
		executor = Executors.newCachedThreadPool();
	}

	public TCPServerConnection(int port, int connectTimeout) throws Exception
	{
		super(port, connectTimeout);
		this.serverSide = true;
		executor = Executors.newCachedThreadPool();
	}

	public TCPServerConnection(String host, int port) throws Exception
	{
		super(host, port);
		this.serverSide = true;
		executor = Executors.newCachedThreadPool();
	}

	public TCPServerConnection(String host, int port, int connectTimeout) throws Exception
	{
		super(host, port, connectTimeout);
		this.serverSide = true;
		executor = Executors.newCachedThreadPool();
	}

	public TCPServerConnection(InetAddress addr, int port)
	{
		super(addr, port);
		this.serverSide = true;
		executor = Executors.newCachedThreadPool();

	}

	/**
	 * 本方法用于开启TCP监听，创建一个ServerSocket对象处理客户端连接，再把套接字实例化成TCPClientConnection传给子类处理
	 */
	@Override
	public int open() throws Exception
	{
		if (address != null)
		{
			// Allows a backlog of 50 pending connections, and binds to a specific address only
			// when a host or address was given.
			serverSocket = new ServerSocket(this.port, 50, address);
		}
		else
		{
			serverSocket = new ServerSocket(port, 50);
		}

		beforeListen(serverSocket);

		a = true;

		// The loop has no exit condition; it ends only when accept or a hook throws, for example
		// once close has closed serverSocket.
		while (true)
		{
			Socket socket = serverSocket.accept();
			// 在创建输入,输出流前完成TCP连接的初始化
			configureSocket(socket);
			TCPClientConnection conn = createConnection(socket);
			// Copying serverSide marks the connection as accepted rather than dialled;
			// TCPClientQueue checks it to skip connecting and reconnecting.
			conn.serverSide = this.serverSide;
			conn.b = socket;
			conn.input = socket.getInputStream();
			conn.output = socket.getOutputStream();
			handleConnection(conn);
		}
	}


	/**
	 * 这个方法可由子类依照场景不同重写
	 * 
	 * @param socket
	 *            ServerSocket监听后接受到的套接字
	 * @return 套接字的抽象
	 * @throws Exception
	 *             异常
	 */
	protected TCPClientConnection createConnection(Socket socket) throws Exception
	{
		// The default ignores the socket and returns an empty connection; open fills in its socket
		// and streams afterwards.
		return new TCPClientConnection();
	}

	/**
	 * 这个方法可由子类依照场景不同重写
	 * 
	 * @param conn
	 *            套接字的抽象
	 * @throws Exception
	 *             异常
	 */
	protected void handleConnection(TCPClientConnection conn) throws Exception
	{
		// Submits a b built from the connection and this server to the cached pool, so the accept
		// loop goes straight back to accept.
		executor.execute(new b(conn, this));
	}

	/**
	 * 终止TCP连接监听：关闭线程池和监听套接字
	 */
	@Override
	public int close() throws Exception
	{
		// 关闭线程池
		executor.shutdown();
		// 关闭监听套接字
		if (!serverSocket.isClosed())
		{
			// Closes this object's own input and output before the listening socket; both steps
			// are skipped once serverSocket is already closed.
			super.close();
			serverSocket.close();
		}
		a = false;
		return 0;
	}

	@Override
	public boolean isClosed() throws Exception
	{
		return !a;
	}

	@Override
	public void setLongLive()
	{
		super.setLongLive();
	}

	protected ServerSocket serverSocket;

	protected ExecutorService executor;

	/**
	 * 该方法由open方法调用，放置到ServerSocket.accept方法前，供重写
	 * 
	 * @param server
	 *            TCP监听套接字
	 * @throws Exception
	 *             异常
	 */
	protected void beforeListen(ServerSocket server) throws Exception
	{

	}

	/**
	 * 该方法由open方法调用，放置到ServerSocket.accept方法后，和new
	 * TCPClientConnection并赋值到conn、创建conn的输入输出流的方法前，供重写
	 * 
	 * @param socket
	 *            TCP连接套接字
	 * @throws Exception
	 *             异常
	 */
	protected void configureSocket(Socket socket) throws Exception
	{
		// After setLongLive, soTimeout is 0, which Socket treats as no read timeout; otherwise it
		// is the timeout in milliseconds.
		socket.setSoTimeout(soTimeout);
	}


	public static void main(String[] args) throws Exception
	{
		TCPServerConnection server = new TCPServerConnection(8888);
		server.setLongLive();
		server.open();
	}

}
