/*
 * Plain stand-ins for the Windows COM servers that the picture converters drive: Acrobat
 * (AcroExch.PDDoc, AcroExch.Rect), Excel (Excel.Application) and Acrobat PDFMaker
 * (PDFMakerAPI.PDFMakerApp). Only the members the converters call: PDFs are read and rendered
 * with Apache PDFBox, workbooks read with Apache POI, and the PDFs that Excel and PDFMaker would
 * print hold one blank page for each sheet or document.
 */
package com.jacob.activeX;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

final class ComHosts {
	private ComHosts() {
	}

	static Dispatch create(String progId) {
		switch (progId) {
		case "AcroExch.PDDoc":
			return new PDDoc();
		case "AcroExch.Rect":
			return new Rect();
		case "Excel.Application":
			return new ExcelApplication();
		case "PDFMakerAPI.PDFMakerApp":
			return new PDFMakerApp();
		default:
			throw new IllegalArgumentException("No COM server for " + progId);
		}
	}

	/** Writes a PDF of the given number of blank A4 pages. */
	static void writeBlankPdf(Object path, int pages) {
		try (PDDocument document = new PDDocument()) {
			for (int i = 0; i < pages; i++) {
				document.addPage(new PDPage(PDRectangle.A4));
			}
			document.save(new File((String) path));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** AcroExch.PDDoc: a PDF read with PDFBox. */
	static class PDDoc extends Dispatch {
		private PDDocument document;
		private PDFRenderer renderer;

		@Override
		protected Variant doCall(String name, Object[] args) {
			try {
				switch (name) {
				case "Open":
					// A file that cannot be loaded throws IllegalStateException here, while the
					// real AcroExch.PDDoc Open returns false.
					document = PDDocument.load(new File((String) arg(args, 0)));
					renderer = new PDFRenderer(document);
					return new Variant(true);
				case "GetNumPages":
					return new Variant(document.getNumberOfPages());
				case "AcquirePage":
					return new Variant(new Page(this, (Integer) arg(args, 0)));
				case "Close":
					if (document != null) {
						document.close();
					}
					document = null;
					return new Variant(true);
				default:
					return super.doCall(name, args);
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** A page of a PDDoc. */
	static class Page extends Dispatch {
		private final PDDoc doc;
		private final int index;

		Page(PDDoc doc, int index) {
			this.doc = doc;
			this.index = index;
		}

		/** GetSize gives the page size in points; CopyToClipboard renders the page to the rect's size. */
		@Override
		protected Variant doCall(String name, Object[] args) {
			PDRectangle box = doc.document.getPage(index).getMediaBox();
			switch (name) {
			case "GetSize":
				return new Variant(new Point((int) box.getWidth(), (int) box.getHeight()));
			// The real CopyToClipboard also takes x and y origins and a zoom. This stub reads only
			// the rect and takes the scale from the rect's width over the page width.
			case "CopyToClipboard":
				Rect rect = (Rect) arg(args, 0);
				float scale = (rect.sides.get("Right") - rect.sides.get("Left")) / box.getWidth();
				try {
					Image image = doc.renderer.renderImage(index, scale);
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageSelection(image), null);
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				return new Variant(true);
			default:
				return super.doCall(name, args);
			}
		}
	}

	/** The point that GetSize returns. */
	static class Point extends Dispatch {
		private final int x, y;

		Point(int x, int y) {
			this.x = x;
			this.y = y;
		}

		@Override
		protected Variant doGet(String name) {
			return new Variant("x".equals(name) ? x : y);
		}
	}

	/** AcroExch.Rect: Left, Right, Top and Bottom. */
	static class Rect extends Dispatch {
		private final Map<String, Integer> sides = new HashMap<String, Integer>();

		@Override
		protected void doPut(String name, Object value) {
			sides.put(name, (Integer) (value instanceof Variant ? ((Variant) value).toJavaObject() : value));
		}

		@Override
		protected Variant doGet(String name) {
			return new Variant(sides.get(name));
		}
	}

	/** Excel.Application: its settings are kept, Workbooks opens files with POI. */
	static class ExcelApplication extends Dispatch {
		private final Map<String, Object> settings = new HashMap<String, Object>();

		@Override
		protected void doPut(String name, Object value) {
			settings.put(name, value);
		}

		@Override
		protected Variant doGet(String name) {
			if ("Workbooks".equals(name)) {
				return new Variant(new Workbooks());
			}
			return super.doGet(name);
		}

		@Override
		protected Variant doCall(String name, Object[] args) {
			if ("Quit".equals(name)) {
				return new Variant(true);
			}
			return super.doCall(name, args);
		}
	}

	static class Workbooks extends Dispatch {
		@Override
		protected Variant doCall(String name, Object[] args) {
			if (!"Open".equals(name)) {
				return super.doCall(name, args);
			}
			try {
				return new Variant(new ExcelBook(WorkbookFactory.create(new File((String) arg(args, 0)))));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** An open workbook: SaveAs prints the selected sheet, ExportAsFixedFormat every sheet. */
	static class ExcelBook extends Dispatch {
		private final Workbook book;

		ExcelBook(Workbook book) {
			this.book = book;
		}

		@Override
		protected Variant doGet(String name) {
			if ("Sheets".equals(name)) {
				return new Variant(new Sheets(book));
			}
			return super.doGet(name);
		}

		@Override
		protected Variant doCall(String name, Object[] args) {
			switch (name) {
			case "SaveAs":
				// The real SaveAs honours its file format argument, but this stub ignores it and
				// always writes a one-page blank PDF.
				writeBlankPdf(arg(args, 0), 1);
				return new Variant(true);
			case "ExportAsFixedFormat":
				writeBlankPdf(arg(args, 1), book.getNumberOfSheets());
				return new Variant(true);
			case "Close":
				try {
					book.close();
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				return new Variant(true);
			default:
				return super.doCall(name, args);
			}
		}
	}

	static class Sheets extends Dispatch {
		private final Workbook book;

		Sheets(Workbook book) {
			this.book = book;
		}

		@Override
		protected Variant doGet(String name) {
			if ("Count".equals(name)) {
				return new Variant(book.getNumberOfSheets());
			}
			return super.doGet(name);
		}

		/** Item is 1-based. */
		@Override
		protected Variant doCall(String name, Object[] args) {
			if ("Item".equals(name)) {
				// Only an integer index works here. The real Sheets.Item also accepts a sheet
				// name, which throws ClassCastException in this stub.
				return new Variant(new ExcelSheet(book.getSheetName((Integer) arg(args, 0) - 1)));
			}
			return super.doCall(name, args);
		}
	}

	static class ExcelSheet extends Dispatch {
		private final String sheetName;

		ExcelSheet(String sheetName) {
			this.sheetName = sheetName;
		}

		@Override
		protected Variant doGet(String name) {
			if ("name".equals(name)) {
				return new Variant(sheetName);
			}
			return super.doGet(name);
		}

		@Override
		protected Variant doCall(String name, Object[] args) {
			if ("Activate".equals(name) || "Select".equals(name)) {
				return new Variant(true);
			}
			return super.doCall(name, args);
		}
	}

	/**
	 * PDFMakerAPI.PDFMakerApp: CreatePDF(in, out) prints the document as one blank page, and
	 * refuses a document that is not there or is empty.
	 */
	static class PDFMakerApp extends Dispatch {
		@Override
		protected Variant doCall(String name, Object[] args) {
			if ("CreatePDF".equals(name)) {
				File document = new File((String) arg(args, 0));
				if (!document.isFile() || document.length() == 0) {
					throw new IllegalStateException("No document " + arg(args, 0));
				}
				writeBlankPdf(arg(args, 1), 1);
				return new Variant(true);
			}
			return super.doCall(name, args);
		}
	}

	/** A picture on the clipboard. */
	static class ImageSelection implements Transferable {
		private final Image image;

		ImageSelection(Image image) {
			this.image = image;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.imageFlavor };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.imageFlavor.equals(flavor);
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			}
			return image;
		}
	}
}
