/*
 * Singleton holding licensed settings that are decrypted from a file. initialize reads the file
 * path from DEV/SETTING_PATH, hands the key from LicenseKey to setPIK, decrypts the content with
 * decryptByPIK and loads each name=value line into the map. It then requires an SN entry equal to
 * makeSN, which Randoo3DES-encrypts this machine's MAC address and base64-encodes it. A file
 * therefore loads only where that MAC address gives the same SN. The lookup methods read the map,
 * which stays empty until initialize has parsed a file, and its entries are already present when
 * the SN check fails.
 */
package com.caldabex.base.license;

import abu.configlib.ConfigLib;
import app.crypto.Base64Util;
import app.crypto.DES3;
import app.crypto.RSA;
import abu.systemutil.SystemInformation;
import abu.systemutil.SystemUtil;

import com.caldabex.base.crypto.Randoo3DES;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 功能配置类
 * @category 发布
 * @name 变量配置工具
 */
public class Setting {
	
	private Setting(){
		
	}
	
	/**
	 * 获取设置单件
	 * @return
	 */
	public static Setting getSetting(){
		return instance;
	}
	
	/**
	 * 读取并初始化setting
	 * @throws Exception
	 */
	public void initialize() throws Exception{
		LicenseKey licenseKey = new LicenseKey();
		
		String settingPath = ConfigLib.getInstance().getSystemItemValue("DEV", "SETTING_PATH");

		if(settingPath == null){
			throw new Exception("Setting path is not configured!");
		}
		
		RSA rsa = new RSA();
		byte[] decodedData = null;
		
		rsa.setPIK(licenseKey.getLicenseKey());
		byte[] filecontent = Base64Util.fileToByte(settingPath);
		decodedData = rsa.decryptByPIK(filecontent);
		String decodedStr = new String(decodedData);
		
		for(String entry:decodedStr.split("\n")){
			// Each line splits on every "=", so "url=a=b" gives three segments and stores only "a"
			// under "url". Lines without "=" are skipped.
			String[] seg = entry.split("=");
			if(seg != null && seg.length>=2){
				// Trimming also drops the carriage return from CRLF lines, and a repeated key
				// overwrites the earlier value.
				items.put(seg[0].trim(), seg[1].trim());
			}
		}
		
		String SN = items.get("SN");
		if(SN == null){
			throw new Exception("No SN is configured in setting file");
		}
		
		// Comparing with makeSN ties the file to the MAC address of the machine running it.
		if(!SN.equals(makeSN())){
			throw new Exception("SN is invalid, please contact vendor!");
		}
	}
	
	/**
	 * 转字符串
	 */
	@Override
	public String toString() {
		String content = "";
		for(String s:items.keySet()){
			content += s+"="+items.get(s)+"\n";
		}
		return content;
	}
	
	/**
	 * 根据名称获取配置信息
	 * @param name
	 * @return
	 */
	public String get(String name){
		return items.get(name);
	}
	
	/**
	 * 获取所有配置值
	 * @return
	 */
	public List<String> getAllValues(){
		// A null part name selects every value, in HashMap iteration order.
		return getValuesByPartName(null);
	}
	
	/**
	 * 根据部分key获取
	 * @param partName key值部分字符
	 * @return
	 */
	public List<String> getValuesByPartName(String partName) {
		boolean all = false;
		if(partName == null || partName.isEmpty()){
			all= true;
		}
		
		List<String> values = new ArrayList<String>();
		for(String name:items.keySet()){
			// A prefix match: "LIM" selects "LIMIT_A" and "LIMIT_B" but not "A_LIM".
			if(all || name.startsWith(partName)){
				values.add(items.get(name));
			}
		}
		return values;
	}
	
	/**
	 * 检查key对应的值是否等于给定值
	 * @param n
	 * @param v
	 * @return
	 */
	public boolean checkValue(String n,String v){
		String value = items.get(n);
		if(value != null && value.equals(v)){
			return true;
		}
		return false;
	}
	
	/**
	 * 判断是否失效
	 * @return
	 */
	public boolean isExPired(String name){
		String expiredDate = items.get(name);
		// A missing item means no expiry.
		if(expiredDate==null){
			return false;
		}
		
		// The parsed time is cached in expiryMillis, with zero meaning not yet parsed, and every
		// later call reuses it.
		if(expiryMillis == 0){
			expiryMillis = SystemUtil.getSpecifiedTimeInMillis(expiredDate);
		}
		
		Calendar now = Calendar.getInstance();
		// Expired only once the current time is strictly after the stored moment.
		if( now.getTimeInMillis() > expiryMillis){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 制作SN码
	 * @return
	 */
	public String makeSN() throws Exception{
		String mac = SystemInformation.getMacAddress();
		DES3 des3 = new Randoo3DES();
		// The MAC address string is turned into bytes with the platform default charset before
		// encryption.
		byte[] encryptedData = des3.encrypt(mac.getBytes());
		return Base64Util.encode(encryptedData);
	}
	
	/**
	 * 解码SN码
	 * @return
	 */
	public String decodeSN() throws Exception{
		String SN = items.get("SN");
		if(SN ==null){
			throw new Exception("Item SN not found in setting map");
		}
		
		byte[] sn = Base64Util.decode(SN);
		DES3 des3 = new Randoo3DES();
		byte[] decryptedData = des3.decrypt(sn);
		return new String(decryptedData);
	}
		
	/**
	 * Created eagerly when the class loads, so getSetting never returns null.
	 */
	private static Setting instance = new Setting(); 
	private HashMap<String,String> items = new HashMap<String,String>();
	
	private long expiryMillis;
	
	public static void main(String[]args) throws Exception{
		
		System.out.println( getSetting().makeSN() );
	}
}
