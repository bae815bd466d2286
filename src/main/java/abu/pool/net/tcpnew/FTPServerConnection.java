/*
 * TCP server that hands each accepted connection to an FtpSessionHandler and sizes socket buffers
 * for file transfer. onBound sets the listening socket's receive buffer and configureSocket sets
 * each accepted socket's send buffer, both from the shared bufferSize; root holds the directory
 * that request paths are confined to.
 */
package abu.pool.net.tcpnew;

import abu.callback.CallBack;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

public class FTPServerConnection extends TCPServerConnection {	

	/**
	 * @param port
	 * @param proc
	 * @throws Exception
	 */
	public FTPServerConnection(int port, CallBack proc) throws Exception {
		super(port, null, null, proc);
	}

	/**
	 * @param port
	 * @param timeout
	 * @param proc
	 * @throws Exception
	 */
	public FTPServerConnection(int port, int timeout, CallBack proc) throws Exception {
		super(port, timeout, null, null, proc);
	}

	/**
	 * @param port
	 * @param timeout
	 * @param bufferSize
	 * @param proc
	 * @throws Exception
	 */
	public FTPServerConnection(int port, int timeout, int bufferSize, CallBack proc)throws Exception {
		this(port, timeout, proc);
		// bufferSize is static, so this assignment changes the buffer size for every instance.
		this.bufferSize = bufferSize;
	}

	/**
	 * 客户端请求中的路径必须在此目录之内；未设置时为当前工作目录
	 */
	File root = new File(".");

	public void setRoot(String root) {
		// A null argument falls back to the working directory.
		this.root = new File(root == null ? "." : root);
	}

	/*
	 * (non-Javadoc)
	 * @see abu.pool.net.tcpnew.TCPServerConnection#onBound(java.net.ServerSocket)
	 */
	@Override
	protected void onBound(ServerSocket server) throws Exception {
		super.onBound(server);

		server.setReceiveBufferSize(bufferSize);
	}

	/*
	 * (non-Javadoc)
	 * @see abu.pool.net.tcpnew.TCPServerConnection#configureSocket(java.net.Socket)
	 */
	@Override
	protected void configureSocket(Socket socket) throws Exception {
		super.configureSocket(socket);

		// FTPControl.sendFile sizes its chunks from this socket's send buffer.
		socket.setSendBufferSize(bufferSize);
	}

	/*
	 * (non-Javadoc)
	 * @see abu.pool.net.tcpnew.TCPServerConnection#newTask(abu.pool.net.tcpnew.TCPClientConnection, abu.pool.net.tcpnew.TCPServerConnection)
	 */
	@Override
	protected ConnectionHandler newTask(TCPClientConnection socket, TCPServerConnection serverConnection) {
		return new FtpSessionHandler(socket, serverConnection);
	}

	public static void main(String[] args) throws Exception {
		// Listens on port 8888 with no CallBack.
		FTPServerConnection server = new FTPServerConnection(8888, null);
		server.open();
	}

	private static int bufferSize = 1024 * 1024;

}
