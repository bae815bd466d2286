/*
 * Serves one FTP client in a loop. Each pass reads a control request, answers a get, put or list
 * command relative to the server's root, and hands the request and answer to the server's bound
 * service. A socket error closes the client and ends the task; any other error is printed and the
 * next request is read.
 */
package abu.pool.net.tcp;

import abu.pool.service.Service;

import java.net.SocketException;

/**
 * FTP的服务端响应处理器
 * 
 * 该类改写了ClientTask的基类操作，定义了FTP的请求和响应逻辑
 * 
 * @see abu.pool.net.tcp.ClientTask
 * @see abu.pool.net.tcp.TCPServerConnection
 * @see abu.pool.net.tcp.TCPClientConnection
 * **/
class FTPTask extends ClientTask{
	public FTPTask(TCPClientConnection client, TCPServerConnection server){
		super(client, server);
	}
	
	public void run(){
		FTPControl controlReq = null;
		FTPControl controlAns = null;
		
		while(true){
			try {
				controlReq = new FTPControl(client);
				// The server must be an FTPServerConnection, because the request takes its root
				// from it.
				controlReq.root = ((FTPServerConnection) server).root;
				controlReq.readControl();
				controlAns = this.handleControl(controlReq);
				
				Service service = this.server.getService();
				if(service != null)
					service.handle(server, client, controlReq, controlAns);
			} catch (SocketException e) {
				e.printStackTrace();
				try {
					this.client.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A path outside the server's root is refused, and the service does not see that request.
	 */
	private FTPControl handleControl(FTPControl control) throws Exception{
		FTPControl newControl = new FTPControl(this.client);
		newControl.root = control.root;
		try{
			if("get".equalsIgnoreCase(control.getCommand())){
				newControl.sendFile(control);
			}
			else if("put".equalsIgnoreCase(control.getCommand())){
				// For put, the upload is read first and OK is sent only after it has been
				// received.
				control.recvFile();
				newControl.sendOK();
			}
			else if("list".equalsIgnoreCase(control.getCommand())){
				newControl.getList(control);
			}
			else
				newControl.sendControl("Invalid command!\n");
		}catch(SecurityException e){
			newControl.sendControl(e.getMessage() + "\n");
			// The refusal text reaches the client before the exception leaves; run prints it and
			// goes on to read the next request.
			throw e;
		}
		
		return newControl;
	}
}
