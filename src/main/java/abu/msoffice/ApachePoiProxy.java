/*
 * Wraps Apache POI to create, update and read Excel workbooks and to pull plain text out of Word
 * files. The Excel methods pick the old binary format or the zipped XML format from the path's
 * extension, which must be exactly "xls" or "xlsx". Creation and update both end in writeRows,
 * which writes lists of string rows from a start row and lets an optional CallBack rewrite or drop
 * each cell value. The two readers walk every sheet and return either header-keyed maps or plain
 * string lists, passing each value through the same kind of callback. Word reading picks a
 * TextReader from a static map keyed by 2003 or 2010.
 */
package abu.msoffice;

import abu.callback.CallBack;
import abu.log.AbuLogger;
import abu.systemutil.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.POIXMLDocument;
import org.apache.poi.POIXMLTextExtractor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;

public class ApachePoiProxy {

	/**
	 * Demo run against fixed paths. It builds a three-sheet xls file, then a four-sheet xlsx file
	 * whose first sheet alone gets a header, then writes a row into sheet 5 of that file starting
	 * at row 17.
	 */
	public static void main(String[] args) throws Exception {

		{
			// 创建空的excel
			createEmptyExcel("C:\\tmp\\2.xls");
		}

		{
			List<String> sheetNames = new ArrayList<String>();
			sheetNames.add("页签1");
			sheetNames.add("页签2");
			sheetNames.add("页签3");
			sheetNames.add("sheet4");
			// Only the first entry is a real header. The null entries make createExcel skip the
			// header row for sheets 2 to 4.
			List<List<String>> titles = new ArrayList<List<String>>();
			List<String> title = new ArrayList<String>();
			titles.add(title);
			titles.add(null);
			titles.add(null);
			titles.add(null);
			title.add("序号");
			title.add("姓名");
			title.add("备注");

			// The data line has four values against three header columns, so the fourth lands in
			// column 3 with no header above it.
			createEmptyExcel("C:\\tmp\\3.xlsx", sheetNames, titles);
			List<List<String>> content = new ArrayList<List<String>>();
			List<String> line = new ArrayList<String>();
			line.add("4");
			line.add("夏天");
			line.add("我就是我");
			line.add("士大夫第三方控件的");
			content.add(line);

			// The file has sheets 0 to 3, so index 5 is rejected and updateExcel appends a new
			// sheet at index 4. The row is written at row 17, leaving rows 0 to 16 absent.
			updateExcel("C:\\tmp\\3.xlsx", 5, 17, content, new CallBack() {

				// The positions 4, 5 and 6 match the argument order in writeRows: sheet, sheetno,
				// row, rowNo, cell, column, value.
				public String convertCell(Object... args) {
					// 获取第一列，进行转换
					Cell cell = (Cell) args[4];
					int cellno = (Integer) args[5];
					String value = (String) args[6];
					// Column 0 gets a numeric cell, so "4" is stored as the number 4 rather than
					// as text. Returning null stops writeRows from then overwriting it with the
					// string. A non-numeric value makes Integer.valueOf throw; writeRows logs the
					// error and writes the original text.
					if (cellno == 0) {
						cell.setCellValue(Integer.valueOf(value));
						return null;
					}
					return value;
				}

				@Override
				public Object call(Object... args) throws Exception {
					return convertCell(args);
				}
			});
		}
	}

	//************************************ create excel *******************************************

	/**
	 * 创建空的excel，页签数目3，名称分别为Sheet1,Sheet2,Sheet3
	 * 
	 * @param filePath
	 *            excel文件路径
	 * @throws Exception
	 */
	public static void createEmptyExcel(String filePath) throws Exception {
		// Default layout is three sheets with no header and no data.
		List<String> sheetNames = new ArrayList<String>();
		sheetNames.add("Sheet1");
		sheetNames.add("Sheet2");
		sheetNames.add("Sheet3");
		createEmptyExcel(filePath, sheetNames, null);
	}

	/**
	 * 创建空的excel
	 * @param filePath
	 *            excel文件路径
	 * @param sheetNames
	 *            页签名称
	 * @throws Exception
	 */
	public static void createEmptyExcel(String filePath, List<String> sheetNames) throws Exception {
		createEmptyExcel(filePath, sheetNames, null);
	}

	/**
	 * 创建空的excel
	 * @param filePath
	 *            excel文件路径
	 * @param sheetNames
	 *            页签名称
	 * @param titles
	 *            页签表头
	 * @throws Exception
	 */
	public static void createEmptyExcel(String filePath, List<String> sheetNames, List<List<String>> titles) throws Exception {
		// Passing null data and a null callback means only the header rows are written, and they
		// are written unchanged.
		createExcel(filePath, sheetNames, titles, null, null);
	}

