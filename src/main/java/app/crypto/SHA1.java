/*
 * Names the SHA-1 digest algorithm in the field inherited through Digest.
 */
package app.crypto;

public class SHA1 extends Digest {

	public SHA1() {
		this.algorithm = "SHA-1";
	}
}
