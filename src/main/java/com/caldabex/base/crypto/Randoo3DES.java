/*
 * Triple-DES cipher whose key is generated once when the class loads and handed to the DES3
 * constructor of every instance. Decryption failures surface unchecked.
 */
package com.caldabex.base.crypto;

import app.crypto.DES3;

import javax.crypto.KeyGenerator;

/**
 * 3DES(DESede/ECB/PKCS5Padding)。
 * 厂商内置密钥不在本代码中：密钥在每个进程中生成一次，由所有实例共用，
 * 因此本进程加密的数据本进程可以解密，其他地方加密的数据无法解密。
 */
public class Randoo3DES extends DES3 {
	public Randoo3DES() {
		super(PROCESS_KEY);
	}

	/**
	 * 解密失败时抛出运行时异常
	 */
	@Override
	public byte[] decrypt(byte[] encryptedData) {
		try {
			return super.decrypt(encryptedData);
		} catch (Exception e) {
			// The checked failure is wrapped with its cause kept, for example a padding error on
			// data encrypted under another key.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Set during class loading, so a failure in generateKey surfaces as an initializer error the
	 * first time the class is used.
	 */
	private static final byte[] PROCESS_KEY = generateKey();

	private static byte[] generateKey() {
		try {
			KeyGenerator keyGen = KeyGenerator.getInstance("DESede");
			// 168 bits is full three-key DESede; the encoded key is 24 bytes, parity bits
			// included.
			keyGen.init(168);
			return keyGen.generateKey().getEncoded();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
