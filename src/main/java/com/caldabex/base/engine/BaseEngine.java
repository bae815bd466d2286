/*
 * Exposes message-driven utility operations: the current date and week, QR code generation, and a
 * wait and scan handshake between them. Each operation reads its inputs from the message's "in"
 * section and writes results to "out". makeQRCode and makeQRURL register the new code in the
 * shared static qrcodeMap, and the caller gets its session id back. qrcodeWait blocks on that
 * entry until qrcodeScan finds it by its data, signals it and removes it. A wait therefore has to
 * follow a make, and it fails once the matching scan has removed the entry.
 */
package com.caldabex.base.engine;

import abu.configlib.ConfigLib;
import abu.pool.net.message.Message;
import abu.systemutil.SystemUtil;

import com.caldabex.base.qrcode.RQRCode;
import com.caldabex.base.qrcode.RQRCodeMap;

import java.util.Calendar;

/**
 * 工具CAT
 * @category 工具CAT
 * @name 常用基础引擎
 */
public class BaseEngine {
	/**
	 * 获取当前日期和时间
	 * @param message
	 */
	public synchronized static void getCurrent(Message message){
		// Synchronized on the class, so concurrent calls write their outputs one after another.
		message.set("out", "now", SystemUtil.getCurrentDate());
		message.set("out", "currentWeek", SystemUtil.getTimeField(Calendar.WEEK_OF_YEAR));
	}
	/**
	 * 制作二维码
	 * @param message
	 * @throws Exception
	 */
	public static void makeQRCode(Message message) throws Exception {
		String content = (String) message.get("in", "content");
		// Null or empty content is rejected before any directory lookup, encoding or map
		// registration happens.
		if(content == null || content.isEmpty()){
			throw new Exception("二维码内容为空");
		}
		
		// The save directory comes from the QRCODE/SAVE_DIR system item, and a missing item falls
		// back to the working directory.
		String qrcodeDir = ConfigLib.getInstance().getSystemItemValue("QRCODE", "SAVE_DIR");
		if(qrcodeDir ==null){
			qrcodeDir = ".";
		}
		RQRCode qrcode = new RQRCode(qrcodeDir,true);
		qrcode.encodeQRCode(content, true);
		// Registering the code lets qrcodeWait find it by the returned sessionId and qrcodeScan
		// find it by its data.
		qrcodeMap.put(qrcode);
		message.set("out", "sessionId", qrcode.getSessionId());
		message.set("out", "qrcodeFile", qrcode.getSavePath());
		// The reported timeout is the same 120 that qrcodeWait passes to await.
		message.set("out", "timeout", 120L);
	}
	
	/**
	 * 制作地址二维码
	 * @param message
	 * @throws Exception
	 */
	public static void makeQRURL(Message message) throws Exception {
		String url = (String) message.get("in", "url");
		if(url == null || url.isEmpty()){
			throw new Exception("二维码url为空");
		}
		
		String qrcodeDir = ConfigLib.getInstance().getSystemItemValue("QRCODE", "SAVE_DIR");
		if(qrcodeDir ==null){
			qrcodeDir = ".";
		}
		// Same flow as makeQRCode, but with false passed to both RQRCode and encodeQRCode, and no
		// timeout in the output.
		RQRCode qrcode = new RQRCode(qrcodeDir,false);
		qrcode.encodeQRCode(url, false);
		qrcodeMap.put(qrcode);
		message.set("out", "sessionId", qrcode.getSessionId());
		message.set("out", "qrcodeFile", qrcode.getSavePath());
	}
	
	/**
	 * 等待二维码扫描,超时值为120
	 * @param message
	 * @throws Exception
	 */
	public static void qrcodeWait(Message message) throws Exception{
		String sessionId = (String) message.get("in", "sessionId");
		// An unknown session id, or one whose code was already scanned and removed, yields null
		// and the exception below.
		RQRCode qrcode = qrcodeMap.get(sessionId);
		if(qrcode == null){
			throw new Exception("该二维码已经失效");
		}
		
		// A false result is turned into an exception, so "scaned" is only ever written as true.
		boolean scaned = qrcode.await(120L);
		if(!scaned){
			throw new Exception("请求超时");
		}
		message.set("out", "scaned", scaned);
	}
	
	/**
	 * 
	 * 扫描二维码
	 * @param message
	 * @throws Exception
	 */
	public static void qrcodeScan(Message message) throws Exception{
		String data = (String) message.get("in", "data");
		// Scans are matched by the encoded data rather than by session id.
		RQRCode qrcode = qrcodeMap.getByData(data);
		if(qrcode == null){
			throw new Exception("该二维码已经失效或不存在");
		}
		
		// A failure to signal is printed and ignored, so the entry is still removed and the
		// content still returned.
		try {
			qrcode.signal();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After removal, later waits or scans for this code fail with the not-found exceptions.
		qrcodeMap.remove(qrcode.getSessionId());
		message.set("out", "content", qrcode.getContent());
	}
	
	public static void main(String[] args) throws Exception {
		Message message = new Message();
		BaseEngine.makeQRCode(message);
		
		BaseEngine.qrcodeWait(message);
		BaseEngine.qrcodeScan(message);
		BaseEngine.getCurrent(message);
		System.out.println(message.get("out", "now"));
		System.out.println(message.get("out", "currentWeek"));
	}
	/**
	 * Static and shared by all operations and threads, so registered codes outlive the call that
	 * made them.
	 */
	public static final RQRCodeMap qrcodeMap = new RQRCodeMap();
}
