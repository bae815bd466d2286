/*
 * Converts between raw bytes and uppercase hex-digit text. hex2ASCii expands a range of a buffer
 * to two characters per byte and copies the bytes around it unchanged. The ASCii2Hex overloads
 * pack pairs of digit characters back into bytes.
 */
package abu.pool.net.message;

public class HexASCiiConvertor
{
	public static byte[] hex2ASCii(byte[] hex, int offset, int size)
	{
		if (hex == null)
		{
			return null;
		}
		// Each byte in the range grows to two characters, and the rest keep their length; a
		// 10-byte buffer with size 4 gives 8 + 10 - 4 = 14.
		byte[] ASCii = new byte[size * 2 + hex.length - size];
		int high, low;
		int ASCiiLen = 0;
		int i = 0;
		for (i = 0; i < offset; i++)
		{
			ASCii[ASCiiLen++] = hex[i];
		}

		for (i = offset; i < offset + size; i++)
		{
			// The nibbles are split and mapped to digits; byte 0x3A becomes '3' then 'A'.
			high = (hex[i] & 0xF0) >> 4;
			low = hex[i] & 0x0F;
			ASCii[ASCiiLen++] = (byte) Character.toUpperCase(Character.forDigit(high, 16));
			ASCii[ASCiiLen++] = (byte) Character.toUpperCase(Character.forDigit(low, 16));
		}
		for (i = offset + size; i < hex.length; i++)
		{
			ASCii[ASCiiLen++] = hex[i];
		}
		return ASCii;
	}

	public static byte[] ASCii2Hex(byte[] ASCii, int offset, int size)
	{
		if (ASCii == null)
		{
			return null;
		}
		// The output covers only the range, so bytes outside offset to offset+size are dropped.
		byte[] hex = new byte[size / 2];
		int high, low, len = 0;
		for (int i = offset; i < offset + size; i = i + 2)
		{
			high = Character.digit(ASCii[i], 16);
			low = Character.digit(ASCii[i + 1], 16);

			if (high >= 0 && low >= 0)
			{
				hex[len++] = (byte) ((high << 4) + low);
			}
			else
			{
				// A pair with any non-hex character decodes to 0xFF.
				hex[len++] = (byte) 0xFF;
			}
		}
		return hex;
	}

	public static byte ASCii2Hex(byte[] ASCii, int offset)
	{
		byte hex = 0;
		int high, low;
		high = Character.digit(ASCii[offset], 16);
		low = Character.digit(ASCii[offset + 1], 16);
		if (high >= 0 && low >= 0)
		{
			hex = (byte) ((high << 4) + low);
		}
		else
		{
			hex = (byte) 0xFF;
		}
		return hex;
	}
	
	public static void main(String[] args) throws Exception
	{
		// Packs ten digit characters into five bytes and prints the first four as characters.
		String text = "3031323334";
		byte[] bytes = text.getBytes("utf-8");
		byte[] data = ASCii2Hex(bytes, 0, bytes.length);
		
		System.out.printf("%c %c %c %c", data[0], data[1], data[2], data[3]);
	}
}
