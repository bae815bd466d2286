/*
 * Serves TCP frames through callbacks handed to TCPServerConnection: one always returns 20, and
 * one reads the 4-byte integer at offset 16 of the head. For each request, the interceptors'
 * before hooks run in order, then the handler chosen by message type produces the byte[] reply,
 * then the after hooks run in reverse. The result value is passed through every hook. start()
 * reopens the connection in a background loop with 5-second pauses.
 */
package com.caldabex.base.commnew.server;

import abu.callback.CallBack;
import abu.callback.Interceptor;
import abu.log.AbuLogger;
import abu.pool.net.tcpnew.TCPServerConnection;
import abu.systemutil.SystemUtil;

import java.util.HashMap;
import java.util.Map;

public class RandooTcpServer extends TCPServerConnection {

	public RandooTcpServer(int port, Map<Integer, CallBack> dispatcher) throws Exception {
		this(null, port, null, dispatcher);
	}

	public RandooTcpServer(String host, int port, Map<Integer, CallBack> dispatcher) throws Exception  {
		this(host, port, null, dispatcher);
	}

	public RandooTcpServer(String host, int port, Interceptor[] interceptors, Map<Integer, CallBack> dispatcher)
			throws Exception {
		super(host, port,
			(Object ... args) -> {
				return 20;
			},
			(Object ... args) -> {
				byte[] head = (byte[])args[0];
				return SystemUtil.bin2Int(head, 16, 4);
			},
			(Object ... args) -> {
				byte[] breq = (byte[]) args[0];
				byte[] bres = null;
				Object result = null;

				if (interceptors != null) {
					for(int i=0; i<interceptors.length; i++) {
						result = interceptors[i].before(breq, result);
					}
				}

				if (dispatcher != null) {
					// The message type is the 4-byte integer at bytes 12 to 15. An unknown type is
					// only logged, so bres stays null and the after hooks and the caller get null.
					int msgType = SystemUtil.bin2Int(breq, 12, 4);
					CallBack proc = dispatcher.get(msgType);
					if (proc != null) {
						bres =(byte[]) proc.call(breq);
					} else {
						AbuLogger.log.error(
							String.format(
								"无效的消息类型[%d]",
								msgType
							)
						);
					}
				}

				if (interceptors != null) {
					// Running in reverse nests the hooks like a stack: with interceptors A and B,
					// the order is A.before, B.before, handler, B.after, A.after.
					for (int i = interceptors.length - 1; i >= 0; i--) {
						result = interceptors[i].after(breq, bres, result);
					}
				}

				return bres;
			}
		);
	}

	@Override
	public void start() {
		Thread th = new Thread(
			() -> {
				while (true) {
					try {
						this.open();
					} catch (Exception e) {
						try {
							if(!this.isClosed()){
								this.close();
							}
							Thread.sleep(5000);
						} catch (Exception e1) {
						}
						continue;
					} catch (Throwable e) {
						try {
							if(!this.isClosed()){
								this.close();
							}
							Thread.sleep(5000);
						} catch (Exception e1) {
						}
						// Rethrowing ends the loop, so the server is not reopened after an Error.
						throw e;
					}
					try {
						if(!this.isClosed()){
							this.close();
						}
						Thread.sleep(5000);
					} catch (Exception e) {
					}
				}
			}
		);

		th.start();
	}

	/**
	 * Runs a demo server on port 20151 with one handler for message type 1.
	 */
	public static void main(String[] args) throws Exception {
		new RandooTcpServer(
			20151,
			new HashMap<Integer, CallBack>() {
				private static final long serialVersionUID = 1L;
				{
					this.put(
						1,
						(CallBack)
						(Object ... requestArgs) -> {
							byte[] req = (byte[])requestArgs[0];
							// The request array itself is modified and returned as the reply. A
							// request shorter than 25 bytes makes these writes throw
							// ArrayIndexOutOfBoundsException.
							req[0] = (byte)0xfe;
							//将第 20-24字节修改
							req[20] = 'I';
							req[21] = '\'';
							req[22] = 'm';
							req[23] = 'o';
							req[24] = 'k';
							return req;
						}
					);
				}
			}
		).start();
	}
}
