/*
 * Resizes an image file in place into a JPEG of the size given by parm[2] and parm[3], then
 * renames it to a new .jpg name in the same directory. resizeToJpeg decodes, stretches and
 * re-encodes the file, and convert renames it afterwards.
 */
package com.caldabex.base.commnew.server.piconvert;

import abu.systemutil.SystemUtil;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

/* 图片类型的格式转转换器 */
class ImageConverter implements Converter {

	/* 格式转换方法 */
	public void convert(Object... parm) {
		String localFileName = (String) parm[0];
		// Re-encoded as a JPEG of the requested size before it takes its .jpg name.
		resizeToJpeg(localFileName, (Integer) parm[2], (Integer) parm[3]);
		File localFile = new File(localFileName);
		// The base name comes from getUID, so the original file name is not kept.
		String out = new StringBuilder(String.valueOf(localFile.getParent())).append(File.separator).append(SystemUtil.getUID()).append(".jpg").toString();
		File renamedFile = new File(out);
		localFile.renameTo(renamedFile);
	}
	
    static void resizeToJpeg(String localFileName, int width, int height) {
    	File localFile = new File(localFileName);
        Image src = null ;
        try {
            src = ImageIO.read(localFile) ;
            // Drawing onto exactly width by height stretches the source without keeping its aspect
            // ratio.
            BufferedImage tag = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB) ;
            tag.getGraphics().drawImage(src, 0, 0, width, height, null) ;
            // Overwrites the source with the encoded JPEG. If reading throws first, the exception
            // is printed and the original is left as it was.
            FileOutputStream out = new FileOutputStream(localFileName) ;
            JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out) ;
            encoder.encode(tag) ;
            out.close() ;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
 }
