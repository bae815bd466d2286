/*
 * Rasterises every page of a PDF into JPEG files beside it, using Acrobat's PDDoc through COM and
 * copying each page through the system clipboard. convert reads the path from parm[0] and uses
 * start 1, while FromExcel calls the same static method with its own start values. The start value
 * becomes the file-name prefix. The finally closes the document and releases COM even when a page
 * fails.
 */
package com.caldabex.base.commnew.server.piconvert;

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

/* PDF转换为图片的转换器 */
class PdfConverter implements Converter {

	/* 转换方法 */
	public void convert(Object... parm) {
		String localFileName = (String) parm[0];
		int width = (Integer) parm[2];
		int height = (Integer) parm[3];
		long UTC = (Long) parm[4];
		convertPdfToImages(localFileName, width, height, UTC, 1);
	}

	public static void main(String[] args) {
		convertPdfToImages("E:\\pic\\1.pdf", 1024, 768, 123456L, 1);
	}

	/**
	 * Pages are indexed from 0 and written as <start>-<page>.jpg. For example, start 1 with three
	 * pages gives 1-0.jpg, 1-1.jpg and 1-2.jpg. An exception on one page ends the loop but keeps
	 * the files already written.
	 */
	static void convertPdfToImages(String localFileName, int width, int height,
			long UTC, int start) {
		int pageNum = 0;
		File localFile = new File(localFileName);
		String localPathName = localFile.getParent();
		Dispatch pdfObject = null;
        ActiveXComponent app = new ActiveXComponent("AcroExch.PDDoc");
        String picPath = new StringBuilder(String.valueOf(localPathName)).append(File.separator).toString();
        String picName = null;
		try { 
	        pdfObject = app.getObject();
	        Dispatch.call(pdfObject, "Open", new Object[] {new Variant(localFileName)});
	        pageNum = Dispatch.call(pdfObject, "GetNumPages").getInt();
	        for (int i = 0; i < pageNum; i++) {
		        Dispatch page = Dispatch.call(pdfObject, "AcquirePage", new Object[] {new Variant(i)}).toDispatch();
		        Dispatch pagePoint = Dispatch.call(page, "GetSize").toDispatch();
		        ActiveXComponent pdfRect = new ActiveXComponent("AcroExch.Rect");
		        // The image is twice the page size in each direction. A size of 612 by 792 gives
		        // 1224 by 1584, and the rectangle below spans the same doubled area.
		        int imgWidth = (Dispatch.get(pagePoint, "x").getInt()) * 2;
		        int imgHeight = (Dispatch.get(pagePoint, "y").getInt()) * 2;
		        Dispatch pdfRectDoc = pdfRect.getObject();
		        Dispatch.put(pdfRectDoc, "Left", new Integer(0));
		        Dispatch.put(pdfRectDoc, "Right", new Integer(imgWidth));
		        Dispatch.put(pdfRectDoc, "Top", new Integer(0));
		        Dispatch.put(pdfRectDoc, "Bottom", new Integer(imgHeight));
		        // The page goes through the system clipboard, so nothing else may write to it
		        // between this copy and getClipboardImage.
		        Dispatch.call(page, "CopyToClipboard", new Object[] {pdfRectDoc, Integer.valueOf(0),Integer.valueOf(0),Integer.valueOf(200)});
		        Image image = getClipboardImage();
		        BufferedImage tag = new BufferedImage(imgWidth, imgHeight, 8);
		        Graphics graphics = tag.getGraphics();
		        graphics.drawImage(image, 0, 0, null);
		        graphics.dispose();
		        picName = new StringBuilder(String.valueOf(picPath)).append(start).append("-").append(i).append(".jpg").toString();
		        ImageIO.write(tag, "JPEG", new File(picName));
	        }
		} catch (Exception e) {
            e.printStackTrace();
        } finally {
        	try {
        		app.invoke("Close", new Variant[0]);
			} catch (Exception e) {
			}
            try {
				ComThread.Release();
			} catch (Exception e) {
			}
        }
	}

    /**
     * Returns null when the clipboard is empty or holds no image.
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
