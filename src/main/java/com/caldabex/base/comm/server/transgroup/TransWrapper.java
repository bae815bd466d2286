/*
 * Contract for encoding a Message into the byte array to send back.
 */
package com.caldabex.base.comm.server.transgroup;

import abu.pool.net.message.Message;

public interface TransWrapper {
	public byte[] wrap(Message message);
}
