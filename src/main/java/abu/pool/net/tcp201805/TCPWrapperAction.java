/*
 * Wraps a message with the configured TCPWrapper and writes the bytes to the connection, recording
 * the outcome in the message under wrapper/sendresult. It returns 2 in every case except a socket
 * failure, which is rethrown.
 */
package abu.pool.net.tcp201805;

import abu.pool.net.message.Message;
import abu.pool.service.Action;
import abu.pool.service.MagicAction;
import abu.systemutil.SystemUtil;

import java.net.SocketException;

/**
 * 实现MagicAction，用于将消息包装并发送出去
 */
public class TCPWrapperAction implements MagicAction
{
	protected TCPWrapper wrapper;

	/***
	 * args[0] : service
	 * args[1] : connection
	 * args[2] : message
	 * args[...] : wrapper 的参数
	 * 
	 * @return 2
	 */
	@Override
	public int execute(Action action, Object... args) throws Exception
	{
		TCPClientConnection connection = (TCPClientConnection) args[1];
		Message message = (Message) args[2];
		if (wrapper == null)
		{
			System.out.println("TCPWrapperAction : execute : No wrapper is defined!");
			return 2;
		}
		// Needs at least three args; everything after the message is passed on to the wrapper, so
		// five args give a two-element array.
		Object[] wrapParams = new Object[args.length - 3];
		int j = 0;
		for (int i = 3; i < args.length; i++)
		{
			wrapParams[j++] = args[i];
		}
		byte[] resopne = null;
		try
		{
			resopne = wrapper.wrap(message, wrapParams);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// A null result, including one from a failed wrap, sends nothing and leaves sendresult
		// unset.
		if (resopne == null)
			return 2;
		try
		{
			connection.write(resopne);
			
			System.out.println("发送应答：" + SystemUtil.bin2Hex(resopne));
			
			message.set("wrapper", "sendresult", "success");
		}
		catch (SocketException e)
		{
			// socket 运行出现异常，连接必然已经失效，须重连或断开
			e.printStackTrace();
			throw e;
		}
		catch (Exception e)
		{
			// 连接可能未断开
			message.set("wrapper", "sendresult", "failed");
			e.printStackTrace();
		}

		return 2;
	}
}
