/*
 * Stand-in for the JDK's old com.sun.image.codec.jpeg.JPEGCodec, which left the JDK: hands the
 * encoding on to javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {
	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return new JPEGImageEncoder(out);
	}
}
