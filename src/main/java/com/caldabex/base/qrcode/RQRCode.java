/*
 * Writes a QR code image for a content string and reads it back. Constructors fix the file path
 * and format. encodeQRCode can append this instance's session id, and can 3DES-encrypt the bytes
 * and hex-encode them. It then draws the modules with Java2D and saves the image. decodeQRCode
 * reads the saved file through the PixelImage adapter and reverses the hex and decrypt steps.
 * decodeContent does the same reversal for a hex string, using the same static cipher.
 */
package com.caldabex.base.qrcode;

import abu.pool.lock.SyncObject;
import abu.systemutil.SystemUtil;

import com.caldabex.base.crypto.Randoo3DES;
import com.swetake.util.Qrcode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import jp.sourceforge.qrcode.QRCodeDecoder;
import jp.sourceforge.qrcode.data.QRCodeImage;
import jp.sourceforge.qrcode.exception.DecodingFailedException;

public class RQRCode extends SyncObject {
	// 构造部分
	/**
	 * 最简构造函数。
	 * 
	 * 
	 * @param saveDir
	 *            保存的目录
	 */
	public RQRCode(String saveDir) {
		// With no file name, a generated UID with a .png extension becomes the file name.
		this(saveDir, null, false);
	}

	/**
	 * 构造函数。
	 * 
	 * 
	 * @param saveDir
	 *            保存的目录
	 * @param isEncrypted
	 *            是否是加密的
	 */
	public RQRCode(String saveDir, boolean isEncrypted) {
		this(saveDir, null, isEncrypted);
	}

	/**
	 * 构造函数。
	 * 
	 * 
	 * @param saveDir
	 *            保存的目录
	 * @param saveFile
	 *            保存的文件
	 */
	public RQRCode(String saveDir, String saveFile) {
		this(saveDir, saveFile, false);
	}

	/**
	 * 构造函数。
	 * 
	 * 
	 * @param saveDir
	 *            保存的目录
	 * @param saveFile
	 *            保存的文件
	 * @param isEncrypted
	 *            是否是加密的
	 */
	public RQRCode(String saveDir, String saveFile, boolean isEncrypted) {
		// Example: saveDir "d" with saveFile "a.jpg" gives "d" + separator + "a.jpg" and format
		// "jpg"; saveFile "a" gives "a.png" and format "png".
		StringBuilder sb = new StringBuilder(saveDir);
		sb.append(File.separator);
		if (saveFile == null) {
			format = "png";
			sb.append(SystemUtil.getUID());
			sb.append(".").append(format);
		} else {
			sb.append(saveFile);
			// lastIndexOf takes the text after the last dot, so "x.y.gif" yields format "gif".
			int offset = saveFile.lastIndexOf(".");
			if (offset < 0) {
				format = "png";
				sb.append(".").append(format);
			} else {
				format = saveFile.substring(offset + 1);
			}
		}
		savePath = sb.toString();
		encrypted = isEncrypted;
	}

	// 处理部分
	/**
	 * 编码二维码。
	 * 
	 * @param content
	 *            URL内容
	 * @param appendSessionId
	 *            是否添加SessionId
	 * @throws Exception
	 */
	public void encodeQRCode(String content, boolean appendSessionId)
			throws Exception {
		// Uses PNG and size 7, the size whose canvas matches the fixed QR version.
		encodeQRCode(content, appendSessionId, "png", 7, null);
	}

	/**
	 * 编码二维码。
	 * 
	 * @param content
	 *            URL内容
	 * @param appendSessionId
	 *            是否添加SessionId
	 * @param logoPath
	 *            Logo图片路径
	 * @throws Exception
	 */
	public void encodeQRCode(String content, boolean appendSessionId,
			String logoPath) throws Exception {
		encodeQRCode(content, appendSessionId, "png", 7, logoPath);
	}

