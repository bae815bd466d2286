/*
 * Overwrites an image file in place with a JPEG stretched to the requested width and height. It
 * then renames that file to a fresh "<uid>.jpg" in the same directory.
 */
package com.caldabex.base.comm.server.piconvert;

import abu.systemutil.SystemUtil;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

class ImageToJpeg implements ImageConverter {
	@Override
	public void convert(Object... params) {
		String localFileName = (String)params[0];
		// Re-encoded as a JPEG of the requested size before it takes its .jpg name.
		resizeImage(localFileName, (Integer)params[2], (Integer)params[3]);
		
		File localFile =  new File(localFileName);
		String localPathName = localFile.getParent();
		// The new name comes from SystemUtil.getUID, and the result of renameTo is not checked.
		String out = localPathName+File.separator+SystemUtil.getUID()+".jpg";
		File renamedFile = new File(out);
		localFile.renameTo(renamedFile);
	}
	
	/**
	 * Scales to exactly width by height, without keeping the aspect ratio, onto an RGB canvas; a
	 * read or write failure is printed and the file is left unchanged.
	 */
	static void resizeImage(String localFileName, int width, int height) {
		File localFile =  new File(localFileName);
		Image src = null;
		try {
			src = ImageIO.read(localFile);
			BufferedImage tag = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_RGB);
			tag.getGraphics().drawImage(src, 0, 0, width, height, null);
			FileOutputStream out = new FileOutputStream(localFileName);
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
			encoder.encode(tag);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
