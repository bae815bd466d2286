/*
 * Stand-in for the image interface of the sourceforge QR code decoder, which no registry serves.
 */
package jp.sourceforge.qrcode.data;

public interface QRCodeImage {
	public int getWidth();

	public int getHeight();

	/** The pixel as RGB. */
	public int getPixel(int x, int y);
}
