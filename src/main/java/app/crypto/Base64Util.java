/*
 * Static wrappers around java.util.Base64 for the standard and URL-safe alphabets, plus helpers
 * that read a whole file into bytes and write bytes back out.
 */
package app.crypto;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

public class Base64Util {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		// Throws IllegalArgumentException on any character outside the standard alphabet,
		// including line breaks.
		return Base64.getDecoder().decode(data);
	}

	/**
	 * base64url编码，不带填充
	 */
	public static String urlEncode(byte[] data) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
	}

	public static byte[] urlDecode(String data) {
		// The URL decoder accepts input with or without padding, so it reads urlEncode output
		// unchanged.
		return Base64.getUrlDecoder().decode(data);
	}

	public static byte[] fileToByte(String path) throws Exception {
		return Files.readAllBytes(Paths.get(path));
	}

	public static void byteToFile(byte[] data, String path) throws Exception {
		// Files.write creates the file, or truncates it if it already exists.
		Files.write(Paths.get(path), data);
	}
}
