/*
 * HMAC with a key generated once when the class loads and shared by every instance.
 */
package com.caldabex.base.crypto;

import app.crypto.MAC;

import javax.crypto.KeyGenerator;

/**
 * HmacSHA256。
 * 厂商内置密钥不在本代码中：密钥在每个进程中生成一次，由所有实例共用。
 */
public class RandooMacSh256 extends MAC {
	public RandooMacSh256() {
		super(PROCESS_KEY);
		// Assigned after the superclass constructor has run, so this value overrides anything that
		// constructor set.
		this.algorithm = MAC.SHA256;
	}

	private static final byte[] PROCESS_KEY = generateKey();

	private static byte[] generateKey() {
		try {
			// init is never called, so the generator's default key size applies.
			return KeyGenerator.getInstance(MAC.SHA256).generateKey().getEncoded();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