	/**
	 * 编码二维码。
	 * 
	 * @param content
	 *            URL内容
	 * @param appendSessionId
	 *            是否添加SessionId
	 * @param imgType
	 *            图片类型："png"
	 * @param size
	 *            尺寸
	 * @param logoPath
	 *            Logo图片路径
	 * @throws Exception
	 */
	public void encodeQRCode(String content, boolean appendSessionId,
			String imgType, int size, String logoPath) throws Exception {
		// Stored before the session id is appended below, so getContent returns the text without
		// the suffix.
		this.content = content;
		BufferedImage bufImg = null;
		// Generate QRCode
		Qrcode qrcodeHandler = new Qrcode();
		// L (low) 7%
		// M (middle) 15%
		// Q (quality) 25%
		// H (high) 30%
		qrcodeHandler.setQrcodeErrorCorrect('M');
		// B: binary
		qrcodeHandler.setQrcodeEncodeMode('B');
		// Version 7 has 45 modules per side; at 3 pixels each that is 135 pixels, which with the
		// 2-pixel offset fits the 139-pixel canvas that size 7 produces (67 + 12 * 6).
		qrcodeHandler.setQrcodeVersion(7);

		// 添加sessionId
		if (appendSessionId) {
			// The suffix ends the content, which is what lets getSessionIdByContent take
			// everything after "sessionId=".
			content += "&sessionId=" + sessionId;
		}

		// 转换成字节
		byte[] contentBytes = SystemUtil.string2Bin(content);
		// 加密
		if (encrypted) {
			// After encryption the bytes are hex text, so the QR code holds only hex characters,
			// twice as many as the cipher bytes.
			contentBytes = cipher.encrypt(contentBytes);
			String encode = SystemUtil.bin2Hex(contentBytes);
			contentBytes = SystemUtil.string2Bin(encode);
		}

		int imgSize = 67 + 12 * (size - 1);
		bufImg = new BufferedImage(imgSize, imgSize, BufferedImage.TYPE_INT_RGB);
		Graphics2D gs = bufImg.createGraphics();
		// 背景色
		gs.setBackground(Color.WHITE);
		gs.clearRect(0, 0, imgSize, imgSize);
		// 前景色
		gs.setColor(Color.BLACK);
		int pixoff = 2;
		// 输出内容 > 0
		if (contentBytes.length > 0 && contentBytes.length < 120) {
			boolean[][] codeOut = qrcodeHandler.calQrcode(contentBytes);
			for (int i = 0; i < codeOut.length; i++) {
				for (int j = 0; j < codeOut.length; j++) {
					// j is the column and i the row, so each set module becomes a 3x3 black square
					// at (3j + 2, 3i + 2).
					if (codeOut[j][i]) {
						gs.fillRect(j * 3 + pixoff, i * 3 + pixoff, 3, 3);
					}
				}
			}
		} else {
			throw new Exception("QRCode content bytes length = "
					+ contentBytes.length + " not in [0, 120].");
		}
		// Logo
		if (logoPath != null && !logoPath.isEmpty()) {
			// The logo goes at a fixed position and size, near the center of the default 139-pixel
			// image.
			Image img = ImageIO.read(new File(logoPath));
			// 在 (44, 55) 处绘制 49x30 的 Logo
			gs.drawImage(img, 44, 55, 49, 30, null);
		}

		gs.dispose();
		bufImg.flush();

		File imgFile = new File(savePath);
		// 生成二维码QRCode图片
		ImageIO.write(bufImg, imgType, imgFile);
	}

	/**
	 * 将加密后的十六进制数据解密为原文
	 */
	public static String decodeContent(String data) {
		String content = null;
		// 解码原文→hex→bin→解密→原文
		byte[] contentBytes = SystemUtil.hex2Bin(data);
		// 解密
		contentBytes = cipher.decrypt(contentBytes);
		content = SystemUtil.bin2String(contentBytes);
		return content;
	}

	/**
	 * 取内容中 sessionId= 之后的部分，不存在时返回 null
	 */
	public static String getSessionIdByContent(String content) {
		int pos = content.indexOf("sessionId=");
		if (pos < 0)
			return null;
		// 10 is the length of "sessionId=", so the result is everything after it up to the end of
		// the string.
		pos += 10;
		return content.substring(pos);
	}

	/**
	 * 解码保存路径下的二维码图片。
	 * 
	 * @return 解码后的内容，失败时为 null
	 */
	public String decodeQRCode() {
		File imageFile = new File(savePath);
		BufferedImage bufImg = null;
		String content = null;
		try {
			bufImg = ImageIO.read(imageFile);
			QRCodeDecoder decoder = new QRCodeDecoder();
			byte[] contentBytes = decoder.decode(new PixelImage(bufImg));
			if (encrypted) {
				// Encrypted codes hold hex text, so the bytes are turned back into a string, then
				// into binary, before decryption.
				String code = SystemUtil.bin2String(contentBytes);
				contentBytes = SystemUtil.hex2Bin(code);
				contentBytes = cipher.decrypt(contentBytes);
			}
			content = SystemUtil.bin2String(contentBytes);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DecodingFailedException dfe) {
			dfe.printStackTrace();
		}
		return content;
	}

	/**
	 * 供解码器读取像素的图片包装
	 */
	private class PixelImage implements QRCodeImage {
		/**
		 * Exposes width, height and packed RGB pixels of the image read from disk to the decoder.
		 */
		BufferedImage image;

		public PixelImage(BufferedImage bufImg) {
			image = bufImg;
		}

		public int getHeight() {
			return image.getHeight();
		}

		public int getPixel(int x, int y) {
			return image.getRGB(x, y);
		}

		public int getWidth() {
			return image.getWidth();
		}
	}

	/**
	 * Prints the result of decodeContent for a fixed hex string.
	 */
	public static void main(String[] args) throws Exception {
		String data = "3AACFE343D37DB60513F8977FFBC6A8A9B24B9D157DB3A08CF5B054B15981121";
		System.out.println("content=["
				+ RQRCode.decodeContent(data)
				+ "]");
	}

	// 数据部分
	/** 被编码的内容 */
	private String content;
	/** 唯一 Id */
	private String sessionId = SystemUtil.getUID();
	/** 保存路径 */
	private String savePath;
	/** 文件格式 */
	private String format;
	/** 是否加密 */
	private boolean encrypted;
	/** 密码组 */
	private static Randoo3DES cipher = new Randoo3DES();

	/** 获取内容 */
	public String getContent() {
		return content;
	}

	/** 获取 SessionId */
	public String getSessionId() {
		return sessionId;
	}

	/** 是否加密 */
	public boolean needEncrypted() {
		return encrypted;
	}

	/** 设置加密 */
	public void setEncrypted(boolean isEncrypted) {
		// Decoding follows the current flag, so it must match the flag in effect when the file was
		// encoded.
		encrypted = isEncrypted;
	}

	/** 获取保存路径 */
	public String getSavePath() {
		return savePath;
	}
}
