/*
 * Encodes and decodes the control messages of a small file-transfer protocol over a
 * TCPClientConnection, and carries out listing, sending and receiving of files. Each message is a
 * 13-byte header followed by a command line ending in a newline: two head bytes, version, mode,
 * one separator byte and an eight-byte big-endian length. readControl fills the fields from the
 * peer, getBytes and sendControl write them out, and setCommandLine splits the command line into
 * command and params for getList, sendFile and recvFile. When a length is set, that many raw file
 * bytes follow the message on the same stream. A non-null root restricts every requested path.
 */
package abu.pool.net.tcp;

import abu.systemutil.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FTPControl {
	// control packet format:
	// +-----+-----+-----+------+----------+----------+----------+
	// | HEAD|VER |MODE | S |DATA_LEN | COMMAND |
	// +-----+-----+-----+------+----------+----------+----------+
	// | 2 | 1 | 1 | 1| 8 | V |
	// +-----+-----+-----+------+----------+----------+----------+

	public static final int CONTROL_HEAD_LEN = 13;
	public static final short HEAD = (short) 0x0102;
	public static final byte VERSION = (byte) 0x01;
	public static final int BINARY_MODE = (byte) 0x01;
	public static final int ASCII_MODE = (byte) 0x02;
	/**
	 * Only the first encoded byte of the separator goes into the header, so the peer sees a single
	 * byte. The default is the character with code 3.
	 */
	public String separator = Character.valueOf((char) 3).toString();

	/**
	 * All reads and writes go through this connection, and its socket supplies the buffer sizes
	 * used for file data.
	 */
	TCPClientConnection client;

	/**
	 * 服务端的根目录：请求中的路径必须在其中；为 null 时（客户端一侧）不限
	 */
	File root;

	// 路径在根目录之外时拒绝
	private void checkRoot(File file) throws Exception {
		// Both paths are made canonical before the prefix test, which resolves '..' and symbolic
		// links. Path.startsWith compares whole name elements, so /srv/rootx does not count as
		// inside /srv/root.
		if (root != null && !file.getCanonicalFile().toPath().startsWith(root.getCanonicalFile().toPath())) {
			throw new SecurityException("Path [" + file.getPath() + "] is outside the root!");
		}
	}

	// 读完并丢弃 fileLen 字节的文件数据
	private void skipFile() throws Exception {
		// The buffer is capped at 8192 bytes and shrinks to fileLen when that is smaller, so a
		// 100-byte payload uses a 100-byte buffer. A zero length reads nothing.
		byte[] cache = new byte[(int) Math.min(fileLen, 8192)];
		for (long total = 0; total < fileLen;) {
			total += client.read(cache);
		}
	}

	public FTPControl(TCPClientConnection client) {
		this.client = client;
	}

	public FTPControl(TCPClientConnection client, String separator) {
		this.client = client;
		this.separator = separator;
	}

	/**
	 * fullRead fills exactly the 13 header bytes, then readLine takes the command line that
	 * follows. That line is split with the separator that was just received.
	 */
	public void readControl() throws Exception {
		int offset = 0;
		byte[] ctrlData = new byte[CONTROL_HEAD_LEN];
		client.fullRead(ctrlData);

		short head = (short) (((ctrlData[offset] & 0xff) << 8) + ctrlData[offset + 1]);
		offset += 2;
		this.setHead(head);

		byte version = ctrlData[offset++];
		this.setVersion(version);

		byte mode = ctrlData[offset++];
		this.setMode(mode);

		// The separator byte becomes a one-character string in the platform charset and replaces
		// this object's separator for later replies.
		separator = new String(ctrlData, offset++, 1);

		// offset is 5 here, so bytes 5 to 12 hold the length.
		long fileLen = this.readFileLength(ctrlData, offset);
		offset += 8;

		this.setFileLen(fileLen);

		String commandLine = client.readLine();
		this.setCommandLine(commandLine, separator);
	}

	/**
	 * The path comes from the first parameter of the request old. A missing path gets an error
	 * line without OK, and a plain file gets OK plus its name. For a directory holding docs/ and
	 * a.txt with '|' as separator, the reply is 'OK|+docs|-a.txt|', in listFiles order.
	 */
	public void getList(FTPControl old) throws Exception {
		File[] subFiles = null;
		String path = old.getParam(0);
		File file = new File(path);
		checkRoot(file);
		if (!file.exists()) {
			sendControl("file [" + path + "] doesn't exist!\n", this.separator);
			return;
		} else if (!file.isDirectory()) {
			sendOK(file.getName(), this.separator);
			return;
		} else {
			subFiles = file.listFiles();
			String param = "";
			for (File f : subFiles) {
				String flag;
				if (f.isDirectory()) {
					flag = "+";
				} else {
					flag = "-";
				}
				param += flag + f.getName() + this.separator;
			}

			sendOK(param, this.separator);
		}
	}

	public void sendFile() throws Exception {
		this.sendFile(null);
	}

	/**
	 * The path is the first parameter of old, or of this message when old is null. The header goes
	 * out first with fileLen set to the file size, echoing old's params after OK when old is
	 * given. The raw bytes follow at once, in chunks the size of the socket's send buffer.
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

		long fileLen = file.length();
		this.setFileLen(fileLen);
		if (old != null) {
			sendOK(old);
		} else {
			sendControl();
		}

		FileInputStream in = new FileInputStream(file);
		int nRead = 0;
		int sndBufSize = client.socket.getSendBufferSize();
		byte[] cache = new byte[sndBufSize];
		while ((nRead = in.read(cache)) != -1) {
			client.write(cache, 0, nRead);
		}
		in.close();
	}

	/**
	 * Expects a header already read by readControl and writes the following fileLen bytes to the
	 * path in the second parameter. Parent directories are created and any existing file is
	 * replaced. A destination outside root has its bytes drained by skipFile before the exception
	 * is rethrown, so the next message starts where the peer expects.
	 */
	public void recvFile() throws Exception {
		if (this.fileLen < 0) {
			System.out.println("The length of file is invalid [" + this.fileLen
					+ "]");
			return;
		}
		String path = this.getParam(1);

		File destFile = new File(path);
		try {
			checkRoot(destFile);
		} catch (SecurityException e) {
			skipFile();
			throw e;
		}
		File parentDir = destFile.getParentFile();
		if (parentDir != null && !parentDir.exists()) {
			parentDir.mkdirs();
		}
		if (destFile.exists()) {
			destFile.delete();
		}
		destFile.createNewFile();

		int nRead = 0;
		long totalRcvLen = 0;
		int rcvBufSize = client.socket.getReceiveBufferSize();
		// The buffer is the smaller of the receive buffer size and fileLen. For example, a
		// 300-byte file with a 65536-byte receive buffer is read into 300 bytes. A zero length
		// gives an empty file, because the loop never runs.
		int rcvLen = rcvBufSize;
		if (this.fileLen < rcvBufSize)
			rcvLen = (int) this.fileLen;
		byte[] cache = new byte[rcvLen];

		OutputStream out = new FileOutputStream(destFile);
		try {
			while (totalRcvLen < this.fileLen) {
				nRead = client.read(cache);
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

	public void sendOK() throws Exception {
		this.sendOK("");
	}

	public void sendOK(String param) throws Exception {
		this.sendOK(param, this.separator);
	}

	/**
	 * Sends 'OK', the separator, param and a newline, such as 'OK|a.txt' plus a newline with '|'
	 * as separator. The current header fields go with it.
	 */
	public void sendOK(String param, String separator) throws Exception {
		String commandLine = "OK" + separator + param + "\n";
		sendControl(commandLine, separator);
	}

	public void sendOK(FTPControl control) throws Exception {
		this.sendOK(control, this.separator);
	}

	/**
	 * Echoes every parameter of control after OK, so a request 'GET|a|b' gives 'OK|a|b'.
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
		this.sendControl(ack, this.separator);
	}

	/**
	 * The ack becomes this object's parsed command line and is sent with the head, version, mode
	 * and fileLen the object holds now, including a length set by an earlier call.
	 */
	public void sendControl(String ack, String separator) throws Exception {
		this.setCommandLine(ack, separator);
		this.sendControl();
	}

	public void sendControl() throws Exception {
		byte[] ackData = getBytes();
		client.write(ackData);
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
		this.setCommandLine(s, this.separator);
	}

	/**
	 * commandLine keeps the raw string, while a trimmed copy is split into params whose first
	 * element becomes command. A null or empty string leaves params and command as they were.
	 */
	public void setCommandLine(String s, String separator) {
		this.commandLine = s;
		if (s == null || s.isEmpty())
			return;
		s = s.trim();
		// A null or whitespace separator splits on single whitespace characters, so 'a  b' gives
		// an empty middle token.
		if (separator == null || separator.matches("\\s")) {
			params = s.split("\\s");
		} else if (separator.equals("|") || separator.equals("\\")
				|| separator.equals("-") || separator.equals("[")
				|| separator.equals("]") || separator.equals("&")
				|| separator.equals("^") || separator.equals(".")
				|| separator.equals("$") || separator.equals("?")
				|| separator.equals("*") || separator.equals("+")
				|| separator.equals("{") || separator.equals("}")
				|| separator.equals("(") || separator.equals(")")
				|| separator.equals(":") || separator.equals("=")
				|| separator.equals("!") || separator.equals("<")
				|| separator.equals(">")) {
			// These characters can have special meaning in a regex, so a backslash is put before
			// them to make split treat them literally.
			params = s.split("\\" + separator);
		} else {
			params = s.split(separator);
		}
		command = params[0];
	}

	public String getCommandLine() {
		return this.commandLine;
	}

	public String getCommand() {
		return command;
	}

	/**
	 * Indexes count from the token after the command, so for 'LIST|/tmp' getParam(0) is '/tmp'.
	 * getParam(1) returns an empty string instead of throwing.
	 */
	public String getParam(int index) {
		int size = params.length;
		String param = "";
		if (index + 1 < size)
			param = params[index + 1];
		return param;
	}

	/**
	 * params must have been set by setCommandLine first.
	 */
	public int getParamAmount() {
		return (params.length - 1);
	}

	/**
	 * Writes the header fields in order, the length as eight big-endian bytes, then the command
	 * line as UTF-8. For example, fileLen 258 becomes six zero bytes followed by 0x01 0x02. A
	 * length of zero or less leaves those eight bytes zero.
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
		byte[] data = new byte[CONTROL_HEAD_LEN + cmdLen];
		int offset = 0;
		data[offset++] = (byte) ((head & 0xff00) >>> 8);
		data[offset++] = (byte) (head & 0xff);
		data[offset++] = version;
		data[offset++] = mode;
		byte[] sep = SystemUtil.string2Bin(separator);
		data[offset++] = sep[0];
		if (fileLen > 0) {
			data[offset] = (byte) ((fileLen & 0xff00000000000000l) >>> 56);
			data[offset + 1] = (byte) ((fileLen & 0x00ff000000000000l) >>> 48);
			data[offset + 2] = (byte) ((fileLen & 0x0000ff0000000000l) >>> 40);
			data[offset + 3] = (byte) ((fileLen & 0x000000ff00000000l) >>> 32);
			data[offset + 4] = (byte) ((fileLen & 0x00000000ff000000l) >>> 24);
			data[offset + 5] = (byte) ((fileLen & 0x0000000000ff0000l) >>> 16);
			data[offset + 6] = (byte) ((fileLen & 0x000000000000ff00l) >>> 8);
			data[offset + 7] = (byte) (fileLen & 0x00000000000000ffl);
		}
		offset += 8;

		if (cmdLen > 0) {
			System.arraycopy(cmdData, 0, data, offset, cmdLen);
			offset += cmdLen;
		} else {
			// Without a command line a lone newline is sent, so the peer's readLine still ends.
			data[offset++] = '\n';
		}

		return data;
	}

	/**
	 * Masking each byte with 0xff stops sign extension, so 0x01 0x02 in the last two places give
	 * 258.
	 */
	private long readFileLength(byte[] control, int offset) {
		long dataLen = 0;

		dataLen = ((long) (control[offset] & 0x00ff) << 56)
				+ ((long) (control[offset + 1] & 0x00ff) << 48)
				+ ((long) (control[offset + 2] & 0x00ff) << 40)
				+ ((long) (control[offset + 3] & 0x00ff) << 32)
				+ ((long) (control[offset + 4] & 0x00ff) << 24)
				+ ((long) (control[offset + 5] & 0x00ff) << 16)
				+ ((long) (control[offset + 6] & 0x00ff) << 8)
				+ (long) (control[offset + 7] & 0x00ff);

		return dataLen;
	}

	public static void main(String[] args) {
	}

	/**
	 * Defaults for messages this side builds; readControl overwrites the first three with the
	 * peer's values.
	 */
	private short head = HEAD;
	private byte version = VERSION;
	private byte mode = ASCII_MODE;
	private long fileLen;
	private String command;
	private String[] params;
	private String commandLine;
}
