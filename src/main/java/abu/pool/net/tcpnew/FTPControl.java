/*
 * Builds, sends and parses the control frames of a small file-transfer protocol over a
 * TCPClientConnection, and moves file bodies after them. Each frame is a 13-byte header (two-byte
 * head, version, mode, one separator byte, eight-byte big-endian file length) followed by a
 * command line ended by a newline; readControl decodes one frame and getBytes encodes one. The
 * command line is split on the separator into a command and parameters, which getList, sendFile
 * and recvFile use as paths. A file body of exactly fileLen raw bytes follows its header, so the
 * length must be set before the header is sent, and the reader must consume all of it before the
 * next readControl.
 */
package abu.pool.net.tcpnew;

import abu.systemutil.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * ftp协议类
 * 
 */
public class FTPControl {
	// 包头
	public static final short HEAD = 0x102;
	// 版本号
	public static final byte VERSION = 1;
	// 二进制文件传送方式
	public static final int BINARY_MODE = 1;
	// ASCII码文件传送方式
	public static final int ASCII_MODE = 2;

	/**
	 * Sum of the fixed header fields: 2 + 1 + 1 + 1 + 8 = 13 bytes.
	 */
	public static final int CONTROL_HEAD_LEN = 13;

	private short head = HEAD;
	private byte version = VERSION;
	private byte mode = ASCII_MODE;
	private long fileLen;
	private String command;
	private String[] params;
	private String commandLine;
	// 消息之间的分隔符
	public String separator = "\003";
	TCPClientConnection connection;

	/**
	 * 服务端的根目录：请求中的路径必须在其中；为 null 时（客户端一侧）不限
	 */
	File root;

	// 路径在根目录之外时拒绝
	private void checkRoot(File file) throws Exception {
		// Compares canonical paths, so '..' segments are resolved before the prefix test; a null
		// root allows any path.
		if (root != null && !file.getCanonicalFile().toPath().startsWith(root.getCanonicalFile().toPath())) {
			throw new SecurityException("Path [" + file.getPath() + "] is outside the root!");
		}
	}

	// 读完并丢弃 fileLen 字节的文件数据
	private void skipFile() throws Exception {
		// The buffer is at most 8 KB and no larger than the body; the loop consumes fileLen bytes
		// so the stream is left at the next frame header.
		byte[] cache = new byte[(int) Math.min(fileLen, 8192)];
		for (long total = 0; total < fileLen;) {
			total += connection.read(cache);
		}
	}

	public FTPControl(TCPClientConnection client) {
		this.connection = client;
	}

	public FTPControl(TCPClientConnection client, String separator) {
		this.connection = client;
		this.separator = separator;
	}

	/**
	 * Must run before getCommand, getParam or recvFile, which read the fields it fills; the
	 * separator taken from the header replaces this object's own, so later replies reuse the
	 * peer's separator.
	 */
	public void readControl() throws Exception {
		int offset = 0;
		byte[] ctrlData = new byte[CONTROL_HEAD_LEN];
		connection.fullRead(ctrlData);

		short head = (short) (((ctrlData[offset] & 0xff) << 8) + ctrlData[offset + 1]);
		offset += 2;
		this.setHead(head);

		byte version = ctrlData[offset++];
		this.setVersion(version);

		byte mode = ctrlData[offset++];
		this.setMode(mode);

		separator = new String(ctrlData, offset++, 1);

		// Bytes 5 to 12 of the header hold the length.
		long fileLen = this.readFileLen(ctrlData, offset);
		offset += 8;
		this.setFileLen(fileLen);

		// The command line follows the header directly and ends at the newline.
		String commandLine = connection.readLine();
		this.setCommandLine(commandLine, separator);
	}

	/**
	 * Lists the directory named by old's first parameter: each entry becomes '+' for a directory
	 * or '-' otherwise, then its name, then the separator, e.g. '+docs|-a.txt|' with separator
	 * '|'; a plain file is answered with OK and its name, a missing path with a message line.
	 */
	public void getList(FTPControl old) throws Exception {
		File[] files = null;
		String path = old.getParam(0);
		File file = new File(path);
		checkRoot(file);
		if (!file.exists()) {
			sendControl("file [" + path + "] doesn't exist!\n", separator);
			return;
		} else if (!file.isDirectory()) {
			sendOK(file.getName(), separator);
			return;
		} else {
			files = file.listFiles();
		}
		String param = "";
		for (File f : files) {
			String flag;
			if (f.isDirectory()) {
				flag = "+";
			} else {
				flag = "-";
			}
			param += flag + f.getName() + separator;
		}
		sendOK(param, separator);
	}

