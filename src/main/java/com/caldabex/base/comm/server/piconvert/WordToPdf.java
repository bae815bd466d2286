/*
 * Converts a document to a PDF beside the original through a COM PDF-maker object via the JCom
 * library, then turns it into images with PdfToImage and deletes the PDF.
 */
package com.caldabex.base.comm.server.piconvert;

import java.io.File;

import jp.ne.so_net.ga2.no_ji.jcom.IDispatch;
import jp.ne.so_net.ga2.no_ji.jcom.ReleaseManager;

class WordToPdf implements ImageConverter {
	@Override
	public void convert(Object... params) {
		String localFileName = (String)params[0];
		String partFileName = (String)params[1];
		int width = (Integer)params[2];
		int height = (Integer)params[3];
		long UTC = (Long)params[4];
		// For example, partFileName /tmp/a gives /tmp/a.pdf, whose pages become /tmp/1-0.jpg,
		// /tmp/1-1.jpg and so on.
		String pdfFileName = partFileName+".pdf";
		ReleaseManager rm = null;
		IDispatch app = null;
		try {
			rm = new ReleaseManager();
			app = new IDispatch(rm, "PDFMakerAPI.PDFMakerApp");
			app.method("CreatePDF", new Object[]{localFileName, pdfFileName});
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try{
				// If the ReleaseManager was never created, rm is null and the resulting exception
				// is swallowed here.
				rm.release();
			} catch(Exception e) {}
		}
		PdfToImage.convertPdfToImages(pdfFileName, width, height, UTC, 1);
		File pdfFile = new File(pdfFileName);
		if(pdfFile.exists())
			pdfFile.delete();
	}
	
	public static void main(String[] args) {
		(new WordToPdf()).convert("E:\\pic\\a.docx", "E:\\pic\\a", 800, 600, 123456L);
	}
}
