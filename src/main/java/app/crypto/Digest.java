/*
 * Hashes data with the JCA digest named by the inherited algorithm field, taking a fresh
 * MessageDigest on each call.
 */
package app.crypto;

import java.security.MessageDigest;

abstract public class Digest extends AlgorithmBase {

	public byte[] digest(byte[] data) throws Exception {
		MessageDigest md = MessageDigest.getInstance(algorithm);
		return md.digest(data);
	}
}