	/**
	 * 创建excel
	 * @param filePath
	 *            excel文件路径
	 * @param sheetNames
	 *            页签名称
	 * @param titleList
	 *            页签表头
	 * @param sheetList
	 *            页签列表
	 * @param callback
	 *            回调函数，返回null则不写入该单元格，若catch到异常，使用sheetList的值
	 * @throws Exception
	 */
	public static void createExcel(String filePath, List<String> sheetNames, List<List<String>> titleList, List<List<List<String>>> sheetList, CallBack callback)
			throws Exception {
		// Any existing file at the path is removed first, so the result never carries over old
		// content.
		SystemUtil.deleteFile(filePath);
		// The extension is the text after the last dot, for example "C:\tmp\3.xlsx" gives "xlsx".
		// With no dot, lastIndexOf returns -1 and the whole path is taken, which then fails the
		// type check below. The check is case-sensitive, so "XLS" is refused.
		String fileType = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
		OutputStream out = null;
		Workbook workbook = null;
		int startLine; // 写入开始行
		try {
			out = new FileOutputStream(filePath);
			if (fileType.equals("xls")) {
				workbook = new HSSFWorkbook();
			} else if (fileType.equals("xlsx")) {
				workbook = new XSSFWorkbook();
			} else {
				throw new Exception("读取的不是excel文件");
			}
			String name = null;
			List<String> title = null;
			List<List<String>> sheetContent = null;
			// Index runs over sheetNames, and titleList and sheetList are read at the same index.
			// Skipping a null name therefore keeps the three lists aligned by position, while the
			// sheets created are fewer. The index is also the sheetno given to the callback.
			for (int index = 0; index < sheetNames.size(); index++) {
				name = sheetNames.get(index);
				if (name == null) {
					continue;
				}
				Sheet sheet = workbook.createSheet(name);
				// With a header the body starts at row 1; without one it starts at row 0.
				startLine = 0; // 每个页签从第0行开始
				if (titleList != null) {
					// A titleList shorter than sheetNames throws IndexOutOfBoundsException here,
					// which is swallowed, so that sheet simply has no header. sheetList below has
					// no such guard: a shorter one throws and ends the whole call before anything
					// is written.
					try {
						title = titleList.get(index);
						if (title != null) {
							sheetContent = new ArrayList<List<String>>();
							sheetContent.add(title);
							// The header goes through the same callback as the body rows, as row
							// 0.
							writeRows(workbook, sheet, index, startLine++, sheetContent, callback);
						}
					} catch (IndexOutOfBoundsException e) {
					}
				}
				if (sheetList != null) {
					sheetContent = sheetList.get(index);
					if (sheetContent != null) {
						writeRows(workbook, sheet, index, startLine, sheetContent, callback);
					}
				}
			}
			// Nothing reaches the file until every sheet is built. The finally block then closes
			// the workbook before the stream, ignoring errors from either close.
			workbook.write(out);
		} catch (Exception e) {
			throw e;
		} finally {
			if (workbook != null)
				try {
					workbook.close();
				} catch (Exception e) {
				}
			if (out != null)
				try {
					out.close();
				} catch (Exception e) {
				}
		}
	}

	//************************************ update excel *******************************************

	/**
	 * 修改excel文件数据
	 * @param filePath
	 *            excel文件路径
	 * @param sheetno
	 *            页签编号，从0开始
	 * @param sheetList
	 *            页签列表
	 * @throws Exception
	 */
	public static void updateExcel(String filePath, int sheetno, List<List<String>> sheetList) throws Exception {
		// These overloads default startLine to 0 and the callback to null.
		updateExcel(filePath, sheetno, 0, sheetList, null);
	}

	/**
	 * 修改excel文件数据
	 * @param filePath
	 *            excel文件路径
	 * @param sheetno
	 *            页签编号，从0开始
	 * @param sheetList
	 *            页签列表
	 * @param callback
	 *            回调函数，返回null则不写入该单元格
	 * @throws Exception
	 */
	public static void updateExcel(String filePath, int sheetno, List<List<String>> sheetList, CallBack callback) throws Exception {
		updateExcel(filePath, sheetno, 0, sheetList, callback);
	}

	/**
	 * 修改excel
	 * @param filePath
	 *            excel文件路径
	 * @param sheetno
	 *            页签编号，从0开始
	 * @param startLine
	 *            开始行
	 * @param sheetList
	 *            页签列表
	 * @throws Exception
	 */
	public static void updateExcel(String filePath, int sheetno, int startLine, List<List<String>> sheetList) throws Exception {
		updateExcel(filePath, sheetno, startLine, sheetList, null);
	}

