/*
 * Executor task that starts an accepted queued client's sender, receiver and processor threads.
 */
package abu.pool.net.tcpnew;

public class TCPLongLiveTask extends ConnectionHandler {
	
	public TCPLongLiveTask(TCPClientConnection client, TCPServerConnection server) {
		super(client, server);
	}

	@Override
	public void run() { 
		((TCPClientQueue) client).start();
	}
}
