/*
 * Builds the outgoing frame as a headLen-byte header followed by the encoded response. Header
 * length and body format come from the message's MessageFormat, or DefaultMessageFormat.HEAD_LEN
 * and JSON when none is set. JSON responses are encoded from toString, TLV ones through toBin, and
 * any other format expects the response to already be a byte[]. With no response, only the
 * header-sized array is returned.
 */
package com.caldabex.base.comm.server.transgroup;

import abu.pool.net.message.Message;
import abu.systemutil.SystemUtil;
import abu.tlv.TLVStore;

import com.caldabex.base.comm.server.message.DefaultMessageFormat;
import com.caldabex.base.comm.server.message.MessageFormat;

import java.util.Calendar;
import java.util.Date;

/**
 * <b>功 能：</b>默认的消息格式的封装程序<br>
 */
public class DefaultTransWrapper implements TransWrapper {

	@Override
	public byte[] wrap(Message message) {
		MessageFormat mf=(MessageFormat)message.get("body", "messageFormat");
		int headLen=DefaultMessageFormat.HEAD_LEN;
		int bodyFormat=MessageFormat.BODY_FORMAT_JSON;
		if (mf!=null){
			headLen=mf.getHeadLen();
			bodyFormat=mf.getBodyFormat();
		}
		byte[] data=null;
		Object response = message.get("body", "response");
		Date now=Calendar.getInstance().getTime();
		int fid = ((Integer) (message.get("head", "fid"))).intValue();
		// The result code is only printed, shown as empty when null.
		String resultcode = (String) message.get("head", "resultcode");
		//用户应答
		if (response != null) {
			byte[] body=new byte[0];
			if (bodyFormat==MessageFormat.BODY_FORMAT_JSON){
				String s = response.toString();
				System.out.println(now+" 发送应答："+ "fid=" + fid +", code="+
						(resultcode==null?"":resultcode)+",response="+s );
				body = SystemUtil.string2Bin(s);
			}else if (bodyFormat==MessageFormat.BODY_FORMAT_TLV){
				TLVStore tlvStore=(TLVStore)response;
				System.out.println(now+" 发送应答："+ "fid=" + fid  +", code="+
						(resultcode==null?"":resultcode)+",response="+tlvStore);
				body = tlvStore.toBin();
			}else {
				body=(byte[]) response;
				System.out.println(now+" 发送应答："+ "fid=" + fid +", code="+ 
						(resultcode==null?"":resultcode)+",response="+ SystemUtil.bin2Hex(body, " "));
			}
			// The header bytes are left zero here; with headLen 20 and a 5-byte body, data is 25
			// bytes with the body at offsets 20 to 24.
			data = new byte[headLen+body.length];
			System.arraycopy(body, 0, data, headLen, body.length);
		} else {
			data = new byte[headLen];
		}

		return data;

	}

}
