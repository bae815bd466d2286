/*
 * Implements the client side of a small file-transfer protocol on a TCP connection. Each operation
 * builds an FTPControl request with the default "\003" separator, writes it, and then reads one
 * FTPControl reply from the same stream. A reply whose command is "OK" means success; any other
 * reply text is printed and thrown. The get and put methods move a single file, and getDir and
 * putDir walk a tree by recursion, with getDir using the "+"/"-" prefixes that list returns. open
 * must have connected the socket first, and calls must run one at a time because they share the
 * one stream.
 */
package abu.pool.net.tcpnew;

import java.io.File;

public class FTPClientConnection extends TCPClientConnection {

	/**
	 * 通过服务端host和端口号连接服务端，缓冲区大小采用1M（共享一个缓冲区）
	 * @param host
	 * @param port
	 * @throws Exception
	 */
	public FTPClientConnection(String host, int port) throws Exception {
		super(host, port, null, null);
	}

	/**
	 * 通过服务端host和端口号连接服务端，缓冲区大小采用1M（共享一个缓冲区），读取超时采用传入参数
	 * @param host
	 * @param port
	 * @param timeout 读取超时采用传入参数，ms
	 * @throws Exception
	 */
	public FTPClientConnection(String host, int port, int timeout) throws Exception {
		super(host, port, timeout, null, null);
	}

	/**
	 * 通过服务端host和端口号连接服务端，缓冲区大小采用传入参数，读取超时采用传入参数
	 * @param host
	 * @param port
	 * @param bufferSize 缓冲区大小（共享一个缓冲区）
	 * @param timeout 读取超时采用传入参数，ms
	 * @throws Exception
	 */
	public FTPClientConnection(String host, int port, int bufferSize, int timeout) throws Exception {
		super(host, port, timeout, null, null);
		// bufferSize is static, so this overwrites the size used by every instance that opens
		// afterwards.
		this.bufferSize = bufferSize;
	}

	@Override
	public int open() throws Exception {
		// The same size is requested for both the send and the receive buffer; openSocket skips
		// sizes of 0 or less.
		return openSocket(bufferSize,bufferSize);
	}

	public void getDir(String remote, String local) throws Exception {
		String[] args = new String[]{};
		getDir(remote, local, args);
	}

	/**
	 * The local directory is created if it is missing, and an existing non-directory is rejected
	 * before anything is requested from the server.
	 */
	public void getDir(String remote, String local, String[] args) throws Exception {
		File localFile = new File(local);
		if (!localFile.exists()) {
			localFile.mkdirs();
		} else if (!localFile.isDirectory()) {
			throw new Exception("local [" + local + "] is not a directory");
		}
		String[] remoteList = list(remote);
		for (String s : remoteList) {
			// An entry such as "+sub" is a remote directory, so this recurses with "sub" appended
			// to both paths.
			if (s.charAt(0) == '+') {
				String name = s.substring(1);
				getDir(remote + File.separator + name, local + File.separator + name, args);
			} else if (s.charAt(0) == '-') {
				String name = s.substring(1);
				get(remote + File.separator + name, local + File.separator + name, args);
			} else {
				get(remote, local + File.separator + s, args);
			}
		}
	}

	public void get(String remote, String local) throws Exception {
		String[] args = new String[]{};
		get(remote, local, args);
	}

	public void get(String remote, String local, String[] args) throws Exception {
		FTPControl control = new FTPControl(this);
		// With remote "/r/a" and local "/l/a", the line becomes "get\003/r/a\003/l/a" followed by
		// any args and "\n".
		String commandLine = "get" + control.separator + remote + control.separator + local;
		for (String s : args) {
			commandLine += control.separator + s;
		}
		commandLine += "\n";
		control.setCommandLine(commandLine);
		control.sendControl();

		// A fresh FTPControl parses the reply; recvFile then takes the byte count from the reply
		// header and the target path from the reply's second parameter.
		FTPControl remoteControl = new FTPControl(this);
		remoteControl.readControl();
		if ("OK".equals(remoteControl.getCommand())) {
			remoteControl.recvFile();
		} else {// 远程服务端返回异常
			System.out.println(remoteControl.getCommandLine());
			throw new Exception(remoteControl.getCommandLine());
		}
	}

	public void putDir(String local, String remote) throws Exception {
		String[] args = new String[]{};
		putDir(local, remote, args);
	}

	/**
	 * Directories are mirrored entry by entry; a single file is placed inside remote under its own
	 * name.
	 */
	public void putDir(String local, String remote, String[] args) throws Exception {
		File localFile = new File(local);
		if (!localFile.exists()) {
			throw new Exception(local + " does not exist!");
		}

		if (localFile.isDirectory()) {
			File[] files = localFile.listFiles();
			for (File f : files) {
				if (f.isDirectory()) {
					putDir(local + File.separator + f.getName(), remote + File.separator + f.getName(), args);
				} else {
					put(local + File.separator + f.getName(), remote + File.separator + f.getName(), args);
				}
			}
		} else {
			put(local, remote + File.separator + localFile.getName(), args);
		}
	}

	public void put(String local, String remote) throws Exception {
		String[] args = new String[]{};
		put(local, remote, args);
	}

	public void put(String local, String remote, String[] args) throws Exception {
		FTPControl control = new FTPControl(this);
		String commandLine = "put" + control.separator + local + control.separator + remote;
		for (String s : args) {
			commandLine += control.separator + s;
		}
		commandLine += "\n";
		control.setCommandLine(commandLine);
		// sendFile reads the path from parameter 0 (the local file), puts its length in the
		// header, and streams its bytes right after the command line.
		control.sendFile();

		// 获取OK/Error信息
		FTPControl remoteControl = new FTPControl(this);
		// The status reply is read only after every file byte has been written.
		remoteControl.readControl();
		if (!"OK".equals(remoteControl.getCommand())) {//远程服务端返回异常
			System.out.println(remoteControl.getCommandLine());
			throw new Exception(remoteControl.getCommandLine());
		}
	}


	/**
	 * 获取远程路径下的文件列表
	 * 
	 * @param remote
	 * @return 以"+"开头为目录，以"-"开头为文件
	 * @throws Exception 
	 */
	public String[] list(String remote) throws Exception {
		int num;
		String[] info = null;
		FTPControl control = new FTPControl(this);
		// A reply of "OK\003+sub\003-a.txt" yields the entries {"+sub", "-a.txt"}.
		control.setCommandLine("list" + control.separator + remote + "\n");
		control.sendControl();

		FTPControl remoteControl = new FTPControl(this);
		remoteControl.readControl();

		if ("OK".equals(remoteControl.getCommand())) {
			// getParamAmount excludes the "OK" command itself, so only the entries are copied.
			num = remoteControl.getParamAmount();
			info = new String[num];
			for (int i = 0; i < num; i++) {
				info[i] = remoteControl.getParam(i);
			}
		} else {//远程服务端返回异常
			System.out.println(remoteControl.getCommandLine());
			throw new Exception(remoteControl.getCommandLine());
		}
		return info;
	}

	// 缓冲区大小默认为1M
	private static int bufferSize = 1024 * 1024;

	public static void main(String[] args) throws Exception {
		FTPClientConnection client = new FTPClientConnection("ftp-server.example",32014);
		client.open();
		client.close();
	}

}
