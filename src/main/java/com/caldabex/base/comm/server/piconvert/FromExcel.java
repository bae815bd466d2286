/*
 * Turns a spreadsheet into JPEG page images by driving Excel over COM through JACOB, then handing
 * each PDF to PdfToImage. convert reads params[0] as the file path, [2] and [3] as Integer width
 * and height, and [4] as a Long. Each branch opens a COM single-threaded apartment, opens the
 * workbook hidden, writes PDFs beside the source, then closes the workbook, quits Excel and
 * releases COM in finally. Only after that does it render and delete the PDFs.
 */
package com.caldabex.base.comm.server.piconvert;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.File;
import java.util.ArrayList;

public class FromExcel implements ImageConverter {
	@Override
	public void convert(Object... params) {
		String localFileName = (String)params[0];
		// The suffix test is case-sensitive, so "a.XLS" and "a.xlsx" both take the single-PDF
		// export path.
		if(localFileName.endsWith(".xls")) {
			convertWorkbookSheets(params);
		} else {
			convertWorkbookAsPdf(params);
		}
	}
	
	private void convertWorkbookSheets(Object... params){
		// Keeps sheet order, because the list index later becomes the image prefix: with two
		// sheets, the first PDF yields "0-0.jpg" and the second "1-0.jpg".
		ArrayList<String> pdfFileList = new ArrayList<String>();
		String localFileName = (String)params[0];
		// These casts run before any COM setup, so a missing or wrongly typed argument throws here
		// without starting Excel.
		int width = (Integer)params[2];
		int height = (Integer)params[3];
		long UTC = (Long)params[4];
		File localFile =  new File(localFileName);
		String localPathName = localFile.getParent();
	    // Must run before the ActiveXComponent is created; the finally releases it whether or not
	    // the workbook opened.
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
		    excel = Dispatch.invoke(excels,"Open",Dispatch.Method, 
		    		new Object[]{localFileName, new Variant(false),new Variant(false)},new int[9])
		    		.toDispatch();
			sheets = Dispatch.get(excel, "Sheets").toDispatch();
			int count = Dispatch.get(sheets, "Count").getInt(); 
			// COM collections are 1-based, so j runs from 1 to Count; the loop also stops if the
			// sheets dispatch pointer is zero.
			for (int j = 1; j <= count && sheets.m_pDispatch != 0; ++j) {
				sheet = Dispatch.invoke(sheets, "Item", Dispatch.Method, 
						new Object[]{new Integer(j)}, new int[1]).toDispatch();
				String sheetname = Dispatch.get(sheet, "name").toString();
				// The sheet is made active and selected before SaveAs, which is invoked on the
				// workbook rather than on the sheet.
				Dispatch.call(sheet, "Activate");
				Dispatch.call(sheet, "Select");
				// For sheet 2 named "Sales", this gives "2_Sales-<millis>.pdf" in the source
				// file's directory.
				String pdfFileName = localPathName+File.separator+j+"_"+sheetname+"-"+System.currentTimeMillis()+".pdf"; // 保存的新文件名
				Dispatch.invoke(excel,"SaveAs",Dispatch.Method,  	
								new Object[]{pdfFileName,new Variant(57),
							      new Variant(false),new Variant(57),new Variant(57),new Variant(false),new Variant(true),
							      new Variant(57),new Variant(false),new Variant(true),new Variant(false)},new int[1]);
				pdfFileList.add(pdfFileName);
			}
		} catch(Exception e) {
			// Errors are printed, not rethrown, so PDFs saved before the failure are still
			// converted below.
			e.printStackTrace();
		} finally {
	        if(excel != null) {
	        	try{
	        		Dispatch.call(excel,"Close",new Object[]{new Variant(true)});
	        	} catch(Exception e){}
	        }
	        
	        if (actcom != null) {
	        	try{
	        		actcom.invoke("Quit", new Variant[]{});
	        	} catch(Exception e) {}
	        }
	        try{
	        	ComThread.Release();
	        } catch(Exception e) {}
	    }
		// Runs after Excel has quit. Each PDF is deleted once its pages are rendered, and list
		// index j becomes the image prefix.
		for(int j=0;j<pdfFileList.size();j++){
			String pdfPath = pdfFileList.get(j);
			PdfToImage.convertPdfToImages(pdfPath, width, height, UTC, j);
			File pdfFile = new File(pdfPath);
			if(pdfFile.exists())
				pdfFile.delete();
		}
	}
	
	private void convertWorkbookAsPdf(Object... params){
		String localFileName = (String)params[0];
		int width = (Integer)params[2];
		int height = (Integer)params[3];
		long UTC = (Long)params[4];
		File localFile =  new File(localFileName);
		String localPathName = localFile.getParent();
	    //生成文件名
	    String pdfFileName = localPathName+File.separator+"1_"+System.currentTimeMillis()+".pdf"; 
	    ComThread.InitSTA(true);
		ActiveXComponent actcom = new ActiveXComponent("Excel.Application");
		Dispatch excels = null;
		Dispatch excel = null;
		try {
			actcom.setProperty("Visible", new Variant(false));
		    actcom.setProperty("AutomationSecurity", new Variant(3));
		    excels = actcom.getProperty("Workbooks").toDispatch();
		    excel = Dispatch.invoke(excels,"Open",Dispatch.Method, 
		    		new Object[]{localFileName, new Variant(false),new Variant(false)},new int[9])
		    		.toDispatch();
	        Dispatch.invoke(excel,"ExportAsFixedFormat",1,new Object[]{new Variant(0),pdfFileName,new Variant(0)},new int[1]);
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
	        if(excel != null) {
	        	try{
	        		Dispatch.call(excel,"Close",new Object[]{new Variant(true)});
	        	} catch(Exception e){}
	        }
	        
	        if (actcom != null) {
	        	try{
	        		actcom.invoke("Quit", new Variant[]{});
	        	} catch(Exception e) {}
	        }
	        try{
	        	ComThread.Release();
	        } catch(Exception e) {}
	    }
		// Reached even when the export threw, because the catch above only prints.
		PdfToImage.convertPdfToImages(pdfFileName, width, height, UTC, 1);
		File pdfFile = new File(pdfFileName);
		if(pdfFile.exists())
			pdfFile.delete();
	}
	
	/**
	 * Sample call; the second argument fills params[1], which convert does not read.
	 */
	public static void main(String[] args) {
		(new FromExcel()).convert("E:\\pic\\test.xlsx", "E:\\pic\\bb", 800, 600, 123456L);
	}
}
