/*
 * Reuses the DES wrapper with the DESede algorithm, so keys[0] holds one triple-DES key and
 * encryption and decryption follow the inherited single-key path.
 */
package app.crypto;

public class DES3 extends DES {
	private static final int DEFAULT_KEY_BITS = 168; // 默认密钥长度

	public DES3() {
		super("DESede", "");
		this.keyBits = DEFAULT_KEY_BITS;
	}

	public DES3(String config) {
		super("DESede", config);
		this.keyBits = DEFAULT_KEY_BITS;
	}

	public DES3(int keyBits) {
		super("DESede", "");
		this.keyBits = keyBits;
	}

	public DES3(int keyBits, String config) {
		super("DESede", config);
		this.keyBits = keyBits;
	}

	public DES3(byte[] key) {
		super("DESede", "");
		// DESede keys are 24 bytes, as in main below; genKey instead relies on keyBits, 168 by
		// default.
		setKey(key);
	}

	public DES3(byte[] key, String config) {
		super("DESede", config);
		setKey(key);
	}

	public static void main(String[] args) throws Exception {
		DES3 des3 = new DES3(Crypto.RECOMMENDED_CONFIG);
		byte[] keyByte = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }; // 占位密钥
		des3.setKey(keyByte);
		byte[] plain = { '1', '2', '3', '4', '5', '6', (byte) 0xff, (byte) 0xff };
		byte[] encryptedData = des3.encrypt(plain);
		for (int i = 0; i < encryptedData.length; i++) {
			System.out.printf("%02X ", encryptedData[i]);
		}
	}
}
