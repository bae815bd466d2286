package abu.pool.net.tcpnew;

import abu.callback.CallBack;
import abu.log.AbuLogger;

import java.net.SocketException;

class FtpSessionHandler extends ConnectionHandler{
	
	public FtpSessionHandler(TCPClientConnection client, TCPServerConnection server) {
		super(client, server);
	}

	/**
	 * Serves one command per pass until the socket fails. A socket error closes the client and
	 * ends this thread.
	 */
	public void run() {
		FTPControl controlReq = null, controlAns = null;
		CallBack proc = client.proc;
		
		while(true){
			try{
				controlReq = new FTPControl(client);
				controlReq.root = ((FTPServerConnection) server).root;
				controlReq.readControl();
				
				controlAns = handleControl(controlReq);
				if(proc != null){
					proc.call(server, client, controlReq, controlAns);
				}
			}catch(SocketException e){
				AbuLogger.log.error(String.format("网络通信错误，需要重新连接，%s", e.getMessage()));
				try {
					client.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			}catch(Exception e){
				AbuLogger.log.error(e.getMessage());
			}
		}
	}
	
	/**
	 * Commands match case-insensitively, and anything else gets "Invalid command!" back. The reply
	 * is returned so the callback also sees it. A path outside the server's root is refused, and
	 * the callback does not see that request.
	 */
	private FTPControl handleControl(FTPControl control) throws Exception{
		FTPControl newControl = new FTPControl(client);
		newControl.root = control.root;
		
		try{
			if("get".equalsIgnoreCase(control.getCommand())){//下载文件
				newControl.sendFile(control);
			}else if("put".equalsIgnoreCase(control.getCommand())){//上传文件
				control.recvFile();
				newControl.sendOK();
			}else if("list".equalsIgnoreCase(control.getCommand())){//下载资源列表
				newControl.getList(control);
			}else{
				newControl.sendControl("Invalid command!\n");
			}
		}catch(SecurityException e){
			newControl.sendControl(e.getMessage() + "\n");
			throw e;
		}
		
		return newControl;
	}

}
