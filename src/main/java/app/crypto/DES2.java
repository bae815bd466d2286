/*
 * Implements two-key encrypt-decrypt-encrypt DES. Encryption runs the configured cipher with
 * keys[0], then a raw ECB no-padding cipher decrypts with keys[1] and re-encrypts with keys[0].
 * Decryption applies the inverse steps in reverse order. The raw cipher is created once and
 * cached, and each step re-initialises it, so only the outer padded step can change the data
 * length. The whole-array encrypt and decrypt inherited from DES route into these overrides.
 */
package app.crypto;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class DES2 extends DES {
	private static final int DEFAULT_KEY_BITS = 128; // 默认密钥长度
	private Cipher rawCipher; // 中间两步所用的无填充密码器，只在首尾做一次填充

	public DES2() {
		// The implicit super() first runs DES(), which sets the algorithm to DES and keyBits to
		// 64; this line then raises keyBits.
		this.keyBits = DEFAULT_KEY_BITS;
	}

	public DES2(int keyBits) {
		super(keyBits);
	}

	public DES2(byte[] key) {
		super(key);
	}

	public DES2(String config) {
		super(config);
	}

	public DES2(byte[] key, String config) {
		super(key, config);
	}

	// 生成两个DES密钥
	@Override
	public void genKey() throws Exception {
		KeyGenerator keyGen = KeyGenerator.getInstance(algorithm);
		keys = new Key[] { keyGen.generateKey(), keyGen.generateKey() };
	}

	private Cipher rawCipher() throws Exception {
		if (rawCipher == null) {
			rawCipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
		}
		return rawCipher;
	}

	// 设置byte[]类型密钥，前8字节和后8字节分别作为两个密钥
	@Override
	public void setKey(byte[] keyByte) {
		if (keyByte != null) {
			keys = new Key[2];
			// 使用 byte[] 类型的密钥，指定密钥算法，生成 Key
			keys[0] = new SecretKeySpec(keyByte, 0, 8, algorithm);
			keys[1] = new SecretKeySpec(keyByte, 8, 8, algorithm);
		}
	}

	// 使用密钥进行加密
	@Override
	public byte[] encrypt(byte[] data, int offset, int len) throws Exception {
		if (data == null) {
			return null;
		}
		cipher.init(Cipher.ENCRYPT_MODE, keys[0]); // 指定密码器的模式和密钥
		byte[] tmp = cipher.doFinal(data, offset, len);
		Cipher raw = rawCipher();
		raw.init(Cipher.DECRYPT_MODE, keys[1]); // 指定密码器的模式和密钥
		// The raw steps here and in decrypt accept only whole 8-byte blocks, so the padded step's
		// output, or the len passed to decrypt, must be block-aligned or doFinal throws
		// IllegalBlockSizeException.
		tmp = raw.doFinal(tmp);
		raw.init(Cipher.ENCRYPT_MODE, keys[0]); // 指定密码器的模式和密钥
		tmp = raw.doFinal(tmp);
		return tmp;
	}

	// 使用密钥进行解密
	@Override
	public byte[] decrypt(byte[] encryptedData, int offset, int len) throws Exception {
		if (encryptedData == null) {
			return null;
		}
		Cipher raw = rawCipher();
		raw.init(Cipher.DECRYPT_MODE, keys[0]); // 指定密码器的模式和密钥
		byte[] tmp = raw.doFinal(encryptedData, offset, len);
		raw.init(Cipher.ENCRYPT_MODE, keys[1]); // 指定密码器的模式和密钥
		tmp = raw.doFinal(tmp);
		cipher.init(Cipher.DECRYPT_MODE, keys[0]); // 指定密码器的模式和密钥
		tmp = cipher.doFinal(tmp);
		return tmp;
	}

	public static void main(String[] args) throws Exception {
		DES2 des2 = new DES2();
		byte[] keyByte = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }; // 占位密钥
		des2.setKey(keyByte);
		byte[] plain = { 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38 };
		byte[] encryptedData = des2.encrypt(plain);
		for (int i = 0; i < encryptedData.length; i++) {
			System.out.printf("%02X ", encryptedData[i]);
		}
		System.out.println();
		byte[] newPlain = des2.decrypt(encryptedData, 0, 8);
		for (int i = 0; i < newPlain.length; i++) {
			System.out.printf("%02X ", newPlain[i]);
		}
	}
}
