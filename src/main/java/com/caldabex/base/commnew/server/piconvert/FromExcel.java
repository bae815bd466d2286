/*
 * Converts an Excel file to JPEG page images by driving a hidden Excel instance through COM. Names
 * ending in .xls are saved sheet by sheet as separate PDFs, and any other workbook is exported as
 * one PDF. Each PDF is then passed to PdfConverter.convertPdfToImages and deleted. Both export
 * methods open a COM apartment first, and in their finally they close the workbook, quit Excel and
 * release COM before any PDF is rasterised.
 */
package com.caldabex.base.commnew.server.piconvert;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.File;
import java.util.ArrayList;

public class FromExcel implements Converter {

    /* 转换方法 */
    public void convert(Object... parm) {
        String localFileName = (String) parm[0];
        // The suffix check is case-sensitive, so test.xlsx or TEST.XLS take the whole-workbook
        // path. The export methods cast parm[0] to a String path, parm[2] and parm[3] to Integers
        // and parm[4] to a Long, so other types throw.
        if (localFileName.endsWith(".xls")) {
            exportSheets(parm);
        } else {
            exportWorkbook(parm);
        }
    }

    /* 按工作表逐个导出 */
    private void exportSheets(Object... parm) {
        // Holds each PDF saved inside the try so rasterising can wait until Excel has quit. If a
        // later sheet fails, the PDFs already listed are still converted and deleted.
        ArrayList<String> pdfFileList = new ArrayList<String>();
        String localFileName = (String) parm[0];
        int width = (Integer) parm[2];
        int height = (Integer) parm[3];
        long UTC = (Long) parm[4];

        File localFile = new File(localFileName);
        String localPathName = localFile.getParent();
        // COM must be initialised on this thread before the Excel component is created; the
        // matching Release is in the finally.
        ComThread.InitSTA(true);
        Dispatch sheet = null;
        Dispatch sheets = null;

        ActiveXComponent actcom = new ActiveXComponent("Excel.Application");
        Dispatch excel = null;
        // A workbook that fails to open still reaches the finally, so Excel quits.
        try {
            actcom.setProperty("Visible", new Variant(false));
            actcom.setProperty("AutomationSecurity", new Variant(3));
            Dispatch excels = actcom.getProperty("Workbooks").toDispatch();
            excel = Dispatch.invoke(
                    excels,
                    "Open",
                    1,
                    new Object[] { localFileName, new Variant(false),
                            new Variant(false) }, new int[9]).toDispatch();

            sheets = Dispatch.get(excel, "Sheets").toDispatch();
            int count = Dispatch.get(sheets, "Count").getInt();

            // Sheets are indexed from 1 through Count, and the loop also stops once the sheets
            // dispatch holds a zero pointer.
            for (int j = 1; j <= count && sheets.m_pDispatch != 0L; j++) {
                sheet = Dispatch.invoke(sheets, "Item", 2,
                        new Object[] { new Integer(j) }, new int[1])
                        .toDispatch();
                String sheetname = Dispatch.get(sheet, "name").toString();
                // Activating and selecting the sheet makes it the active one when the workbook is
                // saved below.
                Dispatch.call(sheet, "Activate");
                Dispatch.call(sheet, "Select");

                // For example, sheet 2 named Data becomes <source dir>/2_Data-<current
                // millis>.pdf, and the timestamp keeps repeated runs from reusing a name.
                String pdfFileName = new StringBuilder(String.valueOf(localPathName))
                        .append(File.separator).append(j).append("_")
                        .append(sheetname).append("-")
                        .append(System.currentTimeMillis()).append(".pdf")
                        .toString();
                Dispatch.invoke(excel, "SaveAs", 1, new Object[] { pdfFileName,
                        new Variant(57), new Variant(false), new Variant(57),
                        new Variant(57), new Variant(false), new Variant(true),
                        new Variant(57), new Variant(false), new Variant(true),
                        new Variant(false) }, new int[1]);
                pdfFileList.add(pdfFileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // excel is still null if Open failed; the exception that follows is swallowed, so
                // Quit and Release still run.
                Dispatch.call(excel, "Close", new Object[] { new Variant(true) });
            } catch (Exception e) {
            }

            if (actcom != null) {
                try {
                    actcom.invoke("Quit", new Variant[0]);
                } catch (Exception e) {
                }
            }

            try {
                ComThread.Release();
            } catch (Exception e) {
            }
        }

        // The list index j becomes the image prefix, not the 1-based sheet number. The first
        // sheet's pages become 0-0.jpg, 0-1.jpg and the second's 1-0.jpg, and each PDF is removed
        // after it is rasterised.
        for (int j = 0; j < pdfFileList.size(); j++) {
            String s = pdfFileList.get(j);
            PdfConverter.convertPdfToImages(s, width, height, UTC, j);
            File pdfFile = new File(s);
            if (pdfFile.exists()) {
                pdfFile.delete();
            }
        }
    }

    /* 导出工作簿 */
    private void exportWorkbook(Object... parm) {
        String localFileName = (String) parm[0];
        int width = (Integer) parm[2];
        int height = (Integer) parm[3];
        long UTC = (Long) parm[4];

        File localFile = new File(localFileName);
        String localPathName = localFile.getParent();
        // One PDF holds the whole workbook, named 1_<millis>.pdf beside the source file.
        String pdfFileName = new StringBuilder().append(localPathName)
                .append(File.separator).append("1_")
                .append(System.currentTimeMillis()).append(".pdf").toString();

        ComThread.InitSTA(true);
        ActiveXComponent actcom = new ActiveXComponent("Excel.Application");
        Dispatch excels = null;
        Dispatch excel = null;
        try {
            actcom.setProperty("Visible", new Variant(false));
            actcom.setProperty("AutomationSecurity", new Variant(3));
            excels = actcom.getProperty("Workbooks").toDispatch();
            excel = Dispatch.invoke(
                    excels,
                    "Open",
                    1,
                    new Object[] { localFileName, new Variant(false),
                            new Variant(false) }, new int[9]).toDispatch();
            Dispatch.invoke(excel, "ExportAsFixedFormat", 1, new Object[] {
                    new Variant(0), pdfFileName, new Variant(0) }, new int[1]);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                Dispatch.call(excel, "Close", new Object[] { new Variant(true) });
            } catch (Exception e) {
            }

            if (actcom != null) {
                try {
                    actcom.invoke("Quit", new Variant[0]);
                } catch (Exception e) {
                }
            }

            try {
                ComThread.Release();
            } catch (Exception e) {
            }
        }

        // Runs only after Excel has quit. Start index 1 names the pages 1-0.jpg, 1-1.jpg and so
        // on.
        PdfConverter.convertPdfToImages(pdfFileName, width, height, UTC, 1);
        File pdfFile = new File(pdfFileName);
        if (pdfFile.exists()) {
            pdfFile.delete();
        }
    }

    /**
     * Sample entry point that sends an .xlsx file through convert, so it takes the exportWorkbook
     * path.
     */
    public static void main(String[] args) {
        FromExcel excel = new FromExcel();
        excel.convert("E:\\pic\\test.xlsx", "E:\\pic\\bb", 800, 600, 123456L);
    }
}
