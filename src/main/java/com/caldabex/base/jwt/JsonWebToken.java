/*
 * Builds and parses compact tokens of the form header.payload.mac, where each of the first two
 * parts is URL-safe Base64 of UTF-8 JSON. toString serializes the header and payload, then asks
 * the header for the MAC over the joined parts. getInstance splits a string, decodes both parts
 * into beans, and returns a token only when the header's MAC check passes.
 */
package com.caldabex.base.jwt;

import app.crypto.Base64Util;
import abu.json.JsonBean;
import abu.log.AbuLogger;
import abu.systemutil.SystemUtil;

import com.caldabex.base.util.RandooString;

/**
 * (Title:Json网络令牌) (Module:) (Catalog:JWT) (Alias:无) (Common:无)
 * 
 * @category JWT
 * @name Json网络令牌
 */
public class JsonWebToken {

	/** HS256算法id */
	public static final int ALG_HS256 = 1;
	private String signingInput;
	private Header header;
	private Payload payload;

	/**
	 * 根据数据载体生成JWT 令牌头采用默认的HS256
	 * 
	 * @param payload
	 */
	public JsonWebToken(Payload payload) {
		this(ALG_HS256, payload);
	}

	/**
	 * 根据数据载体生成JWT
	 * 
	 * @param payload
	 * @param algorithm
	 */
	public JsonWebToken(int algorithm, Payload payload) {
		this.header = new Header(algorithm);
		this.payload = payload;
	}

	/**
	 * 根据JWT对象实例
	 * @param header
	 * @param payload
	 */
	public JsonWebToken(Header header, Payload payload) {
		this.header = header;
		this.payload = payload;
	}
	
	/**
	 * 验证JWT合法性,并返回JWT实例
	 * @param token
	 * @return
	 */
	public static JsonWebToken getInstance(String token,Class<? extends Payload> payloadClass) {
		// split takes a regex, so the dot is escaped; a string like a.b yields 2 parts and is
		// rejected.
		String[] arr = token.split("\\.");
		if(arr.length != 3){
			AbuLogger.log.error(RandooString.format("令牌[%s]格式不对",token));
			return null;
		}
		
		String headStr = SystemUtil.bin2String(Base64Util.urlDecode(arr[0]),"UTF-8");
		String payloadStr = SystemUtil.bin2String(Base64Util.urlDecode(arr[1]),"UTF-8");
		
		Header header = (Header) JsonBean.toBean(headStr,Header.class);
		Payload payload = (Payload) JsonBean.toBean(payloadStr,payloadClass);
		
		// The MAC is recomputed over the received encoded text, so the check does not depend on
		// how the beans would re-serialize.
		if( !header.checkMac(arr[0]+"."+arr[1], arr[2]) ){
			AbuLogger.log.error("MAC校验失败");
			return null;
		}
		
		return new JsonWebToken(header, payload);
	}
	

	/**
	 * web令牌标准格式，域名分隔符使用圆点，格式为aaa.bbb.ccc
	 * 
	 * @return
	 */
	@Override
	public String toString() {
		String headStr = header.toJson();
		headStr = Base64Util.urlEncode(SystemUtil.string2Bin(headStr, "UTF-8"));
		String payloadStr = payload.toJson();
		payloadStr = Base64Util.urlEncode(SystemUtil.string2Bin(payloadStr, "UTF-8"));
		// signingInput is kept on the instance, and it is only set once toString has run.
		signingInput = headStr+"."+payloadStr;
		
		String macStr = header.getMac(signingInput);
		return signingInput+"."+macStr;
	}

	/**
	 * 获取头信息
	 * 
	 * @return
	 */
	public Header getHeader() {
		return this.header;
	}
	
	/**
	 * 获取负载
	 * @return
	 */
	public Payload getPayload(){
		return this.payload;
	}
	
	/**
	 * test
	 * @param args
	 */
	public static void main(String[] args){
		Payload payload = new Payload() {};
		payload.set("id", "123456789012");
		JsonWebToken jwt = new JsonWebToken(payload);
		System.out.println(jwt);
	}
	

}
