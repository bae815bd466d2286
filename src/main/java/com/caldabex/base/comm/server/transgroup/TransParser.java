/*
 * Contract for decoding received bytes into entries of a Message, returning an int result.
 */
package com.caldabex.base.comm.server.transgroup;

import abu.pool.net.message.Message;

public interface TransParser {
	public int parse(byte[] data, int dataLen, Message message);
}
