/*
 * Keeps serving one accepted connection: the bound Service handles request after request with one
 * Message, which is cleared after each pass. Only a SocketException closes the client and ends the
 * loop; other exceptions are printed and the next request is handled. With no Service the task
 * returns without closing.
 */
package abu.pool.net.tcp;

import abu.pool.net.message.Message;
import abu.pool.service.Service;

import java.net.SocketException;

/**
 * 与客户端进行通讯的线程<br>
 * <br>
 * 该线程为服务端与客户端建立连接后，进行循环处理请求和响应<br>
 * 直到客户端关闭连接，或者该线程发生异常<br>
 *
 * **/
public class TCPLongLiveTask extends ClientTask{
	/**
	 * 构造客户端的处理线程
	 * 
	 * @param client 服务端接收到的客户端连接
	 * @param server 服务端的连接
	 * **/
	public TCPLongLiveTask(TCPClientConnection client, TCPServerConnection server){
		super(client, server);
	}
	
	/** 客户端的处理例程 **/
	public void run() {
		if (client == null)
			return;
		Service service = server.getService();
		if (service != null) {
			Message message = new Message();
			while(true){
				try {
					service.handle(server, client, message);
				} catch(SocketException e){
					e.printStackTrace();
					try {
						this.client.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					return;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				message.clear();
			}
		}
	}
}
