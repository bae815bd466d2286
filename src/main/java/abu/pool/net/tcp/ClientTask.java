/*
 * Serves one exchange on an accepted connection: if the server has a Service bound, it gets the
 * server, the client and a fresh Message. The client is closed afterwards whatever the outcome.
 */
package abu.pool.net.tcp;

import abu.pool.net.message.Message;
import abu.pool.service.Service;

/**
 * 与客户端进行通讯的线程<br>
 * <br>
 * 该线程为服务端与客户端建立连接后，处理一次请求和响应后关闭客户端连接<br>
 *
 * **/
class ClientTask implements Runnable{
	/** 客户端的连接请求 **/
	protected TCPClientConnection client;
	/** TCP服务端 **/
	protected TCPServerConnection server;
	
	/**
	 * 构建该线程
	 * 
	 * @param client 已经建立连接的客户端
	 * @param server TCP服务端
	 * */
	public ClientTask(TCPClientConnection client, TCPServerConnection server){
		this.client = client;
		this.server = server;
	}
	
	/**
	 * 开始处理的逻辑
	 * **/
	public void run() {
		if(this.client == null)
			return;
		
		Service service = this.server.getService();
		if(service != null){
			Message message = new Message();
			try {
				// Exceptions from the service are only printed, so the close below is still
				// reached.
				service.handle(server, client, message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			this.client.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
