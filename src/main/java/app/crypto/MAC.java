/*
 * Computes a keyed hash with the JCA Mac named by the inherited algorithm field, and checks data
 * against an expected tag by recomputing it. The constants are standard JCA Hmac names.
 */
package app.crypto;

import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

abstract public class MAC extends AlgorithmBase {
	public final static String MD5 = "HmacMD5"; // MD5 算法
	public final static String SHA1 = "HmacSHA1"; // SHA-1算法
	public final static String SHA224 = "HmacSHA224"; // SHA-224算法
	public final static String SHA256 = "HmacSHA256"; // SHA-256算法
	public final static String SHA384 = "HmacSHA384"; // SHA-384算法
	public final static String SHA512 = "HmacSHA512"; // SHA-512算法

	private byte[] key; // 密钥

	public MAC(byte[] key) {
		this.key = key;
	}

	public byte[] encrypt(byte[] data) throws Exception { // MAC
		// 使用此 key初始化 MAC
		Mac mac = Mac.getInstance(algorithm);
		SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
		mac.init(keySpec);
		return mac.doFinal(data);
	}

	public boolean check(byte[] plaint, byte[] encode) throws Exception {
		// A fresh Mac is built on each encrypt, so check needs no reset; differing lengths compare
		// unequal.
		byte[] code = encrypt(plaint);
		return Arrays.equals(code, encode);
	}
}
