/*
 * Starts two RandooFtpServer versions once for the class, on ports 18821 and 18822. Each test
 * sends a two-page PDF, a two-sheet workbook, a one-paragraph .docx and a 30 by 20 PNG through its
 * matching client's convertToPic. Each file must arrive as pictures of the expected count and size
 * in its own target folder, and the server's remote folder must end up empty.
 */
package com.caldabex.base.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Both FTP servers convert uploads into pictures through the Office and Acrobat stand-ins; the
 * clipboard needs the display that test.sh starts (Xvfb).
 */
public class ConvertToPicTest {

	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();

	private static File pdf, xlsx, docx, png;

	@BeforeClass
	public static void makeFilesAndStartServers() throws Exception {
		pdf = dir.newFile("two.pdf");
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage(PDRectangle.LETTER));
			doc.addPage(new PDPage(PDRectangle.LETTER));
			doc.save(pdf);
		}
		xlsx = dir.newFile("book.xlsx");
		try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(xlsx)) {
			book.createSheet("first").createRow(0).createCell(0).setCellValue("a");
			book.createSheet("second");
			book.write(out);
		}
		docx = dir.newFile("doc.docx");
		try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(docx)) {
			doc.createParagraph().createRun().setText("text");
			doc.write(out);
		}
		png = dir.newFile("pic.png");
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);

		new com.caldabex.base.comm.server.RandooFtpServer(18821).start();
		new com.caldabex.base.commnew.server.RandooFtpServer(18822).start();
		// The pause gives both servers time to start listening before the first client connects.
		Thread.sleep(500);
	}

	private interface Converter {
		void convert(String source, String remote, String target) throws Exception;
	}

	/** Converts each file into its own folder and checks the pictures that arrive. */
	private static void convertAll(Converter client, String name) throws Exception {
		// Each client gets its own server folder and target root, so the two tests never see each
		// other's files.
		String remote = dir.newFolder(name + "-server").getPath();
		String target = dir.getRoot().getPath() + File.separator + name;
		client.convert(pdf.getPath(), remote, target + "/pdf");
		client.convert(xlsx.getPath(), remote, target + "/xlsx");
		client.convert(docx.getPath(), remote, target + "/docx");
		client.convert(png.getPath(), remote, target + "/png");

		// There is one picture per PDF page and per sheet, sized at twice the page in points:
		// Letter 612 by 792 becomes 1224 by 1584, and the Office pages are 595 by 841 doubled.
		assertPictures(target + "/pdf", 2, 612 * 2, 792 * 2);
		assertPictures(target + "/xlsx", 2, 595 * 2, 841 * 2);
		assertPictures(target + "/docx", 1, 595 * 2, 841 * 2);
		assertPictures(target + "/png", 1, 30, 20);
		// The PNG upload comes back as a single .jpg at its own 30 by 20 size.
		assertTrue(new File(target + "/png").list()[0].endsWith(".jpg"));
		assertEquals(0, new File(remote).list().length);
	}

	private static void assertPictures(String folder, int count, int width, int height) throws Exception {
		File[] pictures = new File(folder).listFiles();
		// The folder listing goes into the message, so a wrong count shows which files did arrive.
		assertEquals(folder + " " + Arrays.toString(pictures), count, pictures.length);
		for (File picture : pictures) {
			BufferedImage image = ImageIO.read(picture);
			assertEquals(width, image.getWidth());
			assertEquals(height, image.getHeight());
		}
	}

	@Test
	public void commServerConverts() throws Exception {
		convertAll((s, r, t) -> new com.caldabex.base.comm.client.RandooFtpClient("127.0.0.1", 18821).convertToPic(s, r, t),
				"comm");
	}

	@Test
	public void commnewServerConverts() throws Exception {
		convertAll((s, r, t) -> new com.caldabex.base.commnew.client.RandooFtpClient("127.0.0.1", 18822).convertToPic(s, r, t),
				"commnew");
	}
}
