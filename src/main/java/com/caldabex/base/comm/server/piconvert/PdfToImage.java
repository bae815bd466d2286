/*
 * Renders each PDF page to a JPEG through the AcroExch COM objects. Each page is copied to the
 * system clipboard, read back as an AWT image and drawn onto a buffer. The buffer is written as
 * "{start}-{page}.jpg" beside the PDF. Because the clipboard is shared, each copy must be read
 * back before the next page is copied. convert passes start 1.
 */
package com.caldabex.base.comm.server.piconvert;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

class PdfToImage implements ImageConverter {
	public PdfToImage() {
	}
	
	@Override
	public void convert(Object... params) {
		String localFileName = (String)params[0];
		int width = (Integer)params[2];
		int height = (Integer)params[3];
		long UTC = (Long)params[4];
		convertPdfToImages(localFileName, width, height, UTC, 1);
	}

	public static void main(String[] args) {
		convertPdfToImages("E:\\pic\\1.pdf", 1024, 768, 123456L, 1);
	}
	/*
	 * pdf => {start}-0.jpg, {start}-1.jpg, ... in the pdf's directory
	 * */
	static void convertPdfToImages(String localFileName, int width, int height, long UTC, int start) {
		File localFile =  new File(localFileName);
		String localPathName = localFile.getParent();
		int pageNum=0;
		Dispatch pdfObject = null;
		ActiveXComponent app = new ActiveXComponent("AcroExch.PDDoc");
		String picPath = localPathName+File.separator;
		String picName = null;
		try {
			pdfObject = app.getObject();
			Dispatch.call(pdfObject, "Open", new Object[]{new Variant(localFileName)});
			// Pages are acquired 0-based, so the page index in file names starts at 0.
			pageNum = Dispatch.call(pdfObject,"GetNumPages").getInt();
			for (int i = 0; i < pageNum; i ++) {
				Dispatch page = Dispatch.call(pdfObject,"AcquirePage",new Object[]{new Variant(i)}).toDispatch();
				Dispatch pagePoint = Dispatch.call(page,"GetSize").toDispatch();
				ActiveXComponent pdfRect = new ActiveXComponent("AcroExch.Rect");
				// The rectangle and image are twice the page size; a 612 by 792 page gives a 1224
				// by 1584 image.
				int imgWidth = Dispatch.get(pagePoint, "x").getInt() * 2;
				int imgHeight = Dispatch.get(pagePoint, "y").getInt() * 2;
				Dispatch pdfRectDoc = pdfRect.getObject();
				Dispatch.put(pdfRectDoc, "Left", new Integer(0));
				Dispatch.put(pdfRectDoc, "Right", new Integer(imgWidth));
				Dispatch.put(pdfRectDoc, "Top", new Integer(0));
				Dispatch.put(pdfRectDoc, "Bottom", new Integer(imgHeight));
				//把pdf转换为图像
				Dispatch.call(page,"CopyToClipboard",new Object[]{pdfRectDoc,Integer.valueOf(0),Integer.valueOf(0),Integer.valueOf(200)});
				Image image = getClipboardImage();
				// A 16-bit 565 RGB buffer has no alpha channel, so ImageIO can encode it as JPEG.
				BufferedImage tag = new BufferedImage(imgWidth,imgHeight, BufferedImage.TYPE_USHORT_565_RGB);
				Graphics graphics = tag.getGraphics();
				graphics.drawImage(image, 0, 0, null);
				graphics.dispose();
				// The same start and page give the same name, so a second run overwrites earlier
				// images; FromExcel passes a distinct start per sheet.
				picName = picPath+start+"-"+i+".jpg";
				//输出图片的地方
				ImageIO.write(tag,"JPEG", new File(picName));
			}
		} catch(Exception e) {
			// An error on one page stops the remaining pages, while images already written stay on
			// disk.
			e.printStackTrace();
		} finally{
			try{
				app.invoke("Close", new Variant[]{});
			} catch(Exception e) {}
			try{
				ComThread.Release();
			} catch(Exception e) {}
		}
	}
	
	/**
	 * Returns null when the clipboard is empty or holds no image flavour.
	 */
	private static Image getClipboardImage() throws Exception {
	    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();	    
	    Transferable contents = clipboard.getContents(null);	    
	    if (contents == null) {
	      return null;
	    }	    
	      if (contents.isDataFlavorSupported(DataFlavor.imageFlavor)) {
	        return (Image) contents.getTransferData(DataFlavor.imageFlavor);
	      }	    
	    return null;
	}
}
