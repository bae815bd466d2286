/*
 * Selects HmacMD5 for the inherited key handling and tag computation.
 */
package app.crypto;

public class MAC_MD5 extends MAC {

	public MAC_MD5(byte[] key) {
		super(key);
		this.algorithm = MAC.MD5;
	}
}
