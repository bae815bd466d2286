/*
 * Listening side of the protocol. open binds a ServerSocket and loops on accept. Each socket is
 * wrapped in a client connection that shares this server's framing callbacks and server-mode flag,
 * and a handler for it runs on a cached thread pool. newClient and newTask are the factory points
 * that subclasses override to change the connection and handler types. start runs open on its own
 * thread and closes the server when the accept loop ends by an exception.
 */
package abu.pool.net.tcpnew;

import abu.callback.CallBack;
import abu.log.AbuLogger;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TCPServerConnection extends TCPConnection {

	protected ServerSocket serverSocket;
	protected ExecutorService executor;

	protected CallBack headLenCall;
	protected CallBack bodyLenCall;
	protected CallBack recvCall;

	public TCPServerConnection(int port, CallBack headLenCall, CallBack bodyLenCall, CallBack proc) throws Exception {

		super(port);

		serverMode = true;
		// A cached pool gives each accepted connection its own thread, reusing idle ones.
		executor = Executors.newCachedThreadPool();
		this.headLenCall = headLenCall;
		this.bodyLenCall = bodyLenCall;
		this.recvCall = proc;
	}

	public TCPServerConnection(int port, int timeout, CallBack headLenCall, CallBack bodyLenCall, CallBack proc)
			throws Exception {

		super(port, timeout);

		serverMode = true;
		executor = Executors.newCachedThreadPool();
		this.headLenCall = headLenCall;
		this.bodyLenCall = bodyLenCall;
		this.recvCall = proc;
	}

	public TCPServerConnection(String host, int port, CallBack headLenCall, CallBack bodyLenCall, CallBack proc)
			throws Exception {

		super(host, port);

		serverMode = true;
		executor = Executors.newCachedThreadPool();
		this.headLenCall = headLenCall;
		this.bodyLenCall = bodyLenCall;
		this.recvCall = proc;
	}

	public TCPServerConnection(String host, int port, int timeout, CallBack headLenCall, CallBack bodyLenCall,
			CallBack proc) throws Exception {

		super(host, port, timeout);

		serverMode = true;
		executor = Executors.newCachedThreadPool();
		this.headLenCall = headLenCall;
		this.bodyLenCall = bodyLenCall;
		this.recvCall = proc;
	}

	public TCPServerConnection(InetAddress addr, int port, CallBack headLenCall, CallBack bodyLenCall, CallBack proc) {

		super(addr, port);

		serverMode = true;
		executor = Executors.newCachedThreadPool();
		this.headLenCall = headLenCall;
		this.bodyLenCall = bodyLenCall;
		this.recvCall = proc;
	}

	public void start() {
		new Thread(() -> {
			try {
				// open only returns by throwing, so the finally block closes the server whenever
				// accepting stops.
				this.open();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} finally {
				close();
			}
		}).start();
	}

	@Override
	public int open() throws Exception {
		try {
			if (address != null) {
				// The backlog is 50 pending connections; with no address the socket listens on all
				// local interfaces.
				serverSocket = new ServerSocket(port, 50, address);
			} else {
				serverSocket = new ServerSocket(port, 50);
			}

			onBound(serverSocket);
			// opened is set only after binding, so a failed bind leaves the server marked closed.
			opened = true;
			while (true) {
				Socket socket = serverSocket.accept();
				AbuLogger.log.info("connected!");

				// 接入后即断开的连接只关闭它自己，服务继续接收其它连接
				try {
					configureSocket(socket);

					TCPClientConnection conn = newClient();
					// The accepted connection inherits server mode, so its failed reads and writes
					// never try to reconnect. It takes the socket's streams directly instead of
					// opening its own.
					conn.serverMode = serverMode;
					conn.socket = socket;
					conn.input = socket.getInputStream();
					conn.output = socket.getOutputStream();
					conn.markOpen();

					executor.execute(newTask(conn, this));
				} catch (Exception e) {
					// A failure preparing one socket closes just that socket, and the accept loop
					// continues.
					AbuLogger.log.error(null, e);
					try {
						socket.close();
					} catch (Exception e1) {
					}
				}
			}

		} catch (Exception e) {

			throw e;
		}
	}

	TCPClientConnection newClient() {
		return new TCPClientConnection(headLenCall, bodyLenCall, recvCall);
	}

	@Override
	public int close() {
		// shutdown refuses new tasks but lets running handlers finish.
		executor.shutdown();

		if (!serverSocket.isClosed()) {
			super.close();

			try {
				// Closing the listening socket makes a blocked accept throw, which ends the accept
				// loop in open.
				serverSocket.close();
			} catch (Exception e) {
			}
		}

		opened = false;

		return 0;
	}

	@Override
	public boolean isClosed() throws Exception 
	{
		return !opened;
	}

	@Override
	public void finalize() {
		if (this.opened) {
			try {
				this.close();
			} catch (Exception e) {
			}
		}
	}

	ConnectionHandler newTask(TCPClientConnection client, TCPServerConnection server) {
		return new ConnectionHandler(client, server);
	}

	protected void onBound(ServerSocket server) throws Exception {
	}

	protected void configureSocket(Socket socket) throws Exception {
		if (longLive) {
			// Long-lived servers give accepted sockets no read timeout; otherwise reads fail after
			// soTimeout milliseconds.
			socket.setSoTimeout(0);
		} else {
			socket.setSoTimeout(soTimeout);
		}
	}
}
