/*
 * Round-trips data through RSA and 3DES and checks two digests.
 */
package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import abu.systemutil.SystemUtil;

public class CryptoTest {

	@Test
	public void rsaKeyPairRoundTripAndSignature() throws Exception {
		byte[] plain = new byte[300];
		for (int i = 0; i < plain.length; i++)
			plain[i] = (byte) i;
		RSA rsa = new RSA();
		rsa.genKey();
		RSA other = new RSA();
		// Key strings 0 and 1 carry the public and private keys. With them, the second instance
		// decrypts what the first encrypts, in either direction, and verifies its signature.
		other.setPUK(rsa.getKeyString(0));
		other.setPIK(rsa.getKeyString(1));
		assertArrayEquals(plain, other.decryptByPIK(rsa.encryptByPUK(plain)));
		assertArrayEquals(plain, rsa.decryptByPUK(other.encryptByPIK(plain)));
		assertTrue(other.verify(plain, rsa.sign(plain)));
	}

	@Test
	public void des3WithGeneratedKey() throws Exception {
		DES3 des3 = new DES3();
		des3.genKey();
		byte[] plain = "odd length text".getBytes("UTF-8");
		byte[] encrypted = des3.encrypt(plain);
		// A fresh DES3 built from the Base64-decoded key string must decrypt the data; the 15-byte
		// text is not a multiple of the 8-byte block.
		assertArrayEquals(plain, new DES3(Base64Util.decode(des3.getKeyString(0))).decrypt(encrypted));
	}

	@Test
	public void digests() throws Exception {
		// These are the well-known MD5 and SHA-1 digests of abc.
		assertEquals("900150983CD24FB0D6963F7D28E17F72", SystemUtil.bin2Hex(new MD5().digest("abc".getBytes())));
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", SystemUtil.bin2Hex(new SHA1().digest("abc".getBytes())));
	}
}
