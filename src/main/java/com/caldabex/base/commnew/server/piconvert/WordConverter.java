/*
 * Handles the doc, docx, ppt and pptx uploads that ConvertToPic routes here. It asks the PDFMaker
 * COM object to write a PDF next to the source, rasterises that PDF with
 * PdfConverter.convertPdfToImages under prefix 1, and then deletes the PDF.
 */
package com.caldabex.base.commnew.server.piconvert;

import java.io.File;

import jp.ne.so_net.ga2.no_ji.jcom.IDispatch;
import jp.ne.so_net.ga2.no_ji.jcom.ReleaseManager;

/* WORD转换为图片的转换器 */
class WordConverter implements Converter {

	/* 转换方法 */
	public void convert(Object... parm) {
		String localFileName = (String) parm[0];
		String partFileName = (String) parm[1];
		int width = (Integer) parm[2];
		int height = (Integer) parm[3];
		long UTC = (Long) parm[4];

		// Example: base name "up/report" gives "up/report.pdf".
		String pdfFileName = new StringBuilder(String.valueOf(partFileName)).append(".pdf").toString();
		ReleaseManager rm = null;
		IDispatch app = null;
		try {
			rm = new ReleaseManager();
			app = new IDispatch(rm, "PDFMakerAPI.PDFMakerApp");
			app.method("CreatePDF", new Object[] {localFileName, pdfFileName});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// If the ReleaseManager constructor failed, rm is null and this throws, which the
				// empty catch absorbs; rasterising still runs afterwards.
				rm.release();
			} catch (Exception e) {
			}
		}
		PdfConverter.convertPdfToImages(pdfFileName, width, height, UTC, 1);
		File pdfFile = new File(pdfFileName);
		if (pdfFile.exists()) {
			pdfFile.delete();
		}
	}

	public static void main(String[] args) {
		WordConverter word = new WordConverter();
		word.convert("E:\\pic\\a.docx", "E:\\pic\\a", 800, 600, 123456L);
	}
}
