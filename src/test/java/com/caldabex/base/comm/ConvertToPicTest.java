/*
 * Starts the FTP servers of the comm and commnew packages and sends a PDF, a workbook, a docx, a
 * PNG and an empty docx through each client's convertToPic. It checks the count, size and content
 * of the pictures that come back, and that the server folder ends up empty. A further test checks
 * that servers with or without a set root refuse paths outside it and carry empty files. The files
 * and the two converting servers are set up once for the class and shared by all tests.
 */
package com.caldabex.base.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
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

	/**
	 * These are made once in makeFilesAndStartServers and read by every test.
	 */
	private static File pdf, xlsx, docx, emptyDocx, png;

	@BeforeClass
	public static void makeFilesAndStartServers() throws Exception {
		pdf = dir.newFile("two.pdf");
		try (PDDocument doc = new PDDocument()) {
			// page 0 is black on its left half, page 1 on its right half
			for (int i = 0; i < 2; i++) {
				// A LETTER page is 612 × 792 points, so 306 is half its width.
				PDPage page = new PDPage(PDRectangle.LETTER);
				doc.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
					// The x offset i × 306 puts the black rectangle on the left half for page 0
					// and the right half for page 1.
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
		// newFile creates the file with zero length, so emptyDocx has no content.
		emptyDocx = dir.newFile("empty.docx");
		png = dir.newFile("pic.png");
		// A new image has all pixels at zero, so this writes a black 30 × 20 PNG.
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);

		// Ports 18821 and 18822 serve the two convert tests, and the sleep gives the listeners
		// time to start.
		new com.caldabex.base.comm.server.RandooFtpServer(18821).start();
		new com.caldabex.base.commnew.server.RandooFtpServer(18822).start();
		Thread.sleep(500);
	}

	/**
	 * This lets convertAll drive either client the same way.
	 */
	private interface Converter {
		void convert(String source, String remote, String target) throws Exception;
	}

	/** Converts each file into its own folder and checks the pictures that arrive. */
	private static void convertAll(Converter client, String name) throws Exception {
		// Each client gets its own server folder, which must be empty once all conversions are
		// done.
		String remote = dir.newFolder(name + "-server").getPath();
		String target = dir.getRoot().getPath() + File.separator + name;
		client.convert(pdf.getPath(), remote, target + "/pdf");
		client.convert(xlsx.getPath(), remote, target + "/xlsx");
		client.convert(docx.getPath(), remote, target + "/docx");
		client.convert(png.getPath(), remote, target + "/png");
		client.convert(emptyDocx.getPath(), remote, target + "/empty");

		// Two pages, each twice 612 × 792, give 1224 × 1584 pixels per picture.
		File[] pages = assertPictures(target + "/pdf", 2, 612 * 2, 792 * 2);
		for (int i = 0; i < pages.length; i++) {
			BufferedImage image = ImageIO.read(pages[i]);
			// Samples are taken at x = 612 / 2 = 306, the middle of the left half, and at x = 918,
			// the middle of the right half, both at half height, y = 792.
			assertEquals(pages[i] + " left", i == 0, isDark(image.getRGB(612 / 2, 792)));
			assertEquals(pages[i] + " right", i == 1, isDark(image.getRGB(612 * 3 / 2, 792)));
		}
		// Two sheets give two pictures of 595 × 841 doubled, while the one-paragraph docx gives
		// one.
		assertPictures(target + "/xlsx", 2, 595 * 2, 841 * 2);
		assertPictures(target + "/docx", 1, 595 * 2, 841 * 2);
		// The PNG comes back as one 1024 × 768 picture with a .jpg name.
		File jpeg = assertPictures(target + "/png", 1, 1024, 768)[0];
		assertTrue(jpeg.getName().endsWith(".jpg"));
		byte[] head = Files.readAllBytes(jpeg.toPath());
		// A JPEG file starts with the bytes FF D8.
		assertTrue("JPEG", head[0] == (byte) 0xFF && head[1] == (byte) 0xD8);
		String[] fromEmpty = new File(target + "/empty").list();
		// An empty file yields no picture, and the folder may not exist at all.
		assertTrue(Arrays.toString(fromEmpty), fromEmpty == null || fromEmpty.length == 0);
		assertEquals(0, new File(remote).list().length);
	}

	/** Returns the pictures in name order. */
	private static File[] assertPictures(String folder, int count, int width, int height) throws Exception {
		File[] pictures = new File(folder).listFiles();
		// Sorting by name puts the page pictures in page order.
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
		// A pixel counts as dark when the sum of its three channels is below 384, which is an
		// average below 128.
		return (rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff) < 3 * 128;
	}

	private static Object call(Object target, String method, String... args) throws Exception {
		// Looks up a public method with one String parameter per argument, so clients of unrelated
		// classes can be called alike.
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		try {
			return target.getClass().getMethod(method, types).invoke(target, (Object[]) args);
		} catch (InvocationTargetException e) {
			// Rethrows the method's own exception, so callers see its message and not the
			// reflection wrapper.
			throw (Exception) e.getCause();
		}
	}

	private static void refused(Object client, String method, String... args) throws Exception {
		// fail throws an AssertionError, which is not an Exception, so the catch below does not
		// swallow it when no refusal happens.
		try {
			call(client, method, args);
			fail(method + " " + Arrays.toString(args));
		} catch (Exception expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("outside the root"));
		}
	}

	@Test
	public void ftpServersKeepToTheirRootAndCarryEmptyFiles() throws Exception {
		File root = dir.newFolder("root");
		File outside = dir.newFolder("outside");
		File secret = new File(outside, "secret.txt");
		Files.write(secret.toPath(), "secret".getBytes());
		com.caldabex.base.comm.server.RandooFtpServer comm = new com.caldabex.base.comm.server.RandooFtpServer(18823);
		comm.setRoot(root.getPath());
		comm.start();
		com.caldabex.base.commnew.server.RandooFtpServer commnew = new com.caldabex.base.commnew.server.RandooFtpServer(18824);
		commnew.setRoot(root.getPath());
		commnew.start();
		Thread.sleep(500);
		for (Object client : new Object[] { new abu.pool.net.tcp.FTPClientConnection("127.0.0.1", 18823),
				new abu.pool.net.tcpnew.FTPClientConnection("127.0.0.1", 18824) }) {
			call(client, "open");
			String name = client.getClass().getPackage().getName();
			// The target is named after the client's package, so the two clients do not collide
			// under root.
			File in = new File(root, name + "/empty.txt");
			// emptyDocx has zero length, so this checks that an empty upload arrives as an empty
			// file.
			call(client, "put", emptyDocx.getPath(), in.getPath());
			assertTrue(in.isFile());
			assertEquals(0, in.length());
			// An upload outside the root must be refused and create nothing there.
			refused(client, "put", secret.getPath(), new File(outside, name).getPath());
			assertFalse(new File(outside, name).exists());
			// The path starts with root but leaves it through "..", and it must still be refused.
			refused(client, "get", root.getPath() + "/../outside/secret.txt", new File(root, name + ".txt").getPath());
			refused(client, "list", outside.getPath());
			// The folder made by the put above is expected in the listing as "+" followed by its
			// name.
			assertTrue(Arrays.asList((String[]) call(client, "list", root.getPath())).contains("+" + name));
			call(client, "close");
		}
		// a server built without a root keeps to its working directory
		abu.pool.net.tcp.FTPServerConnection tcp = new abu.pool.net.tcp.FTPServerConnection(18825);
		// open runs on its own thread so the test can go on to the clients, and any exception from
		// it is ignored.
		new Thread(() -> {
			try {
				tcp.open();
			} catch (Exception e) {
			}
		}).start();
		new abu.pool.net.tcpnew.FTPServerConnection(18826, null).start();
		Thread.sleep(500);
		for (Object client : new Object[] { new abu.pool.net.tcp.FTPClientConnection("127.0.0.1", 18825),
				new abu.pool.net.tcpnew.FTPClientConnection("127.0.0.1", 18826) }) {
			call(client, "open");
			refused(client, "list", outside.getPath());
			call(client, "close");
		}
	}

	@Test
	public void commServerConverts() throws Exception {
		// A new client is made for each conversion.
		convertAll((s, r, t) -> new com.caldabex.base.comm.client.RandooFtpClient("127.0.0.1", 18821).convertToPic(s, r, t),
				"comm");
	}

	@Test
	public void commnewServerConverts() throws Exception {
		convertAll((s, r, t) -> new com.caldabex.base.commnew.client.RandooFtpClient("127.0.0.1", 18822).convertToPic(s, r, t),
				"commnew");
	}
}
