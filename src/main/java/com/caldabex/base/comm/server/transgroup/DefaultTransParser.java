/*
 * Reads the body length, message format and fid from the message, then turns the first len bytes
 * of data into a request chosen by the body format. JSON gives a decoded string and TLV gives a
 * parsed TLVStore, each stored under "body"/"request", while any other format is only printed as
 * hex. The raw bytes are then stored under "body"/"body", and the method returns 0.
 */
package com.caldabex.base.comm.server.transgroup;

import abu.pool.net.message.Message;
import abu.systemutil.SystemUtil;
import abu.tlv.TLVStore;

import com.caldabex.base.comm.server.message.MessageFormat;

import java.util.Calendar;
import java.util.Date;

/**
 * <b>功 能：</b>默认的消息格式的解析程序<br>
 */
public class DefaultTransParser implements TransParser {

	@Override
	public int parse(byte[] data, int dataLen, Message message) {
		// If the head has no body-length field, unboxing the null Integer throws
		// NullPointerException.
		int len = ((Integer) (message.get("head", MessageFormat.FIELDNAME_BODYLEN))).intValue();
		MessageFormat msgFormat=(MessageFormat)message.get("body", "messageFormat");
		Date now=Calendar.getInstance().getTime();
		int fid = ((Integer) (message.get("head", "fid"))).intValue();
		int bodyFormat=msgFormat.getBodyFormat();

		if (bodyFormat==MessageFormat.BODY_FORMAT_JSON){
			String request=SystemUtil.bin2String(data, 0, len);
			message.set("body", "request",  request);
			System.out.println(now+" 收到请求："+ "fid=" + fid + ", request=" + request);
		}else if (bodyFormat==MessageFormat.BODY_FORMAT_TLV){
			TLVStore  request=TLVStore.parseTLV(data, 0, len);
			message.set("body", "request", request );
			System.out.println(now+" 收到请求："+ "fid=" + fid + ", request=" + request);			
		}else{
			String request=SystemUtil.bin2Hex(data, 0, len);
			System.out.println(now+" 收到请求："+ "fid=" + fid + ", request=" + request);
		}
		message.set("body", "body", data);

		return 0;
	}

}
