/*
 * Starts three Randoo servers in-process on loopback once for the class. The tests drive these
 * servers through the library's clients and through raw sockets. FID 7 requests carry one string,
 * which ServerFormat answers with "echo:" plus that string. The commnew server answers framed
 * type-5 requests through a dispatcher map instead. Other tests cover file transfer, a server
 * closing its side after an exchange, TCPProxy and Proxy.execCommand, queue-client thread shutdown
 * and raw line reading. All tests share the servers and the temporary folder, so the servers must
 * already be listening and folder names must not repeat.
 */
package com.caldabex.base.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import abu.callback.CallBack;
import abu.pool.net.message.Message;
import abu.pool.net.proxy.Proxy;
import abu.pool.net.proxy.TCPProxy;
import abu.pool.net.tcp.FTPClientConnection;
import abu.systemutil.SystemUtil;

import com.caldabex.base.comm.client.RandooClient;
import com.caldabex.base.comm.client.RandooClientQueue;
import com.caldabex.base.comm.client.RandooTcpWrapper;
import com.caldabex.base.comm.client.transgroup.ClientParser;
import com.caldabex.base.comm.client.transgroup.DefaultTransParser;
import com.caldabex.base.commnew.client.RandooTcpClient;

/**
 * The comm servers on the configlib ports (18801 TCP, 18802 FTP), a long-live comm TCP server on
 * 18803 and the commnew servers on 18811 and 18812, all on loopback.
 */
public class RandooNetTest {

	/**
	 * Created before startServers and deleted after the last test. newFolder fails on a name it
	 * already made, so each FTP run uses its own folder names.
	 */
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();

	/** The server's format: FID 7 echoes its request. */
	static class ServerFormat extends com.caldabex.base.comm.server.message.DefaultMessageFormat {
		ServerFormat() {
			fidNames.put(7, "Echo");
			// The handler finds the exchanged Message as args[2] and reads the request from its
			// body. It writes "echo:" plus that text into the same body as the response and
			// returns 0. The client tests expect a "0000" resultcode.
			transGroups.put(7, new com.caldabex.base.comm.server.transgroup.TransGroup(args -> {
				Message message = (Message) args[2];
				String request = (String) message.get("body", "request");
				message.set("body", "response", "echo:" + request);
				return 0;
			}));
		}
	}

	static class ClientFormat extends com.caldabex.base.comm.client.message.DefaultMessageFormat {
		ClientFormat() {
			this(new DefaultTransParser());
		}

		/**
		 * FID 7 requests send args[0] as bytes from SystemUtil.string2Bin. The parser decides what
		 * happens to replies: the queue test passes one that collects reply bodies, and dialogue
		 * uses DefaultTransParser.
		 */
		ClientFormat(ClientParser parser) {
			transGroups.put(7, new com.caldabex.base.comm.client.transgroup.TransGroup(
					(fid, args) -> SystemUtil.string2Bin((String) args[0]), parser));
		}
	}

	/**
	 * Builds a commnew frame: a 20-byte header, all zero except the type at offset 12 and the body
	 * length at offset 16, then the body. For example, frame(5, "ping") is 24 bytes, with 5 at
	 * offset 12 and 4 at offset 16. The length counts bytes in the default charset, not
	 * characters.
	 */
	private static byte[] frame(int type, String body) {
		byte[] data = body.getBytes();
		byte[] frame = new byte[20 + data.length];
		SystemUtil.int2Bin(type, frame, 12, false);
		SystemUtil.int2Bin(data.length, frame, 16, false);
		System.arraycopy(data, 0, frame, 20, data.length);
		return frame;
	}

	@BeforeClass
	public static void startServers() throws Exception {
		com.caldabex.base.comm.server.RandooServer comm = new com.caldabex.base.comm.server.RandooServer();
		comm.setMessageFormat(new ServerFormat());
		comm.initialize();
		com.caldabex.base.comm.server.RandooServer longLive = new com.caldabex.base.comm.server.RandooServer(
				"127.0.0.1", 18803, true);
		longLive.setMessageFormat(new ServerFormat());
		longLive.initialize();

		Map<Integer, CallBack> dispatcher = new HashMap<Integer, CallBack>();
		// The type-5 handler gets the whole request frame as args[0]. It answers with a type-6
		// frame whose body is "pong:" plus the request body after the 20-byte header.
		dispatcher.put(5, args -> frame(6, "pong:" + new String((byte[]) args[0], 20, ((byte[]) args[0]).length - 20)));
		com.caldabex.base.commnew.server.RandooServer commnew = new com.caldabex.base.commnew.server.RandooServer(
				"127.0.0.1", 18811, 18812);
		commnew.setDispatcher(dispatcher);
		commnew.initialize();
		// Gives the servers time to start listening before the first test connects.
		Thread.sleep(500);
	}

