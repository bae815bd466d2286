/*
 * Adds file-transfer commands to a TCP client connection, using FTPControl packets for every
 * request and reply. Each command joins its name and arguments with the control's separator, sends
 * them, then reads one reply packet. A reply whose first field is "OK" lets the transfer go on;
 * any other reply is printed and thrown as the exception message. getDir and putDir walk directory
 * trees recursively and call list, get or put for each entry.
 */
package abu.pool.net.tcp;

import java.io.File;

public class FTPClientConnection extends TCPClientConnection {
	/**
	 * Static, so the four-argument constructor changes the buffer size for every instance opened
	 * after it.
	 */
	private static int bufferSize = 1024 * 1024;

	public FTPClientConnection(String host, int port) throws Exception {
		super(host, port);
	}

	public FTPClientConnection(String host, int port, int timeout)
			throws Exception {
		super(host, port, timeout);
	}

	public FTPClientConnection(String host, int port, int bufferSize,
			int timeout) throws Exception {
		super(host, port, timeout);
		FTPClientConnection.bufferSize = bufferSize;
	}

	@Override
	public int open() throws Exception {
		// The same size is used for the socket's send buffer and its receive buffer.
		return connect(bufferSize, bufferSize);
	}

	public void getDir(String remote, String local) throws Exception {
		String[] args = {};
		this.getDir(remote, local, args);
	}

	public void getDir(String remote, String local, String[] args)
			throws Exception {
		File localFile = new File(local);
		if (!localFile.exists()) {
			localFile.mkdirs();
		} else if (!localFile.isDirectory()) {
			throw new Exception("local [" + local + "] is not a directory");
		}

		// Entries come from the server's list reply: "+name" is a directory and "-name" is a file.
		// A bare name, with no prefix, is what a list of a plain file returns.
		String[] remoteList = this.list(remote);

		for (String s : remoteList) {
			if (s.charAt(0) == '+') { // directory
				String name = s.substring(1);
				// Both paths are joined with the local platform's File.separator, the remote one
				// included.
				this.getDir(remote + File.separator + name, local
						+ File.separator + name, args);
			} else if (s.charAt(0) == '-') {
				String name = s.substring(1);
				this.get(remote + File.separator + name, local + File.separator
						+ name, args);
			} else {
				// A bare entry means remote is itself a file, so it is fetched into local/name;
				// for example, list("/a/b.txt") gives ["b.txt"], and "/a/b.txt" is fetched to
				// local + "/b.txt".
				this.get(remote, local + File.separator + s, args);
			}
		}
	}

	public void get(String remote, String local) throws Exception {
		String[] args = {};
		this.get(remote, local, args);
	}

	public void get(String remote, String local, String[] args)
			throws Exception {
		FTPControl control = new FTPControl(this);
		String commandLine = "get" + control.separator + remote
				+ control.separator + local;
		for (String s : args) {
			commandLine += control.separator + s;
		}
		commandLine += "\n";
		control.setCommandLine(commandLine);
		control.sendControl();

		FTPControl remoteControl = new FTPControl(this);
		remoteControl.readControl();

		if ("OK".equals(remoteControl.getCommand())) {
			// recvFile takes its byte count from the reply header and its destination from the
			// reply's second parameter. A reply that echoes the request's parameters therefore
			// writes to local.
			remoteControl.recvFile();
		} else {
			System.out.println(remoteControl.getCommandLine());
			throw new Exception(remoteControl.getCommandLine());
		}
	}

	public void putDir(String local, String remote) throws Exception {
		String[] args = {};
		this.putDir(local, remote, args);
	}

	public void putDir(String local, String remote, String[] args)
			throws Exception {
		File localFile = new File(local);
		if (!localFile.exists()) {
			throw new Exception(local + " does not exist!");
		}

		if (localFile.isDirectory()) {
			File[] subFiles = localFile.listFiles();
			for (File f : subFiles) {
				if (f.isDirectory()) {
					this.putDir(local + File.separator + f.getName(), remote
							+ File.separator + f.getName(), args);
				} else {
					this.put(local + File.separator + f.getName(), remote
							+ File.separator + f.getName(), args);
				}
			}
		} else {
			// A single file given as local is placed inside remote under its own name.
			this.put(local, remote + File.separator + localFile.getName(), args);
		}
	}

	public void put(String local, String remote) throws Exception {
		String[] args = {};
		this.put(local, remote, args);
	}

	public void put(String local, String remote, String[] args)
			throws Exception {
		FTPControl control = new FTPControl(this);
		String commandLine = "put" + control.separator + local
				+ control.separator + remote;
		for (String s : args) {
			commandLine += control.separator + s;
		}
		commandLine += "\n";
		control.setCommandLine(commandLine);
		// sendFile reads the local path from this control's first parameter, puts that file's
		// length in the header, sends the packet, then streams the file bytes. If the file is
		// missing, it sends an error line instead and no data.
		control.sendFile();

		FTPControl remoteControl = new FTPControl(this);
		remoteControl.readControl();

		if (!"OK".equals(remoteControl.getCommand())) {
			System.out.println(remoteControl.getCommandLine());
			throw new Exception(remoteControl.getCommandLine());
		}
	}

	public String[] list(String remote) throws Exception {
		String[] info = null;
		FTPControl control = new FTPControl(this);
		// The reply's parameters become the returned array; see FTPControl.setCommandLine for how
		// an empty directory ends up as a zero-length array.
		control.setCommandLine("list" + control.separator + remote + "\n");
		control.sendControl();

		FTPControl remoteControl = new FTPControl(this);
		remoteControl.readControl();

		if ("OK".equals(remoteControl.getCommand())) {
			int num = remoteControl.getParamAmount();
			info = new String[num];
			for (int i = 0; i < num; i++) {
				info[i] = remoteControl.getParam(i);
			}
		} else {
			System.out.println(remoteControl.getCommandLine());
			throw new Exception(remoteControl.getCommandLine());
		}

		return info;
	}

	public static void main(String[] args) throws Exception {
		// Only connects to a fixed host and port, then closes the connection again.
		FTPClientConnection client = new FTPClientConnection("ftp-host.example", 32014);
		client.open();
		client.close();
	}
}
