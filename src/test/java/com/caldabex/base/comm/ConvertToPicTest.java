package com.caldabex.base.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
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

	private static File pdf, xlsx, docx, emptyDocx, png;

	@BeforeClass
	public static void makeFilesAndStartServers() throws Exception {
		pdf = dir.newFile("two.pdf");
		try (PDDocument doc = new PDDocument()) {
			// page 0 is black on its left half, page 1 on its right half
			for (int i = 0; i < 2; i++) {
				PDPage page = new PDPage(PDRectangle.LETTER);
				doc.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
					content.addRect(i * 306, 0, 306, 792);
					content.fill();
				}
			}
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
		emptyDocx = dir.newFile("empty.docx");
		png = dir.newFile("pic.png");
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);

		new com.caldabex.base.comm.server.RandooFtpServer(18821).start();
		new com.caldabex.base.commnew.server.RandooFtpServer(18822).start();
		Thread.sleep(500);
	}

	private interface Converter {
		void convert(String source, String remote, String target) throws Exception;
	}

	/** Converts each file into its own folder and checks the pictures that arrive. */
	private static void convertAll(Converter client, String name) throws Exception {
		String remote = dir.newFolder(name + "-server").getPath();
		String target = dir.getRoot().getPath() + File.separator + name;
		client.convert(pdf.getPath(), remote, target + "/pdf");
		client.convert(xlsx.getPath(), remote, target + "/xlsx");
		client.convert(docx.getPath(), remote, target + "/docx");
		client.convert(png.getPath(), remote, target + "/png");
		client.convert(emptyDocx.getPath(), remote, target + "/empty");

		File[] pages = assertPictures(target + "/pdf", 2, 612 * 2, 792 * 2);
		for (int i = 0; i < pages.length; i++) {
			BufferedImage image = ImageIO.read(pages[i]);
			assertEquals(pages[i] + " left", i == 0, isDark(image.getRGB(612 / 2, 792)));
			assertEquals(pages[i] + " right", i == 1, isDark(image.getRGB(612 * 3 / 2, 792)));
		}
		assertPictures(target + "/xlsx", 2, 595 * 2, 841 * 2);
		assertPictures(target + "/docx", 1, 595 * 2, 841 * 2);
		File jpeg = assertPictures(target + "/png", 1, 1024, 768)[0];
		assertTrue(jpeg.getName().endsWith(".jpg"));
		byte[] head = Files.readAllBytes(jpeg.toPath());
		assertTrue("JPEG", head[0] == (byte) 0xFF && head[1] == (byte) 0xD8);
		String[] fromEmpty = new File(target + "/empty").list();
		assertTrue(Arrays.toString(fromEmpty), fromEmpty == null || fromEmpty.length == 0);
		assertEquals(0, new File(remote).list().length);
	}

	/** Returns the pictures in name order. */
	private static File[] assertPictures(String folder, int count, int width, int height) throws Exception {
		File[] pictures = new File(folder).listFiles();
		Arrays.sort(pictures);
		assertEquals(folder + " " + Arrays.toString(pictures), count, pictures.length);
		for (File picture : pictures) {
			BufferedImage image = ImageIO.read(picture);
			assertEquals(width, image.getWidth());
			assertEquals(height, image.getHeight());
		}
		return pictures;
	}

	private static boolean isDark(int rgb) {
		return (rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff) < 3 * 128;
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
