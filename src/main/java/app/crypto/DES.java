/*
 * Wraps a single-key symmetric cipher. keys[0] is filled either by genKey, which uses a
 * KeyGenerator sized by keyBits, or by setKey from raw bytes. The inherited cipher is
 * re-initialised with that key on every encrypt or decrypt call. The whole-array overloads
 * delegate to the offset/length ones, so subclasses that override only the ranged versions change
 * both. The protected constructor lets subclasses swap the algorithm name, as DES3 does with
 * DESede.
 */
package app.crypto;

import abu.systemutil.SystemUtil;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class DES extends Crypto {
	private static final int DEFAULT_KEY_BITS = 64; // 默认密钥长度

	/**
	 * Leaves keyBits untouched, so a subclass using this constructor sets it itself before any
	 * genKey call.
	 */
	protected DES(String algorithm, String config) {
		super(algorithm, config);
	}

	public DES() {
		super("DES");
		this.keyBits = DEFAULT_KEY_BITS;
	}

	public DES(String config) { // 默认密钥长度
		super("DES", config);
		this.keyBits = DEFAULT_KEY_BITS;
	}

	public DES(int keyBits) {
		super("DES");
		this.keyBits = keyBits;
	}

	public DES(int keyBits, String config) {
		super("DES", config);
		this.keyBits = keyBits;
	}

	public DES(byte[] key) {
		super("DES");
		setKey(key);
	}

	public DES(byte[] key, String config) {
		super("DES", config);
		setKey(key);
	}

	@Override
	public void genKey() throws Exception {
		// 创建一个密钥生成器，指定KEY生成器的算法
		KeyGenerator keyGen = KeyGenerator.getInstance(algorithm);
		// 初始化密钥生成器，通常实现的是同一个加密方法，但不同的设备更适合不同长度的密匙
		keyGen.init(keyBits);
		keys = new Key[1];
		keys[0] = keyGen.generateKey(); // 生成一个密钥
	}

	// 设置byte[]类型密钥
	public void setKey(byte[] keyByte) {
		// A null array is ignored, so any key already held stays in place.
		if (keyByte != null) {
			keys = new Key[1];
			// 使用 byte[] 类型的密钥，指定密钥算法，生成 Key
			keys[0] = new SecretKeySpec(keyByte, algorithm);
		}
	}

	// 使用密钥进行加密
	public byte[] encrypt(byte[] data) throws Exception {
		if (data == null) {
			return null;
		}
		return encrypt(data, 0, data.length);
	}

	// 使用密钥进行加密
	public byte[] encrypt(byte[] data, int offset, int len) throws Exception {
		if (data == null) {
			return null;
		}
		// Initialising here on each call resets the shared cipher's mode, so encrypt and decrypt
		// can alternate on one instance.
		cipher.init(Cipher.ENCRYPT_MODE, keys[0]); // 指定密码器的模式和密钥
		return cipher.doFinal(data, offset, len);
	}

	// 使用密钥进行解密
	public byte[] decrypt(byte[] encryptedData) throws Exception {
		if (encryptedData == null) {
			return null;
		}
		return decrypt(encryptedData, 0, encryptedData.length);
	}

	// 使用密钥进行解密
	public byte[] decrypt(byte[] encryptedData, int offset, int len) throws Exception {
		if (encryptedData == null) {
			return null;
		}
		cipher.init(Cipher.DECRYPT_MODE, keys[0]); // 指定密码器的模式和密钥
		return cipher.doFinal(encryptedData, offset, len);
	}

	public static void main(String[] args) throws Exception {
		DES des = new DES(RECOMMENDED_CONFIG);
		byte[] keyByte = { 0, 0, 0, 0, 0, 0, 0, 0 }; // 占位密钥
		des.setKey(keyByte);
		// 24 bytes, three 8-byte DES blocks, decrypted with the placeholder key and printed as
		// hex.
		byte[] cipher = { 46, 55, 100, 101, 31, 58, 110, 77, 46, 55, 100, 101, 31, 58, 110, 77, 46, 55, 100, 101, 31,
				58, 110, 77 };
		byte[] plain = des.decrypt(cipher, 0, 24);
		System.out.println(SystemUtil.bin2Hex(plain));
	}
}
