/*
 * Turns a client connection into a queued, long-lived one. send only enqueues bytes, and a sender
 * thread writes them out. A receiver thread frames incoming data: headLenCall gives the header
 * size, and bodyLenCall derives the body size from each header. A processing thread takes each
 * framed message from the receive queue and passes it to proc with this connection. open runs the
 * parent's open before start so the streams exist when the threads begin, and all three loops
 * share the running flag that stop clears.
 */
package abu.pool.net.tcpnew;

import abu.callback.CallBack;
import abu.log.AbuLogger;

import java.net.SocketException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public class TCPClientQueue extends TCPClientConnection {


	@Override
	public int open() throws Exception {
		super.open();
		this.start();

		return 0;
	}

	@Override
	public int close() {
		super.close();
		this.stop();
		return 0;
	}

	/**
	 * Both queues hold up to 1,000,000 messages, and put blocks the producer when a queue is full.
	 * Each queue is cleared and set to null by its owning thread when that thread exits.
	 */
	private LinkedBlockingQueue<byte[]> recvQueue;
	private LinkedBlockingQueue<byte[]> sendQueue;

	private volatile boolean running; // 运行标志
	/**
	 * Index 0 is the sender and index 1 the processor; stop interrupts only these two.
	 */
	private final Thread[] threads = new Thread[2]; // 发送线程和处理线程

	public void start() {
		running = true;

		/**
		 * 数据发送线程
		 */
		(threads[0] = new Thread(() -> {

			byte[] data = null;

			while (running) {
				try {
					// take blocks until send enqueues data; an interrupt from stop wakes it so the
					// loop can re-check running.
					data = sendQueue.take();
					write(data);
				} catch (SocketException e) {
					// A broken socket ends the sender; other errors are logged and the next
					// message is tried.
					AbuLogger.log.error(String.format("网络通信故障，关闭连接\n%s", e.getMessage()));
					break;
				} catch (InterruptedException e) {
				} catch (Exception e) {
					AbuLogger.log.error(null, e);
				}
			}

			// Leaving the loop stops the other threads and closes the socket, so a read blocked on
			// it fails too.
			stop();
			try {
				socket.close();
			} catch (Exception e) {
			}

			sendQueue.clear();
			sendQueue = null;

		})).start();

		/**
		 * 数据接收线程
		 */
		new Thread(() -> {

			int headLen = 0;

			try {
				// The header size is asked once for the whole connection. A value of zero or less,
				// or a failing callback, closes the connection before any data is read.
				headLen = (int) headLenCall.call();
				if (headLen <= 0) {
					AbuLogger.log.error(String.format("获取报头长度失败, len=[%s], 关闭连接", headLen));
					close();
					return;
				}
			} catch (Exception e) {
				AbuLogger.log.error(String.format("获取报头长度失败, len=[%s], 关闭连接", headLen));
				close();
				return;
			}

			int bodyLen = 0;
			byte[] dataHead = new byte[headLen];
			byte[] data = null;

			while (running) {
				try {
					this.fullRead(dataHead);
					// Example: a 4-byte header whose callback yields 3000 gives a 3004-byte
					// message. A length of zero or less drops this header, and the loop reads the
					// next header-sized block.
					bodyLen = (int) bodyLenCall.call(dataHead);
					if (bodyLen <= 0) {
						AbuLogger.log.error(String.format("获取报体长度失败, len=[%s], 丢弃本次数据, 接收新数据", bodyLen));
						continue;
					} else {
						data = readMessage(dataHead, bodyLen);

						// put blocks while the receive queue is full, which stalls socket reading
						// until the processor catches up.
						recvQueue.put(data);
					}

				} catch (SocketException e) {
					// A broken socket ends the receiver; other exceptions are logged and reading
					// continues.
					AbuLogger.log.error(String.format("网络通信故障，关闭连接。msg: %s", e.getMessage()));

					break;

				} catch (Exception e) {
					AbuLogger.log.error(null, e);
				}
			}

			stop();
			try {
				socket.close();
			} catch (Exception e) {
			}

			recvQueue.clear();
			recvQueue = null;
		}).start();

		/**
		 * receive data
		 */
		(threads[1] = new Thread(() -> {
			// when new data is in queue, process
			byte[] data = null;
			while (running) {
				try {
					// recv blocks on the receive queue; the interrupt from stop ends the wait so
					// the loop sees running cleared.
					data = this.recv();
					proc.call(this, data);
				} catch (InterruptedException e) {
				} catch (Exception e) {
					AbuLogger.log.error(null, e);
				}
			}

		})).start();

	}

	/**
	 * 停止运行，并唤醒在队列上等待的发送和处理线程，使其结束
	 */
	private void stop() {
		// Skipping the current thread keeps a sender that calls stop from interrupting itself.
		this.running = false;
		for (Thread thread : threads) {
			if (thread != null && thread != Thread.currentThread()) {
				thread.interrupt();
			}
		}
	}

	private byte[] readMessage(byte[] head, int bodyLen) throws Exception {
		// addExact throws ArithmeticException if header plus body overflows int. The buffer starts
		// as a copy of the header with room for at most ASCII_LINE_MAX_LEN body bytes. It then
		// doubles, capped at total, only as bytes arrive. Example: header 4 and body 3000 give
		// total 3004, and the buffer grows 1028, 2056, 3004.
		int total = Math.addExact(head.length, bodyLen);
		byte[] data = Arrays.copyOf(head, (int) Math.min(total, (long) head.length + ASCII_LINE_MAX_LEN));
		int filled = head.length;
		while (filled < total) {
			if (filled == data.length) {
				data = Arrays.copyOf(data, (int) Math.min(total, (long) data.length * 2));
			}
			// read returns at least one byte or throws, so each pass makes progress or ends with
			// an exception.
			filled += read(data, filled, data.length - filled);
		}
		return data;
	}

	public TCPClientQueue(CallBack headLenCall, CallBack bodyLenCall, CallBack recvProc) {

		super(headLenCall, bodyLenCall, recvProc);
		// Queued clients are long-lived, so a failed read or write on a client-mode connection
		// tries to reconnect.
		this.longLive = true;
		recvQueue = new LinkedBlockingQueue<byte[]>(1000000);
		sendQueue = new LinkedBlockingQueue<byte[]>(1000000);

	}

	public TCPClientQueue(String host, int port, CallBack headLenCall, CallBack bodyLenCall, CallBack recvProc)
			throws Exception {

		super(host, port, headLenCall, bodyLenCall, recvProc);
		this.longLive = true;
		recvQueue = new LinkedBlockingQueue<byte[]>(1000000);
		sendQueue = new LinkedBlockingQueue<byte[]>(1000000);
	}

	public TCPClientQueue(String host, int port, int timeout, CallBack headLenCall, CallBack bodyLenCall,
			CallBack recvProc) throws Exception {

		super(host, port, timeout, headLenCall, bodyLenCall, recvProc);
		this.longLive = true;
		recvQueue = new LinkedBlockingQueue<byte[]>(1000000);
		sendQueue = new LinkedBlockingQueue<byte[]>(1000000);
	}

	@Override
	public int send(byte[] data) throws Exception {
		// Returns the length as soon as the data is queued, before it is written; a null array
		// makes put throw NullPointerException.
		sendQueue.put(data);
		return data.length;
	}

	@Override
	public byte[] recv() throws Exception {
		return recvQueue.take();
	}
	
	public boolean isRunning() {
		return running;
	}
}
