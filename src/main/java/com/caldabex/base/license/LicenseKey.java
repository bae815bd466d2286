/*
 * Reads an encrypted license key from the "LICENSEKEY" configuration file and returns it
 * decrypted. getLicenseKey base64-decodes the "key" property, decrypts it with Randoo3DES and
 * builds a string with the platform default charset.
 */
package com.caldabex.base.license;

import app.crypto.Base64Util;
import abu.systemutil.ConfigFile;

import com.caldabex.base.crypto.Randoo3DES;

/**
 * license工具类
 * @category 发布
 * @name license工具
 */
public class LicenseKey {
	public LicenseKey(){
		this("LICENSEKEY");
	}

	public LicenseKey(String key){
		config = new ConfigFile("LICENSEKEY");
	}
	
	public String getLicenseKey() throws Exception{
		String encryptlicenseKey = config.getProperty("key");
		// A missing property ends in an exception rather than a null result.
		if(encryptlicenseKey==null){
			throw new Exception("LICENSEKEY could not be found!");
		}
		byte[] keyData = Base64Util.decode(encryptlicenseKey);
		
		Randoo3DES des = new Randoo3DES();
		byte[] licenseKeyData = des.decrypt(keyData);
		
		String licenseKey = new String(licenseKeyData);
		return licenseKey;
	}
	
	private ConfigFile config = new ConfigFile("LICENSEKEY");
}
