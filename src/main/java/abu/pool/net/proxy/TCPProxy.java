/*
 * Keeps one TCP client connection for request/reply exchanges. open creates and connects it,
 * dialog writes a string and decodes the bytes of one read as UTF-8, and close releases it while
 * ignoring any error. open must run before dialog or close, because both use the connection it
 * creates.
 */
package abu.pool.net.proxy;

import abu.pool.net.tcp.TCPClientConnection;

public class TCPProxy extends Proxy{
	private TCPClientConnection connection;
	
	public void open(String host, int port, int timeout) throws Exception {
		connection = new TCPClientConnection(host, port, timeout);
		connection.open();
	}
	
	public void open(String host, int port) throws Exception{
		connection = new TCPClientConnection(host, port);
		connection.open();
	}
	
	public String dialog(String question) throws Exception{
		connection.write(question);
		// The buffer is sized from RECV_BUFFER (1 MiB by default), and only the bytes returned by
		// this single read are decoded.
		byte[] data = new byte[RECV_BUFFER];
		int len = connection.read(data);
		return new String(data, 0, len, "UTF-8");
	}
	
	public void close(){
		try {
			connection.close();
		} catch (Exception e) {
		}
	}
	
	public int RECV_BUFFER = 1024*1024;
}
