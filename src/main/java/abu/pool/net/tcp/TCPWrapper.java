/*
 * Declares one operation that turns a message and optional extra arguments into bytes.
 */
package abu.pool.net.tcp;

import abu.pool.net.message.Message;

public interface TCPWrapper
{
	public byte[] wrap(Message message, Object... args) throws Exception;
}