	public void sendFile() throws Exception {
		this.sendFile(null);
	}

	/**
	 * Uses old's first parameter as the path when replying to a request, else this object's own;
	 * the reply header carries the file length and is followed directly by the raw bytes.
	 */
	public void sendFile(FTPControl old) throws Exception {
		String path = null;
		if (old != null) {
			path = old.getParam(0);
		} else {
			path = this.getParam(0);
		}
		File file = new File(path);
		checkRoot(file);
		if (!file.exists()) {
			sendControl("File[" + path + "] does not exist!\n");
			return;
		}

		// Set before the header is built, since getBytes writes fileLen into it and the receiver
		// reads exactly that many bytes.
		long fileLen = file.length();
		this.setFileLen(fileLen);

		// 发送包头*1
		if (old != null) {
			this.sendOK(old);
		} else {
			this.sendControl();
		}

		FileInputStream in = new FileInputStream(file);
		int nRead = 0;
		// Chunks are sized to the socket's send buffer.
		int sndBufSize = connection.socket.getSendBufferSize();
		byte[] cache = new byte[sndBufSize];
		while ((nRead = in.read(cache)) != -1) {
			connection.write(cache, 0, nRead);
		}
		in.close();
	}

	/**
	 * Writes the next fileLen bytes from the connection to the path in the second parameter,
	 * replacing any existing file and creating missing parent directories.
	 */
	public void recvFile() throws Exception {
		if (fileLen < 0) {
			System.out.println("The length of file is invalid [" + fileLen + "]");
		} else {
			String path = this.getParam(1);
			File destFile = new File(path);
			try {
				checkRoot(destFile);
			} catch (SecurityException e) {
				// Drains the body before rethrowing so the stream stays aligned on the next frame
				// header.
				skipFile();
				throw e;
			}
			File parentFile = destFile.getParentFile();
			if (parentFile != null && !parentFile.exists()) {
				parentFile.mkdirs();
			}
			if (destFile.exists()) {
				// 删除原有文件
				destFile.delete();
			}
			destFile.createNewFile();

			int nRead = 0;
			long totalRcvLen = 0;
			int rcvBufSize = connection.socket.getReceiveBufferSize();
			int rcvLen = rcvBufSize;
			// The buffer is no larger than the body; with fileLen 0 the loop is skipped and an
			// empty file remains.
			if (fileLen < rcvBufSize) {
				rcvLen = (int) this.fileLen;
			}
			byte[] cache = new byte[rcvLen];
			OutputStream out = new FileOutputStream(destFile);
			try {
				while (totalRcvLen < this.fileLen) {
					nRead = connection.read(cache);
					totalRcvLen += nRead;
					out.write(cache, 0, nRead);
					out.flush();
				}
			} catch (Exception e) {
				throw e;
			} finally {
				out.close();
			}
		}
	}

	public void sendOK() throws Exception {
		sendOK("");
	}

	public void sendOK(String param) throws Exception {
		sendOK(param,separator);
	}

	public void sendOK(String param, String separator) throws Exception {
		String commandLine = "OK" + separator + param + "\n";
		sendControl(commandLine, separator);
	}

	public void sendOK(FTPControl control) throws Exception {
		sendOK(control, separator);
	}

	/**
	 * Answers 'OK' followed by each parameter of control, e.g. params [get, a.txt] with '|' give
	 * 'OK|a.txt' and a newline; the command itself is not echoed.
	 */
	public void sendOK(FTPControl control, String separator) throws Exception {
		String response = "OK";
		for (int i = 0; i < control.getParamAmount(); i++) {
			response += separator + control.getParam(i);
		}
		response += "\n";
		sendControl(response);
	}

	public void sendControl(String ack) throws Exception {
		sendControl(ack, separator);
	}

	public void sendControl(String ack, String separator) throws Exception {
		setCommandLine(ack, separator);
		sendControl();
	}

	public void sendControl() throws Exception {
		byte[] ackData = getBytes();
		connection.write(ackData);
	}

	public void setHead(short head) {
		this.head = head;
	}

