/*
 * Sets up a TCPServerConnection for file transfer. Each accepted client is handed to an FTPTask,
 * and both the listening socket and the accepted sockets get enlarged buffers.
 */
package abu.pool.net.tcp;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

public class FTPServerConnection extends TCPServerConnection {
	private static int bufferSize = 1024 * 1024;

	public FTPServerConnection(int port) throws Exception {
		super(port);
	}

	public FTPServerConnection(int port, int timeout) throws Exception {
		super(port, timeout);
	}

	public FTPServerConnection(int port, int timeout, int bufferSize)
			throws Exception {
		this(port, timeout);
		// bufferSize is static, so this changes the size for every FTPServerConnection and for any
		// sockets configured afterwards.
		FTPServerConnection.bufferSize = bufferSize;
	}

	/**
	 * 客户端请求中的路径必须在此目录之内；未设置时为当前工作目录
	 */
	File root = new File(".");

	/**
	 * A null argument resets the root to the working directory.
	 */
	public void setRoot(String root) {
		this.root = new File(root == null ? "." : root);
	}

	@Override
	protected void onBound(ServerSocket server) throws Exception {
		super.onBound(server);
		// Accepted sockets take their receive buffer size from the listening socket.
		server.setReceiveBufferSize(bufferSize);
	}

	@Override
	protected void configureSocket(Socket socket) throws Exception {
		super.configureSocket(socket);
		socket.setSendBufferSize(bufferSize);
	}

	@Override
	protected ClientTask createTask(TCPClientConnection client,
			TCPServerConnection server) {
		return new FTPTask(client, server);
	}

	public static void main(String[] args) throws Exception {
		FTPServerConnection server = new FTPServerConnection(8888);
		server.open();
	}
}
