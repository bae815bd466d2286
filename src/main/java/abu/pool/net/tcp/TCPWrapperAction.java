/*
 * Builds and sends a reply for a service action. The arguments from index 3 on become parameters
 * that the wrapper turns into bytes together with the Message, and those bytes are written to the
 * client in args[1]. The write's outcome is stored in the Message under wrapper/sendresult.
 */
package abu.pool.net.tcp;

import abu.pool.net.message.Message;
import abu.pool.service.Action;
import abu.pool.service.MagicAction;
import abu.systemutil.SystemUtil;

import java.net.SocketException;

/** 
 * TCP服务器端的请求打包操作类
 * 
 * 该类主要定义了应答报文的打包动作，使用TCPWrapper对象进行打包操作
 * 各分支均返回2，表示继续处理
 * 
 * @see abu.pool.service.MagicAction
 * @see abu.pool.service.Action
 * 
 * **/

public class TCPWrapperAction implements MagicAction {
	protected TCPWrapper wrapper;
	
	public int execute(Action action, Object... args) throws Exception {
		TCPClientConnection client = (TCPClientConnection) args[1];
		Message message = (Message) args[2];
		if (wrapper == null) {
			System.out.println("TCPWrapperAction : execute : No wrapper is defined!");
			return 2;
		}

		// For args of length 5, params holds args[3] and args[4]; with exactly 3 args it is empty.
		Object[] params = new Object[args.length - 3];
		int paramIndex = 0;
		for (int index = 3; index < args.length; index++)
			params[paramIndex++] = args[index];
		byte[] response = null;
		try {
			response = wrapper.wrap(message, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A wrap error or a null result skips sending and leaves sendresult unset.
		if (response == null)
			return 2;

		try {
			client.write(response);
			System.out.println("发送应答：" + SystemUtil.bin2Hex(response));
			message.set("wrapper", "sendresult", "success");
		}
		catch(SocketException e){
			e.printStackTrace();
			throw e;
		}
		catch (Exception e) {
			message.set("wrapper", "sendresult", "failed");
			e.printStackTrace();
		}

		return 2;
	}
}
