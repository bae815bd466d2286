/*
 * Server whose accepted connections are long-lived queued clients, each started by a
 * TCPLongLiveTask. A registry maps caller-chosen ids to those clients so messages can be pushed to
 * a given peer. Entries enter and leave the registry only through registerClient and
 * unregisterClient.
 */
package abu.pool.net.tcpnew;

import abu.callback.CallBack;

import java.net.InetAddress;
import java.util.concurrent.ConcurrentHashMap;

/**
 * abu.pool.net.tcpnew.TCPServerQueue
 */

public class TCPServerQueue extends TCPServerConnection {

	/**
	 * ConcurrentHashMap allows no null keys, so a null id throws NullPointerException in every
	 * method here.
	 */
	private ConcurrentHashMap<Object, TCPClientQueue> clients;

	public TCPServerQueue(int port, CallBack headLenCall, CallBack bodyLenCall, CallBack proc) throws Exception {

		super(port, headLenCall, bodyLenCall, proc);
		// longLive makes configureSocket give accepted sockets no read timeout.
		this.longLive = true;

		clients = new ConcurrentHashMap<Object, TCPClientQueue>();
	}

	public TCPServerQueue(int port, int timeout, CallBack headLenCall, CallBack bodyLenCall, CallBack proc)
			throws Exception {

		super(port, timeout, headLenCall, bodyLenCall, proc);
		this.longLive = true;

		clients = new ConcurrentHashMap<Object, TCPClientQueue>();
	}

	public TCPServerQueue(String host, int port, CallBack headLenCall, CallBack bodyLenCall, CallBack proc)
			throws Exception {

		super(host, port, headLenCall, bodyLenCall, proc);
		this.longLive = true;

		clients = new ConcurrentHashMap<Object, TCPClientQueue>();
	}

	public TCPServerQueue(String host, int port, int timeout, CallBack headLenCall, CallBack bodyLenCall, CallBack proc)
			throws Exception {

		super(host, port, timeout, headLenCall, bodyLenCall, proc);
		this.longLive = true;

		clients = new ConcurrentHashMap<Object, TCPClientQueue>();
	}

	public TCPServerQueue(InetAddress addr, int port, CallBack headLenCall, CallBack bodyLenCall, CallBack proc) {

		super(addr, port, headLenCall, bodyLenCall, proc);
		this.longLive = true;

		clients = new ConcurrentHashMap<Object, TCPClientQueue>();
	}

	@Override
	TCPClientConnection newClient() {
		return new TCPClientQueue(this.headLenCall, this.bodyLenCall, this.recvCall);
	}

	@Override
	ConnectionHandler newTask(TCPClientConnection client, TCPServerConnection server) {
		return new TCPLongLiveTask(client, server);
	}

	public void registerClient(Object clientId, TCPClientQueue client) {
		// Registering an id again replaces the earlier client.
		clients.put(clientId, client);
	}

	public void unregisterClient(Object clientId) {
		clients.remove(clientId);
	}

	public TCPClientQueue getClient(Object clientId) {
		return clients.get(clientId);
	}

	public void sendMessage(String clientId, byte[] data) throws Exception {
		// The lookup uses a String id, so it finds only clients registered under an equal String
		// key. send only enqueues, so returning normally does not mean the bytes were written.
		TCPClientQueue client = clients.get(clientId);

		// 未登记或已注销的客户端与未运行的一样，不发送
		if (client != null && client.isRunning())
			client.send(data);
	}
}
