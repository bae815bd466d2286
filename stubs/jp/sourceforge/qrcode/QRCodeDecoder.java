/*
 * Stand-in for the decoder of the sourceforge QR code library, which no registry serves: only the
 * member that RQRCode calls, handing the decoding on to ZXing.
 */
package jp.sourceforge.qrcode;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import jp.sourceforge.qrcode.data.QRCodeImage;
import jp.sourceforge.qrcode.exception.DecodingFailedException;

public class QRCodeDecoder {
	/**
	 * The bytes that the code in the image holds.
	 */
	public byte[] decode(QRCodeImage image) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = image.getPixel(x, y);
			}
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, StandardCharsets.ISO_8859_1.name());
		try {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			return new QRCodeReader().decode(bitmap, hints).getText().getBytes(StandardCharsets.ISO_8859_1);
		} catch (Exception e) {
			throw new DecodingFailedException(String.valueOf(e));
		}
	}
}