	/**
	 * 修改excel
	 * @param filePath
	 *            excel文件路径
	 * @param sheetno
	 *            页签编号，从0开始
	 * @param startLine
	 *            开始行
	 * @param sheetList
	 *            页签列表
	 * @param callback
	 *            回调函数，返回null则不写入该单元格，若catch到异常，使用sheetList的值
	 * @throws Exception
	 */
	public static void updateExcel(String filePath, int sheetno, int startLine, List<List<String>> sheetList, CallBack callback) throws Exception {
		// Extension rules are the same as in createExcel.
		String fileType = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()); // 获取文件后缀
		InputStream is = null;
		OutputStream out = null;
		Workbook workbook = null;
		try {
			is = new FileInputStream(filePath);
			if (fileType.equals("xls")) {
				workbook = new HSSFWorkbook(is);
			} else if (fileType.equals("xlsx")) {
				workbook = new XSSFWorkbook(is);
			} else {
				throw new Exception("读取的不是excel文件");
			}
			Sheet sheet = null;
			try {
				// POI rejects an index outside the existing sheets with IllegalArgumentException.
				// In that case a sheet with a default name is appended, and sheetno is reset to
				// its real index. For example, with 4 sheets, index 5 becomes a new sheet at index
				// 4, and the callback sees 4.
				sheet = workbook.getSheetAt(sheetno);
			} catch (IllegalArgumentException e) {
				sheetno = workbook.getNumberOfSheets();
				sheet = workbook.createSheet();
			}
			// Only cells covered by sheetList are touched. Other rows and cells in the sheet keep
			// their content.
			writeRows(workbook, sheet, sheetno, startLine, sheetList, callback);
			out = new FileOutputStream(filePath);
			workbook.write(out);
		} catch (Exception e) {
			throw e;
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (Exception e) {
				}
			if (out != null)
				try {
					// Flushing before close pushes any buffered bytes to disk. Close errors are
					// ignored, as for the input stream and workbook.
					out.flush();
					out.close();
				} catch (Exception e) {
				}
			if (workbook != null)
				try {
					workbook.close();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * 写行
	 * @param wb
	 *            工作簿对象
	 * @param sheet
	 *            页签对象
	 * @param sheetno
	 *            页签编号
	 * @param startLine
	 *            开始行
	 * @param sheetList
	 *            页签内容
	 * @param callback
	 *            回调函数，参数1 sheet 页签对象，参数2 sheetno 页签编号，参数3 row 行对象，参数4 rowno 行编号， 参数5 cell 单元格对象，参数6 cellno 单元格编号，
	 *            参数7 cellValue 单元格内容，返回null则不写入该单元格，若catch到异常，使用cellValue的值
	 */
	private static void writeRows(Workbook wb, Sheet sheet, int sheetno, int startLine, List<List<String>> sheetList, CallBack callback) {
		// List entry i goes to row startLine + i. Existing rows and cells are reused and missing
		// ones are created, so a cell exists afterwards even when its value ends up null.
		String value = null;
		Row row = null;
		Cell cell = null;
		for (int i = 0, rowNo = startLine; i < sheetList.size(); i++, rowNo++) {
			row = sheet.getRow(rowNo);
			if (row == null) {
				row = sheet.createRow(rowNo);
			}
			List<String> line = sheetList.get(i);
			for (int k = 0; k < line.size(); k++) {
				value = line.get(k);
				cell = row.getCell(k);
				if (cell == null) { // 如果单元格为空，创建一个
					cell = row.createCell(k);
				}
				// Whatever the callback returns replaces the value, including null. If the
				// callback throws, only its message is logged and the original value is kept.
				if (callback != null) {
					try {
						value = (String) callback.call(sheet, sheetno, row, rowNo, cell, k, value);
					} catch (Exception e) {
						AbuLogger.log.error(e.getMessage());
					}
				}
				// A null value leaves the cell's current content as it is. Otherwise the string
				// overload always stores text, so numbers arrive as text unless the callback sets
				// the cell itself.
				if (value != null) {
					cell.setCellValue(value);
				}
			}
		}
	}

	//************************************ read excel *******************************************

	/**
	 * 读取excel内容，一个excel对应多个页签，一个页签对应多个Map对象，第一行为key映射
	 * @param filePath
	 *            excel文件路径
	 * @return List<List<Map<String, String>>>
	 * @throws Exception
	 */
	public static List<List<Map<String, String>>> readExcelWithTitle(String filePath) throws Exception {
		return readExcelWithTitle(filePath, null);
	}

	/**
	 * 读取excel内容，一个excel对应多个页签，一个页签对应多个Map对象，第一行为key映射
	 * @param filePath
	 *            excel文件路径
	 * @param callback
	 *            回调函数，参数1 sheet 页签对象，参数2 sheetno 页签编号，参数3 row 行对象，参数4 rowno 行编号， 参数5 cell 单元格对象，参数6 cellno 单元格编号，
	 *            参数7 cellValue 单元格内容，返回为null时使用cellValue的值
	 * @return List<List<Map<String, String>>>
	 * @throws Exception
	 */
	public static List<List<Map<String, String>>> readExcelWithTitle(String filePath, CallBack callback) throws Exception {
		// Extension rules are the same as in createExcel.
		String fileType = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()); // 获取文件后缀
		InputStream is = null;
		Workbook workbook = null;
		Sheet sheet = null;
		try {
			is = new FileInputStream(filePath);
			if (fileType.equals("xls")) {
				workbook = new HSSFWorkbook(is);
			} else if (fileType.equals("xlsx")) {
				workbook = new XSSFWorkbook(is);
			} else {
				throw new Exception("读取的不是excel文件");
			}
			List<List<Map<String, String>>> result = new ArrayList<List<Map<String, String>>>();// 对应excel文件
			int sheetSize = workbook.getNumberOfSheets();// 文件页码
			String value = null;
			Row row = null;
			Cell cell = null;
			for (int i = 0; i < sheetSize; i++) {
				sheet = workbook.getSheetAt(i);
				List<Map<String, String>> sheetList = new ArrayList<Map<String, String>>();// 对应页签
				List<String> titles = new ArrayList<String>();
				// Absent rows are skipped. Positions in each sheet's list therefore need not equal
				// row numbers, for example when row 3 is missing, row 4 becomes entry 2 after the
				// header.
				int rowSize = sheet.getLastRowNum() + 1;
				for (int j = 0; j < rowSize; j++) {
					row = sheet.getRow(j);
					if (row != null) {
						// getLastCellNum is one past the last cell index, and -1 for a row without
						// cells. In that case the loops below do not run.
						int cellSize = row.getLastCellNum();
						// The header is row index 0 specifically, not the first row present.
						if (j == 0) {
							// 第一行为表头
							for (int k = 0; k < cellSize; k++) {
								cell = row.getCell(k);
								// toString renders numeric cells as doubles, for example 4 becomes
								// "4.0", and formula cells as their formula text.
								// A missing cell is an empty title, as a blank cell's is.
								titles.add(cell == null ? "" : cell.toString());
							}
							continue;
						}
						// Keys are header texts, so a repeated header keeps only the value of its
						// rightmost column. Two blank headers also share the key "".
						Map<String, String> rowMap = new HashMap<String, String>();
						// Only columns that have a title are read, so a cell past the header or a
						// sheet without row 0 gives no key.
						for (int k = 0; k < cellSize && k < titles.size(); k++) {
							cell = row.getCell(k);
							String key = titles.get(k);
							value = null;
							if (cell != null) {
								value = cell.toString();
							}
							// Unlike writeRows, a null return keeps the cell's own value here. An
							// exception from the callback is not caught, so it aborts the whole
							// read.
							if (callback != null) {
								String s = (String) callback.call(sheet, i, row, j, cell, k, value);
								if (s != null) {
									value = s;
								}
							}
							// A missing cell is stored as a null value under its key rather than
							// being left out.
							rowMap.put(key, value);
						}
						sheetList.add(rowMap);
					}
				}
				result.add(sheetList);
			}
			return result;
		} catch (Exception e) {
			throw e;
		} finally {
			if (workbook != null)
				try {
					workbook.close();
				} catch (Exception e) {
				}
			if (is != null)
				try {
					is.close();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * 读取excel内容，一个excel对应多个页签，一个页签对应多个行，无表头行
	 * @param filePath
	 *            excel文件路径
	 * @return List<List<List<String>>>
	 * @throws Exception
	 */
	public static List<List<List<String>>> readExcelWithoutTitle(String filePath) throws Exception {
		return readExcelWithoutTitle(filePath, null);
	}

	/**
	 * 读取excel内容，一个excel对应多个页签，一个页签对应多个行，无表头行
	 * @param filePath
	 *            excel文件路径
	 * @param callback
	 *            回调函数，参数1 sheet 页签对象，参数2 sheetno 页签编号，参数3 row 行对象，参数4 rowno 行编号， 参数5 cell 单元格对象，参数6 cellno 单元格编号，
	 *            参数7 cellValue 单元格内容，返回为null时使用cellValue的值
	 * @return List<List<List<String>>>
	 * @throws Exception
	 */
	public static List<List<List<String>>> readExcelWithoutTitle(String filePath, CallBack callback) throws Exception {
		// Extension rules are the same as in createExcel.
		String fileType = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()); // 获取文件后缀
		InputStream is = null;
		Workbook workbook = null;
		Sheet sheet = null;
		try {
			is = new FileInputStream(filePath);
			if (fileType.equals("xls")) {
				workbook = new HSSFWorkbook(is);
			} else if (fileType.equals("xlsx")) {
				workbook = new XSSFWorkbook(is);
			} else {
				throw new Exception("读取的不是excel文件");
			}
			List<List<List<String>>> result = new ArrayList<List<List<String>>>();// 对应excel文件
			int sheetSize = workbook.getNumberOfSheets();// 文件页码
			String value = null;
			Row row = null;
			Cell cell = null;
			for (int i = 0; i < sheetSize; i++) {
				sheet = workbook.getSheetAt(i);
				List<List<String>> sheetList = new ArrayList<List<String>>();// 对应页签
				int rowSize = sheet.getLastRowNum() + 1;
				for (int j = 0; j < rowSize; j++) {
					row = sheet.getRow(j);
					if (row != null) {
						int cellSize = row.getLastCellNum();
						// Missing cells are added as null, so index k in rowList is always column
						// k. Rows with no cells still yield an empty list.
						List<String> rowList = new ArrayList<String>();
						for (int k = 0; k < cellSize; k++) {
							cell = row.getCell(k);
							value = null;
							if (cell != null) {
								value = cell.toString();
							}
							if (callback != null) {
								// A null return keeps the original value. Callback exceptions
								// propagate and stop the read.
								String s = (String) callback.call(sheet, i, row, j, cell, k, value);
								if (s != null) {
									value = s;
								}
							}
							rowList.add(value);
						}
						sheetList.add(rowList);
					}
				}
				result.add(sheetList);
			}
			return result;
		} catch (Exception e) {
			throw e;
		} finally {
			if (workbook != null)
				try {
					workbook.close();
				} catch (Exception e) {
				}
			if (is != null)
				try {
					is.close();
				} catch (Exception e) {
				}
		}
	}
	
	//************************************ read word *******************************************
	
	/**
	 * 读取word文档（doc/docx）
	 * @param filePath
	 *            文件路径
	 * @return String
	 * @throws Exception
	 */
	@SuppressWarnings("resource")
	public static String readWord(String filePath) throws Exception {
		// A null path yields an empty string rather than an exception.
		if (filePath == null) {
			return "";
		}
		// 默认2010版本
		int version = 2010;

		// Matching here ignores case, unlike the Excel methods. Requiring pos > 0 means a name
		// such as ".doc" keeps the default. Any extension other than "doc", including none, is
		// read as docx.
		int pos = filePath.lastIndexOf('.');
		if (pos > 0) {
			String postfix = filePath.substring(pos + 1);
			if ("doc".equalsIgnoreCase(postfix)) {
				version = 2003;
			} else if ("docx".equalsIgnoreCase(postfix)) {
				version = 2010;
			}
		}

		String content = "";

		// The version number chosen above selects the reader registered in the static block below.
		TextReader reader = readers.get(version);
		if (reader != null) {
			content = reader.readText(filePath);
		}

		return content;
	}

	/**
	 * Readers are keyed by the version numbers used in readWord. The static block fills the map
	 * when the class is initialised, before any static method can run.
	 */
	private static HashMap<Integer, TextReader> readers = new HashMap<Integer, TextReader>();

	static {
		readers.put(2003, new DocReader());
		readers.put(2010, new DocxReader());
	}

	private static interface TextReader {
		String readText(String filePath) throws Exception;
	}

	/**
	 * Uses the HWPF extractor, which reads the binary Word format.
	 */
	private static class DocReader implements TextReader {
		@Override
		public String readText(String filePath) throws Exception {
			InputStream is = new FileInputStream(new File(filePath));
			WordExtractor ex = new WordExtractor(is);
			String text2003 = ex.getText();
			ex.close();
			return text2003;
		}
	}

	/**
	 * Opens the file as an OOXML package by path and extracts its body text with the XWPF
	 * extractor.
	 */
	private static class DocxReader implements TextReader {
		@Override
		public String readText(String filePath) throws Exception {
			OPCPackage opcPackage = POIXMLDocument.openPackage(filePath);
			POIXMLTextExtractor extractor = new XWPFWordExtractor(opcPackage);
			String text2010 = extractor.getText();
			extractor.close();
			return text2010;
		}
	}

}