	@Test
	public void dialogueAnswersSmallAndLargeBodies() throws Exception {
		RandooClient client = new RandooClient("127.0.0.1", 18801, new ClientFormat());
		Message reply = client.dialogue(7, (short) 1, "hello");
		assertEquals("0000", reply.get("head", "resultcode"));
		assertEquals("echo:hello", reply.get("body", "response"));

		// A 307200-character body ending in 'z' checks that a large request and its echo come
		// through complete. The same client is reused with sequence 2.
		char[] big = new char[300 * 1024];
		Arrays.fill(big, 'x');
		big[big.length - 1] = 'z';
		reply = client.dialogue(7, (short) 2, new String(big));
		assertEquals("0000", reply.get("head", "resultcode"));
		assertEquals("echo:" + new String(big), reply.get("body", "response"));
	}

	@Test
	public void queuePushesAreAnsweredAndParsedWithTheQueuesFormat() throws Exception {
		final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
		RandooClientQueue queue = new RandooClientQueue("127.0.0.1", 18803,
				new ClientFormat((body, message) -> replies.add(SystemUtil.bin2String(body))));
		queue.open();
		try {
			queue.push(7, (short) 3, "first");
			queue.push(7, (short) 4, "second");
			assertEquals("echo:first", replies.poll(5, TimeUnit.SECONDS));
			assertEquals("echo:second", replies.poll(5, TimeUnit.SECONDS));
		} finally {
			queue.close();
		}
	}

	private static void putListGet(FTPClientConnection client, String name) throws Exception {
		// The fixed seed gives the same content on every run, and the extra 17 bytes keep the size
		// off a whole number of MiB.
		byte[] content = new byte[3 * 1024 * 1024 + 17];
		new Random(1).nextBytes(content);
		File local = new File(dir.getRoot(), name + ".bin");
		Files.write(local.toPath(), content);
		String remote = dir.newFolder(name + "-remote").getPath();
		client.open();
		try {
			client.put(local.getPath(), remote + File.separator + "f.bin");
			assertEquals("[-f.bin]", Arrays.toString(client.list(remote)));
			File back = new File(dir.getRoot(), name + "-back.bin");
			client.get(remote + File.separator + "f.bin", back.getPath());
			assertArrayEquals(content, Files.readAllBytes(back.toPath()));
			// Fetching a missing file must throw an exception whose message names the file.
			try {
				client.get(remote + File.separator + "missing.bin", back.getPath());
				fail("missing file not reported");
			} catch (Exception expected) {
				assertTrue(expected.getMessage().contains("missing.bin"));
			}
		} finally {
			client.close();
		}
	}

	@Test
	public void ftpPutListGet() throws Exception {
		putListGet(new com.caldabex.base.comm.client.RandooFtpClient("127.0.0.1", 18802), "comm");
		// The commnew FTP client runs inline with 2 MiB from another seed and skips the
		// missing-file check.
		com.caldabex.base.commnew.client.RandooFtpClient client = new com.caldabex.base.commnew.client.RandooFtpClient(
				"127.0.0.1", 18812);
		client.open();
		try {
			String remote = dir.newFolder("commnew-remote").getPath();
			File local = new File(dir.getRoot(), "commnew.bin");
			byte[] content = new byte[2 * 1024 * 1024];
			new Random(2).nextBytes(content);
			Files.write(local.toPath(), content);
			client.put(local.getPath(), remote + File.separator + "g.bin");
			assertEquals("[-g.bin]", Arrays.toString(client.list(remote)));
			client.get(remote + File.separator + "g.bin", local.getPath() + ".back");
			assertArrayEquals(content, Files.readAllBytes(new File(local.getPath() + ".back").toPath()));
		} finally {
			client.close();
		}
	}

	@Test
	public void commnewDispatcherAnswersFrame() throws Exception {
		RandooTcpClient client = new RandooTcpClient("127.0.0.1", 18811);
		client.open();
		try {
			client.send(frame(5, "ping"));
			byte[] reply = client.recv();
			// The reply type is read as four bytes at offset 12, and the body starts after the
			// 20-byte header.
			assertEquals(6, SystemUtil.bin2Int(reply, 12, 4));
			assertEquals("pong:ping", new String(reply, 20, reply.length - 20));
		} finally {
			client.close();
		}
	}

