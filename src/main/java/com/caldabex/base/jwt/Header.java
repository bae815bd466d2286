/*
 * Holds a token header's type and algorithm id, and computes or checks the URL-safe Base64 MAC of
 * a token's signing input. Setting the algorithm, through the int constructor or setAlg, builds
 * the MAC object that getMac and checkMac then use.
 */
package com.caldabex.base.jwt;

import app.crypto.Base64Util;
import app.crypto.MAC;
import abu.json.JsonBean;
import abu.systemutil.SystemUtil;

import com.caldabex.base.crypto.RandooMacSh256;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * JWT头
 * @category JWT
 * @name JWT头
 */
public class Header extends JsonBean{
	public Header(){
	
	}
	
	/**
	 * 
	 * @param algorithm
	 */
	public Header(int algorithm){
		this.algorithm = algorithm;
		initMac(algorithm);
	}
	
	/**
	 * 获取类型
	 * @return
	 */
	public String getType() {
		return type;
	}

	/**
	 * 设置类型
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 获取算法id
	 * @return
	 */
	public Integer getAlg() {
		return algorithm;
	}

	/**
	 * 设置算法id
	 * @param alg
	 */
	public void setAlg(Integer alg) {
		this.algorithm = alg;
		// Until setAlg or the int constructor runs, mac stays null.
		initMac(alg);
	}
	
	/**
	 * 验证mac
	 * @param dataPart
	 * @param requestMac
	 * @return
	 */
	public boolean checkMac(String dataPart,String requestMac){
		if(dataPart==null || requestMac==null){
			return false;
		}
		
		String macStr = getMac(dataPart);
		// An empty result means getMac caught a failure, such as a null mac, so the token is
		// rejected.
		if(macStr == null || macStr.isEmpty()){
			return false;
		}
		Charset utf8 = Charset.forName("UTF-8");
		// MessageDigest.isEqual compares the encoded byte arrays instead of String.equals.
		return MessageDigest.isEqual(requestMac.getBytes(utf8), macStr.getBytes(utf8));
	}
	
	/**
	 * 获取mac
	 * @param dataPart
	 * @return
	 */
	public String getMac(String dataPart){
		String macStr = "";
		byte[] data = SystemUtil.string2Bin(dataPart);
		try {
			macStr = Base64Util.urlEncode(mac.encrypt(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return macStr;
	}

	private void initMac(int algorithm){
		switch(algorithm){
		// Every id, including ALG_HS256, falls to the default branch and gets the same MAC.
		default:
			mac = new RandooMacSh256();
		}
	}
	
	private String type="JWT";
	private Integer algorithm;
	private MAC mac;
}
