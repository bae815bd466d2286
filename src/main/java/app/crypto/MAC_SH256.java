/*
 * Selects HmacSHA256 for the inherited key handling and tag computation.
 */
package app.crypto;

public class MAC_SH256 extends MAC {

	public MAC_SH256(byte[] key) {
		super(key);
		this.algorithm = MAC.SHA256;
	}
}
