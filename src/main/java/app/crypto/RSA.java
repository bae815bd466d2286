/*
 * Holds an RSA key pair in keys, public at index 0 and private at index 1, filled by genKey or by
 * decoding Base64 X.509 and PKCS#8 strings in setPUK and setPIK. Signing uses the private key and
 * verifying uses the public key, both with signatureAlgorithm, which is SHA256withRSA unless
 * changed. Signatures travel as Base64 text. The four encrypt/decrypt methods share the inherited
 * cipher and re-initialise it on each call. They split data into 117-byte pieces for encryption
 * and modulus-length pieces for decryption, so ciphertext from either encrypt method is a chain of
 * modulus-sized blocks.
 */
package app.crypto;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSA extends Crypto {
	private static final int DEFAULT_KEY_BITS = 2048; // 默认密钥长度
	/**
	 * Plaintext is cut into pieces of at most this many bytes, each encrypted by its own doFinal
	 * call.
	 */
	private static final int MAX_ENCRYPT_BLOCK = 117;
	private String signatureAlgorithm; // 数字签名算法

	public RSA() {
		this(DEFAULT_KEY_BITS);
	}

	public RSA(int keyBits) {
		super("RSA");
		this.algorithm = "RSA";
		this.signatureAlgorithm = "SHA256withRSA";
		this.keyBits = keyBits;
		// Two slots, public then private, so setPUK and setPIK can each fill one without touching
		// the other.
		this.keys = new Key[2];
	}

	public void setPUK(String key) throws Exception { // 公钥
		// 获取公钥
		KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
		// Expects Base64 of an X.509 SubjectPublicKeyInfo encoding, the form getEncoded returns
		// for RSA public keys.
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64Util.decode(key));
		keys[0] = keyFactory.generatePublic(keySpec); // 生成公钥
	}

	public void setPIK(String key) throws Exception { // 私钥
		// 获取私钥
		KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
		PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64Util.decode(key));
		keys[1] = keyFactory.generatePrivate(priPKCS8); // 生成私钥
	}

	@Override
	public void genKey() throws Exception {
		KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(algorithm);
		keyPairGen.initialize(keyBits);
		KeyPair keyPair = keyPairGen.generateKeyPair(); // 生成 KeyPair

		keys[0] = keyPair.getPublic();
		keys[1] = keyPair.getPrivate();
	}

	// 使用私钥生成数字签名
	public String sign(byte[] data) throws Exception {
		Signature signature = Signature.getInstance(signatureAlgorithm);
		signature.initSign((PrivateKey) keys[1]);
		signature.update(data);
		return Base64Util.encode(signature.sign());

	}

	// 使用公钥验证数字签名
	public boolean verify(byte[] data, String sign) throws Exception {
		Signature signature = Signature.getInstance(signatureAlgorithm);
		signature.initVerify((PublicKey) keys[0]);
		signature.update(data);
		return signature.verify(Base64Util.decode(sign));
	}

	// 使用公钥进行加密
	public byte[] encryptByPUK(byte[] data) throws Exception {
		if (data == null) {
			return null;
		}
		// 初始化cipher，指定运行模式
		cipher.init(Cipher.ENCRYPT_MODE, keys[0]);
		int inputLen = data.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 分段加密
		int offSet = 0;
		byte[] cache;
		int i = 0;
		// Worked example: 300 bytes give pieces of 117, 117 and 66 at offsets 0, 117 and 234;
		// offSet then reaches 351 and the loop stops. With a 2048-bit key each piece encrypts to
		// 256 bytes, 768 in all. Empty input skips the loop and returns an empty array.
		while (inputLen - offSet > 0) {
			if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
				cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
			} else {
				cache = cipher.doFinal(data, offSet, inputLen - offSet);
			}
			out.write(cache, 0, cache.length);
			i++;
			offSet = i * MAX_ENCRYPT_BLOCK;
		}
		byte[] encryptedData = out.toByteArray();
		out.close();
		return encryptedData;
	}

	// 使用公钥进行解密
	public byte[] decryptByPUK(byte[] encryptedData) throws Exception {
		if (encryptedData == null) {
			return null;
		}
		// 初始化cipher，指定运行模式
		cipher.init(Cipher.DECRYPT_MODE, keys[0]);
		// Each encrypted piece is one modulus length, so the ciphertext is cut on those boundaries
		// to undo encryptByPIK piece by piece.
		int maxDecryptBlock = decryptBlockSize(keys[0]);
		int inputLen = encryptedData.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 分段解密
		int offSet = 0;
		byte[] cache;
		int i = 0;
		while (inputLen - offSet > 0) {
			if (inputLen - offSet > maxDecryptBlock) {
				cache = cipher.doFinal(encryptedData, offSet, maxDecryptBlock);
			} else {
				cache = cipher.doFinal(encryptedData, offSet, inputLen - offSet);
			}
			out.write(cache, 0, cache.length);
			i++;
			offSet = i * maxDecryptBlock;
		}
		byte[] decryptedData = out.toByteArray();
		out.close();
		return decryptedData;
	}

	// 密文分段长度：与密钥模长相同的字节数
	private static int decryptBlockSize(Key key) {
		// Rounds the modulus bit length up to whole bytes: 2048 bits gives 256, and 2047 bits also
		// gives 256.
		return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
	}

	// 使用私钥进行加密
	public byte[] encryptByPIK(byte[] data) throws Exception {
		// Encrypting with the private key pairs with decryptByPUK, which splits the result by the
		// public key's modulus length.
		if (data == null) {
			return null;
		}
		// 初始化cipher，指定运行模式
		cipher.init(Cipher.ENCRYPT_MODE, keys[1]);
		int inputLen = data.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 分段加密
		int offSet = 0;
		byte[] cache;
		int i = 0;
		while (inputLen - offSet > 0) {
			if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
				cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
			} else {
				cache = cipher.doFinal(data, offSet, inputLen - offSet);
			}
			out.write(cache, 0, cache.length);
			i++;
			offSet = i * MAX_ENCRYPT_BLOCK;
		}
		byte[] encryptedData = out.toByteArray();
		out.close();
		return encryptedData;
	}

	// 使用私钥进行解密
	public byte[] decryptByPIK(byte[] encryptedData) throws Exception {
		if (encryptedData == null) {
			return null;
		}
		// 初始化cipher，指定运行模式
		cipher.init(Cipher.DECRYPT_MODE, keys[1]);
		// Blocks are sized from the private key's modulus, matching the 256-byte pieces
		// encryptByPUK makes under a 2048-bit key.
		int maxDecryptBlock = decryptBlockSize(keys[1]);
		int inputLen = encryptedData.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 分段解密
		int offSet = 0;
		byte[] cache;
		int i = 0;
		while (inputLen - offSet > 0) {
			if (inputLen - offSet > maxDecryptBlock) {
				cache = cipher.doFinal(encryptedData, offSet, maxDecryptBlock);
			} else {
				cache = cipher.doFinal(encryptedData, offSet, inputLen - offSet);
			}
			out.write(cache, 0, cache.length);
			i++;
			offSet = i * maxDecryptBlock;
		}
		byte[] decryptedData = out.toByteArray();
		out.close();
		return decryptedData;
	}

	/**
	 * @param signatureAlgorithm
	 *            the signatureAlgorithm to set
	 */
	public void setSignatureAlgorithm(String signatureAlgorithm) {
		// Takes effect on the next sign or verify, since both look the name up on each call.
		this.signatureAlgorithm = signatureAlgorithm;
	}

	/**
	 * @return the signatureAlgorithm
	 */
	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public static void main(String[] args) throws Exception {
		RSA rsa = new RSA();
		// 产生密钥
		rsa.genKey();
		// 加密/解密
		{
			System.out.println("公钥加密——私钥解密");
			System.out.println("公钥：" + rsa.getKeyString(0));
			System.out.println("私钥：" + rsa.getKeyString(1));
			byte[] filecontent = Base64Util.fileToByte("D:\\TEST.txt");
			byte[] encodedData = rsa.encryptByPUK(filecontent);
			Base64Util.byteToFile(encodedData, "D:\\TEST.stl");
			RSA rsa2 = new RSA();
			System.out.println("[" + rsa.getKeyString(0) + "]");
			// The key strings printed above are fed back through setPUK and setPIK, so they must
			// be in the Base64 forms those methods decode.
			rsa2.setPUK(rsa.getKeyString(0));
			rsa2.setPIK(rsa.getKeyString(1));
			filecontent = Base64Util.fileToByte("D:\\TEST.stl");
			byte[] decodedData = rsa2.decryptByPIK(filecontent);
			System.out.println("------------");
			System.out.println(new String(decodedData));
		}
	}
}
