/*
 * Client side of a TCP connection built on TCPConnection. It opens a Socket to the configured
 * address and port and exposes the socket's streams through the inherited input and output fields.
 * It can also run a configured service over one connection. markOpen lets a connection whose
 * socket is already connected count as opened without calling connect.
 */
package abu.pool.net.tcp;

import abu.pool.net.message.Message;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.channels.IllegalBlockingModeException;

/**
 * 类描述: TCP客户端会话管理
 */
public class TCPClientConnection extends TCPConnection {
	protected Socket socket;

	public TCPClientConnection() {
		super(0);
		this.address = null;
		this.host = null;
		this.port = 0;
	}

	public TCPClientConnection(InetAddress addr, int port) throws Exception {
		super(addr, port);
	}

	public TCPClientConnection(String host, int port) throws Exception {
		super(host, port);
	}

	public TCPClientConnection(String host, int port, int timeout)
			throws Exception {
		super(host, port, timeout);
	}

	/**
	 * Opens the connection and lets the service fill a new Message. Unless longLive is set, it
	 * closes again afterwards, and close errors are swallowed so the service's result or exception
	 * comes through.
	 */
	public Message session(Object... o) throws Exception {
		if (this.service == null)
			throw new Exception("No service is configued");

		Message message = new Message();
		this.open();
		try {
			this.service.handle(null, this, message, o);
		} finally {
			if (!this.longLive) {
				try {
					this.close();
				} catch (Exception e) {
				}
			}
		}
		return message;
	}

	@Override
	public int open() throws Exception {
		return connect(0, 0);
	}

	protected int connect(int sndBuffSize, int rcvBuffSize) throws Exception {

		// A connection that is already open is reused, so repeated open() calls return 0 without
		// reconnecting.
		if (socket != null && opened)
			return 0;

		try {
			socket = new Socket();
			// Buffer sizes are applied before connect; zero keeps the system default.
			if (sndBuffSize > 0) {
				socket.setSendBufferSize(sndBuffSize);
			}
			if (rcvBuffSize > 0) {
				socket.setReceiveBufferSize(rcvBuffSize);
			}
			socket.connect(new InetSocketAddress(address, port),
					this.connectTimeout);

			// readTimeout applies to every later blocking read on the input stream.
			socket.setSoTimeout(readTimeout);
			input = socket.getInputStream();
			output = socket.getOutputStream();
			opened = true;
			return 0;
		} catch (SocketTimeoutException e) {
			throw new Exception("TCP[" + this.host + ":" + port + "]连接超时");
		} catch (IllegalBlockingModeException e) {
			throw new Exception("TCP[" + this.host + ":" + port + "]连接为非阻塞");
		} catch (IllegalArgumentException e) {
			throw new Exception("TCP[" + this.host + ":" + port
					+ "]连接端点为 null 或者此套接字不支持 SocketAddress 子类");
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new Exception("TCP[" + this.host + ":" + port + "]连接未知错误");
		}

	}

	@Override
	public int close() throws Exception {
		// The parent's close runs first, then the socket's, each ignoring errors. socket is
		// cleared so a later open builds a new one.
		if (opened) {
			try {
				super.close();
			} catch (Exception e1) {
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

	@Override
	public boolean isClosed() throws Exception {
		return (socket == null) ? true : !this.opened;
	}

	@Override
	public void finalize() {
		if (opened) {
			try {
				this.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public String getHost() {
		// Returns null when the socket is not connected, and socket must not be null. getHostName
		// may do a reverse lookup of the address.
		String peerHostname = null;
		if (socket.isConnected())
			peerHostname = socket.getInetAddress().getHostName();

		return peerHostname;
	}

	public String getIP() {
		String IP = null;
		if (socket.isConnected())
			IP = socket.getInetAddress().getHostAddress();

		return IP;
	}
}