	public void setVersion(byte version) {
		this.version = version;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public void setFileLen(long len) {
		this.fileLen = len;
	}

	public void setCommandLine(String s) {
		setCommandLine(s, this.separator);
	}

	/**
	 * Keeps the raw line and splits its trimmed form; a null or empty line leaves command and
	 * params from the previous call.
	 */
	public void setCommandLine(String s, String separator) {
		this.commandLine = s;
		if (s != null && !s.isEmpty()) {
			s = s.trim();
			// split takes a regular expression, so a single-whitespace separator splits on any
			// whitespace character and regex metacharacters are escaped with a backslash; e.g.
			// 'get|a.txt|b.txt' with '|' gives params [get, a.txt, b.txt] and command 'get'.
			if (separator == null || separator.matches("\\s")) {
				params = s.split("\\s");
			} else if (separator.equals("|") || separator.equals("\\") || separator.equals("-") || separator.equals("[") || separator.equals("]")
					|| separator.equals("&") || separator.equals("^") || separator.equals(".") || separator.equals("$")
					|| separator.equals("?") || separator.equals("*") || separator.equals("+")
					|| separator.equals("{") || separator.equals("}") || separator.equals("(")
					|| separator.equals(")") || separator.equals(":") || separator.equals("=")
					|| separator.equals("!") || separator.equals("<") || separator.equals(">")) {
				params = s.split("\\" + separator);
			} else {
				params = s.split(separator);
			}
			command = params[0];
		}
	}

	public String getCommandLine() {
		return commandLine;
	}

	public String getCommand() {
		return command;
	}

	/**
	 * Parameters are counted after the command, so index 0 reads params[1]; an index past the end
	 * gives an empty string.
	 */
	public String getParam(int index) {
		int size = params.length;
		String param = "";
		if (index + 1 < size) {
			param = params[index + 1];
		}
		return param;
	}

	/**
	 * Counts the entries after the command.
	 */
	public int getParamAmount() {
		return params.length - 1;
	}

	/**
	 * 转换为字节数组 取控制数据，转换为字节数据，然后重新计算长度
	 * 
	 * @return
	 */
	public byte[] getBytes() {
		byte[] cmdData = null;
		int cmdLen = 0;
		if (commandLine != null) {
			try {
				cmdData = commandLine.getBytes("UTF-8");
			} catch (Exception e) {
				cmdData = commandLine.getBytes();
			}
			cmdLen = cmdData.length;
		}

		byte[] data = new byte[this.CONTROL_HEAD_LEN + cmdLen];
		int offset = 0;

		// 头<<<<<<<
		data[offset++] = (byte) ((head & 0xff00) >>> 8);
		data[offset++] = (byte) (head & 0xff);

		// 版本号<<<<<<<
		data[offset++] = version;

		// 传送方式<<<<<<<
		data[offset++] = mode;

		// 消息分隔符<<<<<<<<
		byte[] sep = SystemUtil.string2Bin(separator);
		// Only the first byte of the converted separator fits in the header.
		data[offset++] = sep[0];

		// 文件大小<<<<<<<<<<<
		if (fileLen > 0) {
			data[offset] = (byte) ((fileLen & 0xff00000000000000L) >>> 56);
			data[offset + 1] = (byte) ((fileLen & 0xff000000000000L) >>> 48);
			data[offset + 2] = (byte) ((fileLen & 0xff0000000000L) >>> 40);
			data[offset + 3] = (byte) ((fileLen & 0xff00000000L) >>> 32);
			data[offset + 4] = (byte) ((fileLen & 0xff000000L) >>> 24);
			data[offset + 5] = (byte) ((fileLen & 0xff0000L) >>> 16);
			data[offset + 6] = (byte) ((fileLen & 0xff00L) >>> 8);
			data[offset + 7] = (byte) (fileLen & 0xffL);
		}
		offset+=8;

		// 控制数据<<<<<<<<<<<
		if (cmdLen > 0) {
			System.arraycopy(cmdData, 0, data, offset, cmdLen);
			offset += cmdLen;
		} else {
			data[offset++] = '\n';
		}
		return data;
	}

	// 从控制数据中读取8字节大端序的文件长度
	private long readFileLen(byte[] control, int offset) {
		// Big-endian, each byte masked to 0..255 before shifting; e.g. bytes 00 00 00 00 00 00 01
		// 00 give 256.
		long dataLen = 0;
		dataLen = ((long) (control[offset] & 0xff) << 56) + ((long) (control[offset + 1] & 0xff) << 48)
				+ ((long) (control[offset + 2] & 0xff) << 40) + ((long) (control[offset + 3] & 0xff) << 32)
				+ ((long) (control[offset + 4] & 0xff) << 24) + ((long) (control[offset + 5] & 0xff) << 16)
				+ ((long) (control[offset + 6] & 0xff) << 8) + (control[offset + 7] & 0xff);
		return dataLen;
	}

	public static void main(String[] args) {
	}

}
