/*
 * Stand-in for the Qrcode encoder of the swetake QR library, which no registry serves: only the
 * members that RQRCode calls, handing the encoding on to ZXing.
 */
package com.swetake.util;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

public class Qrcode {
	private char errorCorrect = 'M';
	private int version;

	/** 'L', 'M', 'Q' or 'H' */
	public void setQrcodeErrorCorrect(char errorCorrect) {
		this.errorCorrect = errorCorrect;
	}

	/** The bytes are always encoded as they are; ZXing picks the mode. */
	public void setQrcodeEncodeMode(char encodeMode) {
	}

	/** 0 lets ZXing choose the smallest version that fits. */
	public void setQrcodeVersion(int version) {
		this.version = version;
	}

	/**
	 * The modules of the code, indexed [x][y], true for dark.
	 */
	public boolean[][] calQrcode(byte[] data) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, StandardCharsets.ISO_8859_1.name());
		if (version > 0) {
			hints.put(EncodeHintType.QR_VERSION, version);
		}
		try {
			ByteMatrix matrix = Encoder.encode(new String(data, StandardCharsets.ISO_8859_1),
					ErrorCorrectionLevel.valueOf(String.valueOf(errorCorrect)), hints).getMatrix();
			boolean[][] modules = new boolean[matrix.getWidth()][matrix.getHeight()];
			for (int x = 0; x < matrix.getWidth(); x++) {
				for (int y = 0; y < matrix.getHeight(); y++) {
					modules[x][y] = matrix.get(x, y) == 1;
				}
			}
			return modules;
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
