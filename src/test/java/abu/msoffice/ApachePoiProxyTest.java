/*
 * Writes, updates and reads workbooks and a Word document through ApachePoiProxy in temporary
 * files. One test builds three sheets, each with a title row, appends a row, and reads the book
 * back both as maps keyed by title and as raw rows. Another builds a sheet by hand whose header
 * has a gap and whose data row is longer than the header. The last reads the text of a docx.
 */
package abu.msoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApachePoiProxyTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void threeTitledSheetsWrittenAndReadBack() throws Exception {
		String file = new File(dir.getRoot(), "book.xlsx").getPath();
		List<String> names = Arrays.asList("s1", "s2", "s3");
		List<List<String>> titles = Arrays.asList(Arrays.asList("k1"), Arrays.asList("k2"), Arrays.asList("k3"));
		List<List<List<String>>> contents = Arrays.asList(
				Arrays.asList(Arrays.asList("a")), Arrays.asList(Arrays.asList("b")), Arrays.asList(Arrays.asList("c")));
		ApachePoiProxy.createExcel(file, names, titles, contents, null);
		// After this call the read below expects "d" as the second data row of the third sheet,
		// under k3, right after "c".
		ApachePoiProxy.updateExcel(file, 2, 2, Arrays.asList(Arrays.asList("d")));

		// The callback is given each cell's details in args, with args[6] holding the cell text. A
		// non-null return replaces the value and null keeps it, so "b" reads back as "B" and the
		// other cells are unchanged.
		List<List<Map<String, String>>> read = ApachePoiProxy.readExcelWithTitle(file,
				args -> "b".equals(args[6]) ? "B" : null);
		assertEquals(3, read.size());
		assertEquals("a", read.get(0).get(0).get("k1"));
		assertEquals("B", read.get(1).get(0).get("k2"));
		assertEquals("c", read.get(2).get(0).get("k3"));
		assertEquals("d", read.get(2).get(1).get("k3"));
		List<List<List<String>>> raw = ApachePoiProxy.readExcelWithoutTitle(file);
		// Without titles the header row is returned as an ordinary row, so the third sheet starts
		// with [k3].
		assertEquals(Arrays.asList("k3"), raw.get(2).get(0));
	}

	@Test
	public void headerWithAGapAndALongerRow() throws Exception {
		File file = new File(dir.getRoot(), "gap.xlsx");
		try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
			Sheet sheet = book.createSheet("s");
			sheet.createRow(0).createCell(0).setCellValue("k0");
			// Header cells exist only in columns 0 and 2, so column 1 has no title.
			sheet.getRow(0).createCell(2).setCellValue("k2");
			Row row = sheet.createRow(1);
			// The data row has four cells, one more than the header's width of three.
			for (int k = 0; k < 4; k++)
				row.createCell(k).setCellValue("v" + k);
			// This sheet has no row 0 and holds only a row 1 with "w".
			book.createSheet("no header").createRow(1).createCell(0).setCellValue("w");
			book.write(out);
		}
		List<List<Map<String, String>>> read = ApachePoiProxy.readExcelWithTitle(file.getPath(), null);
		Map<String, String> row = read.get(0).get(0);
		assertEquals("v0", row.get("k0"));
		// The untitled column 1 is expected under the empty-string key.
		assertEquals("v1", row.get(""));
		assertEquals("v2", row.get("k2"));
		// A size of 3 means v3, in column 3 past the last header cell, is not kept.
		assertEquals(3, row.size());
		// The sheet without a header row still yields one row map.
		assertEquals(1, read.get(1).size());
	}

	@Test
	public void docxRead() throws Exception {
		File file = new File(dir.getRoot(), "doc.docx");
		try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(file)) {
			doc.createParagraph().createRun().setText("报名表 hello");
			doc.write(out);
		}
		// The check uses contains, so extra text around the paragraph is allowed.
		assertTrue(ApachePoiProxy.readWord(file.getPath()).contains("报名表 hello"));
	}
}
