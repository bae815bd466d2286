/*
 * Stand-in for the decoding failure of the sourceforge QR code decoder, which no registry serves.
 */
package jp.sourceforge.qrcode.exception;

public class DecodingFailedException extends IllegalArgumentException {
	private static final long serialVersionUID = 1L;

	public DecodingFailedException(String message) {
		super(message);
	}
}
