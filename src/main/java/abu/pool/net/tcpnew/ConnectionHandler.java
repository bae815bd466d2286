/*
 * Runs one client connection's dialog on its own thread and logs the message of any exception it
 * throws, so the thread ends quietly.
 */
package abu.pool.net.tcpnew;

import abu.log.AbuLogger;

class ConnectionHandler implements Runnable{
	protected TCPClientConnection client;
	protected TCPServerConnection server;
	
	public ConnectionHandler(TCPClientConnection client, TCPServerConnection server) {
		this.client = client;
		this.server = server;
	}

	public void run() {
		try{
			client.dialog();
		}catch(Exception e){
			AbuLogger.log.error(e.getMessage());
		}
	}
	
}
