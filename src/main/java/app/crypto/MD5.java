/*
 * Names the MD5 digest algorithm in the field inherited through Digest.
 */
package app.crypto;

public class MD5 extends Digest {

	public MD5() {
		this.algorithm = "MD5";
	}
}
