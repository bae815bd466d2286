/*
 * Checks an RSA key pair by copying its keys as strings into a second instance and encrypting and
 * decrypting in both directions. The signature is checked both by verify and by a standard
 * SHA256withRSA check. DES2 and DES3 round trips are checked with generated keys, and MD5 and SHA1
 * are checked against the known digests of "abc".
 */
package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;

import org.junit.Test;

import abu.systemutil.SystemUtil;

public class CryptoTest {

	@Test
	public void rsaKeyPairRoundTripAndSignature() throws Exception {
		// 300 bytes is longer than one 256-byte block of a 2048-bit RSA key, so the data must be
		// handled in more than one block.
		byte[] plain = new byte[300];
		for (int i = 0; i < plain.length; i++)
			plain[i] = (byte) i;
		RSA rsa = new RSA();
		rsa.genKey();
		RSA other = new RSA();
		// Key string 0 is set as the public key and key string 1 as the private key.
		other.setPUK(rsa.getKeyString(0));
		other.setPIK(rsa.getKeyString(1));
		assertArrayEquals(plain, other.decryptByPIK(rsa.encryptByPUK(plain)));
		assertArrayEquals(plain, rsa.decryptByPUK(other.encryptByPIK(plain)));
		assertTrue(other.verify(plain, rsa.sign(plain)));
		assertEquals(2048, ((RSAKey) rsa.keys[0]).getModulus().bitLength());
		Signature sha256 = Signature.getInstance("SHA256withRSA");
		sha256.initVerify((PublicKey) rsa.keys[0]);
		sha256.update(plain);
		// sign returns Base64, so it is decoded before the standard check.
		assertTrue(sha256.verify(Base64Util.decode(rsa.sign(plain))));
	}

	@Test
	public void des2WithGeneratedKeysPadsOnce() throws Exception {
		DES2 des2 = new DES2();
		des2.genKey();
		byte[] plain = "odd length text".getBytes("UTF-8");
		byte[] encrypted = des2.encrypt(plain);
		// 15 bytes are padded to 16, two 8-byte blocks, with no extra padding block.
		assertEquals(16, encrypted.length);
		assertArrayEquals(plain, des2.decrypt(encrypted));
	}

	@Test
	public void des3WithGeneratedKey() throws Exception {
		DES3 des3 = new DES3();
		des3.genKey();
		byte[] plain = "odd length text".getBytes("UTF-8");
		byte[] encrypted = des3.encrypt(plain);
		// The key is exported as Base64 and decoded into a new DES3, which must decrypt the
		// result.
		assertArrayEquals(plain, new DES3(Base64Util.decode(des3.getKeyString(0))).decrypt(encrypted));
		DES3 configured = new DES3(Crypto.RECOMMENDED_CONFIG);
		configured.genKey();
		// 8 bytes fill exactly one block.
		assertArrayEquals("8 bytes!".getBytes("UTF-8"), configured.decrypt(configured.encrypt("8 bytes!".getBytes("UTF-8"))));
	}

	@Test
	public void digests() throws Exception {
		// These are the standard digests of "abc".
		assertEquals("900150983CD24FB0D6963F7D28E17F72", SystemUtil.bin2Hex(new MD5().digest("abc".getBytes())));
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", SystemUtil.bin2Hex(new SHA1().digest("abc".getBytes())));
	}
}