	/** Sends a request on a plain socket and expects the server to close its side after answering. */
	private static void assertServerCloses(int port, byte[] request, int headLen, int lenOffset) throws Exception {
		// Reads one whole reply: headLen header bytes, then a body whose 4-byte length sits at
		// lenOffset. It then requires end of stream. The 5 s timeout makes a server that keeps the
		// connection open fail the test rather than block it.
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(5000);
			OutputStream out = socket.getOutputStream();
			out.write(request);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] head = new byte[headLen];
			in.readFully(head);
			in.readFully(new byte[SystemUtil.bin2Int(head, lenOffset, 4)]);
			assertEquals(-1, in.read());
		}
	}

	@Test
	public void serverSideOfFinishedExchangeIsClosed() throws Exception {
		Message message = new Message();
		message.set("body", "messageFormat", new ClientFormat());
		// Comm replies have a 16-byte head with the length at offset 12. Commnew replies have a
		// 20-byte head with the length at offset 16.
		assertServerCloses(18801, RandooTcpWrapper.wrap(message, 7, (short) 4, new Object[] { "bye" }), 16, 12);
		assertServerCloses(18811, frame(5, "bye"), 20, 16);
	}

	@Test
	public void tcpProxyAndCommand() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			// A one-shot peer that accepts a single connection and reads once into 64 bytes. It
			// answers "re:" plus the text in UTF-8; "你好" is 6 UTF-8 bytes, so it fits.
			Thread echo = new Thread(() -> {
				try (Socket socket = server.accept()) {
					InputStream in = socket.getInputStream();
					byte[] buffer = new byte[64];
					int n = in.read(buffer);
					socket.getOutputStream().write(("re:" + new String(buffer, 0, n, "UTF-8")).getBytes("UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			echo.start();
			TCPProxy proxy = new TCPProxy();
			proxy.open("127.0.0.1", server.getLocalPort(), 5);
			assertEquals("re:你好", proxy.dialog("你好"));
			proxy.close();
		}
		// execCommand returns stdout and stderr as two strings, and echo adds the trailing
		// newline.
		String[] out = Proxy.execCommand("echo hello", dir.getRoot().getPath(), "UTF-8");
		assertEquals("hello\n", out[0]);
		assertEquals("", out[1]);
	}

	/** The queue clients' own threads (named SendThread and RecvThread, or left unnamed) started since before. */
	private static String queueThreadsSince(Set<Thread> before) throws Exception {
		Thread.sleep(300);
		List<String> names = new ArrayList<String>();
		// Threads already in the snapshot are skipped, and digits are stripped, so "Thread-12"
		// counts as "Thread-". Sorting makes the result independent of iteration order. Unrelated
		// default-named threads started meanwhile would also be counted.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().matches("SendThread|RecvThread|Thread-\\d+"))
				names.add(t.getName().replaceAll("\\d+", ""));
		Collections.sort(names);
		return names.toString();
	}

	@Test
	public void queueClientsEndTheirThreads() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
			RandooClientQueue queue = new RandooClientQueue("127.0.0.1", server.getLocalPort());
			queue.open();
			// The server closes the connection at once, after which the queue is expected to run
			// only its SendThread. close must end that thread too.
			server.accept().close();
			assertEquals("[SendThread]", queueThreadsSince(before));
			queue.close();
			assertEquals("[]", queueThreadsSince(before));

			abu.pool.net.tcpnew.TCPClientQueue newQueue = new abu.pool.net.tcpnew.TCPClientQueue("127.0.0.1",
					server.getLocalPort(), args -> 4, args -> 4, args -> null);
			newQueue.open();
			try (Socket peer = server.accept()) {
				assertEquals("[Thread-, Thread-, Thread-]", queueThreadsSince(before));
				newQueue.close();
				assertEquals("[]", queueThreadsSince(before));
			}
			// Sending to a name with no connection must return without throwing.
			new abu.pool.net.tcpnew.TCPServerQueue(0, args -> 4, args -> 4, args -> null).sendMessage("nobody", new byte[4]);
		}
	}

	@Test
	public void zeroByteIsReadAsData() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			abu.pool.net.tcpnew.TCPClientConnection client = new abu.pool.net.tcpnew.TCPClientConnection("127.0.0.1",
					server.getLocalPort(), args -> 4, args -> 4);
			client.open();
			try (Socket peer = server.accept()) {
				peer.getOutputStream().write(new byte[] { 'a', 0, 'b', '\n' });
				// readLine must keep the NUL byte as data and return the line with its newline.
				assertEquals("a\0b\n", client.readLine());
			}
			client.close();
		}
	}

	/**
	 * The 20 s limit fails the test if execCommand stalls while the script writes 300000
	 * characters to stderr before writing "done" to stdout.
	 */
	@Test(timeout = 20000)
	public void commandWithMuchErrorOutput() throws Exception {
		Files.write(new File(dir.getRoot(), "noisy.sh").toPath(),
				"head -c 300000 /dev/zero | tr '\\0' x >&2\necho done\n".getBytes("UTF-8"));
		String[] out = Proxy.execCommand("sh noisy.sh", dir.getRoot().getPath(), "UTF-8");
		assertEquals("done\n", out[0]);
		assertEquals(300001, out[1].length());
	}
}
