/*
 * Sends one data-exchange request to the next-hop server and turns any result code other than
 * success into an exception.
 */
package com.caldabex.base.dataexchange.client;

import abu.pool.net.message.Message;

import com.caldabex.base.comm.client.RandooClient;
import com.caldabex.base.comm.client.message.MessageFormat;
import com.caldabex.base.dataexchange.DXMessageDef;
import com.caldabex.base.dataexchange.entity.DXServer;

/**
 * 通知下一跳进行数据交换
 */
public class DXNotice {
	public DXNotice(DXServer next) {
		this.next = next;
	}

	/**
	 * 向下一跳发送数据交换请求，应答码不为0000时抛出异常
	 */
	public void dxChgNotice() throws Exception {
		// A new client is built for each notice, with the host and port read from the next-hop
		// DXServer on every call.
		RandooClient client = new RandooClient(next.getHost(), next.getPort());
		Message message = client.dialogue(DXMessageDef.FID_DATA_EXCHANGE, (short) 0);
		String resultCode = (String) message.get("head", "resultcode");
		// equals is called on the constant, so a null result code fails the check and throws the
		// exception instead of a NullPointerException.
		if (!MessageFormat.CODE_SUCCESS.equals(resultCode)) {
			throw new Exception("DX notice to [" + next.getHost() + ":" + next.getPort() + "] failed, code=" + resultCode);
		}
	}

	private DXServer next;
}
