/*
 * Stream-level reading and writing shared by TCP client and server connections, over input and
 * output streams that subclasses set. Reads report end of stream as a SocketException rather than
 * -1. On a long-lived connection outside server mode, a socket failure triggers reOpen. Reads
 * still rethrow the failure, while writes retry once on the new streams and report success if that
 * works. close releases the streams and clears the opened flag.
 */
package abu.pool.net.tcpnew;

import abu.pool.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;

public abstract class TCPConnection extends Connection {

	/**
	 * Terminator and per-call byte limit for readLine; the queued client's readMessage also uses
	 * the limit as its first body allocation.
	 */
	public final static byte ASCII_CMD_END = '\n';
	public final static int ASCII_LINE_MAX_LEN = 1024;

	protected String host = null;
	protected InetAddress address = null;

	protected int port;

	/**
	 * soTimeout is passed to Socket.setSoTimeout, so it is in milliseconds; 120000 is two minutes.
	 */
	protected int connectTimeout = 120000;
	protected int soTimeout = 120000;

	protected boolean longLive;

	protected InputStream input;
	protected OutputStream output;

	protected boolean serverMode;

	public TCPConnection(int port) {

		this.port = port;
	}

	protected TCPConnection(int port, int timeout) {

		this.port = port;
		// timeout is stored unchanged here, unlike the host form below, which multiplies by 1000.
		this.connectTimeout = timeout;
	}

	protected TCPConnection(InetAddress addr, int port) {

		host = addr.getHostAddress();
		address = addr;
		this.port = port;
	}

	protected TCPConnection(String host, int port) throws Exception {

		this.host = host;
		if (host != null) {
			// The host is resolved at construction, so an unknown host fails here. A null host
			// leaves address null, and the server then listens on all local interfaces.
			address = InetAddress.getByName(host);
		}
		this.port = port;
	}

	protected TCPConnection(String host, int port, int timeout) throws Exception {

		this(host, port);

		// timeout is multiplied by 1000, so 30 becomes 30000 for both connect and read.
		connectTimeout = timeout * 1000;
		soTimeout = timeout * 1000;
	}

	public void setLongLive() {
		longLive = true;
		// A read timeout of 0 makes reads wait indefinitely, so an idle long-lived connection is
		// not dropped.
		soTimeout = 0;
	}

	/**
	 * Reads one line, up to a newline or ASCII_LINE_MAX_LEN bytes, decoded as
	 * UTF-8.
	 */
	public String readLine() throws Exception {
		// Returns the bytes up to and including the newline, so "ab\n" keeps its newline. A line
		// longer than 1024 bytes returns its first 1024 bytes and leaves the rest for the next
		// call.
		byte[] cmd = new byte[ASCII_LINE_MAX_LEN];

		int offset = 0;
		int data = 0;

		String command = "";

		while (true) {
			data = this.read();
			if (data < 0) {
				break;
			}

			cmd[offset++] = (byte) data;

			if ((byte) data == ASCII_CMD_END) {
				break;
			} else if (offset == ASCII_LINE_MAX_LEN) {
				command += new String(cmd, 0, offset, "UTF-8");
				offset = 0;
				break;
			}
		}

		if (offset > 0) {
			command += new String(cmd, 0, offset, "UTF-8");
		}

		return command;
	}

	/**
	 * 读满指定长度字节数据
	 * 
	 * @param data
	 * @param offset
	 * @param len
	 * @throws Exception
	 */
	public void fullRead(byte[] data, int offset, int len) throws Exception {
		if (data == null || data.length == 0) {
			return;
		}

		int rcvLen = 0;
		int leftLen = len;
		// read never returns 0 or less for a non-empty array, so the loop ends only after len
		// bytes or with an exception.
		while (leftLen > 0) {
			rcvLen = this.read(data, offset, leftLen);
			offset += rcvLen;

			leftLen -= rcvLen;
		}
	}

	public void fullRead(byte[] data) throws Exception {
		fullRead(data, 0, data.length);
	}

	public int read(byte[] data, int offset, int len) throws Exception {
		if (data == null || data.length == 0) {
			return 0;
		}

		int bytes = 0;

		try {
			bytes = input.read(data, offset, len);

			// A result of zero or less becomes SocketException, so callers handle end of stream
			// and socket errors on one path.
			if (bytes <= 0) {
				throw new SocketException();
			}

		} catch (SocketException e) {
			// Server-side connections are never reopened. For a client, the reconnect is attempted
			// and its failure ignored, and the original exception is still thrown because this
			// read's data is lost.
			if (longLive && !serverMode) {
				try {
					reOpen();
				} catch (Exception e1) {

				}
			}
			throw e;
		} catch (Exception e) {
			throw e;
		}

		return bytes;
	}

	public int read(byte[] data) throws Exception {
		return read(data, 0, data.length);
	}

	public int read() throws Exception {
		int data = 0;

		try {
			data = input.read();

			if (data < 0) {
				throw new SocketException();
			}
		} catch (SocketException e) {
			if (longLive && !serverMode) {
				try {
					reOpen();
				} catch (Exception e1) {

				}
			}
			throw e;
		} catch (Exception e) {
			throw e;
		}

		return data;
	}

	public int write(byte[] data, int offset, int len) throws IOException, Exception {
		if (data == null || data.length == 0) {
			return 0;
		}

		try {
			output.write(data, offset, len);
		} catch (SocketException e) {

			// A long-lived client reconnects and writes the same bytes once more; only if that
			// also fails is the first exception rethrown.
			if (longLive && !serverMode) {
				try {
					reOpen();
					output.write(data, offset, len);
					// 重连后写成功，不再报告原来的错误
					return len;
				} catch (Exception e1) {
				}
			}
			throw e;
		} catch (Exception e) {
			throw e;
		}

		return len;
	}

	public int write(byte[] data) throws IOException, Exception {

		if (data == null || data.length == 0) {
			return 0;
		}
		try {
			output.write(data);
		} catch (SocketException e) {
			if (longLive && !serverMode) {
				try {
					reOpen();
					output.write(data);
					// 重连后写成功，不再报告原来的错误
					return data.length;

				} catch (Exception e1) {
				}
			}
			throw e;
		} catch (Exception e) {
			throw e;
		}
		return data.length;
	}

	public int write(int data) throws IOException, Exception {

		try {
			output.write(data);
		} catch (SocketException e) {
			if (longLive && !serverMode) {
				try {
					reOpen();
					output.write(data);
					// 重连后写成功，不再报告原来的错误
					return 1;

				} catch (Exception e1) {
				}
			}
			throw e;
		} catch (Exception e) {
			throw e;
		}
		return 1;
	}

	public int write(String msg) throws IOException, Exception {
		// Null or empty strings are rejected with an exception, unlike the byte-array writes,
		// which return 0.
		if (msg == null || msg.length() == 0) {
			throw new Exception("data is empty");
		}

		byte[] data = msg.getBytes("UTF-8");
		return write(data);
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public int close() {
		// Each stream is closed separately with errors ignored, so a failed input close still
		// closes output.
		try {
			input.close();
		} catch (Exception e) {
		}

		try {
			output.close();
		} catch (Exception e) {
		}

		opened = false;
		input = null;
		output = null;
		return 0;
	}

	/**
	 * 
	 * @return 输入流
	 */
	public InputStream getIn() {
		return input;
	}

	/**
	 * 
	 * @return 输出流
	 */
	public OutputStream getOut() {
		return output;
	}

}
