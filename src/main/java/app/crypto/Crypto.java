/*
 * Base for cipher wrappers: the constructor builds one shared JCA Cipher from the algorithm name
 * plus an optional mode and padding suffix, and subclasses fill the keys array that their encrypt
 * and decrypt calls read. Keys are exported as Base64 text of their encoded form.
 */
package app.crypto;

import java.security.Key;

import javax.crypto.Cipher;

abstract public class Crypto extends AlgorithmBase {
	/**
	 * Appended to the algorithm name, so "DES" becomes "DES/ECB/NoPadding" and input length must
	 * be a whole number of cipher blocks.
	 */
	public static String RECOMMENDED_CONFIG = "/ECB/NoPadding";
	protected Cipher cipher; // 密码器
	protected Key[] keys; // 用于加密、解密的密钥
	protected int keyBits; // 密钥位长度

	public static String getKeyString(Key key) { // 获得字符串形式的密钥
		return Base64Util.encode(key.getEncoded());
	}

	public String[] getAllKeyString() { // 获得字符串形式的密钥
		if (keys == null) {
			return null;
		}
		// A null keys array returns null, and any slot whose key is null stays null in the result.
		String[] keyString = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] != null) {
				keyString[i] = Base64Util.encode(keys[i].getEncoded());
			}
		}
		return keyString;
	}

	public String getKeyString(int index) { // 获得字符串形式的密钥
		return Base64Util.encode(keys[index].getEncoded());
	}

	protected Crypto(String algorithm) {
		this.algorithm = algorithm;
		try {
			cipher = Cipher.getInstance(algorithm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected Crypto(String algorithm, String config) {
		this.algorithm = algorithm;
		try {
			cipher = Cipher.getInstance(algorithm + config);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract void genKey() throws Exception; // 生成密钥
}
