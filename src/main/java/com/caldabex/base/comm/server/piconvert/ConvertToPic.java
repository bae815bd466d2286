/*
 * Reacts to file-transfer control events for the convert service. A put converts the uploaded file
 * into JPEG images in the same directory, choosing a converter by extension, and then deletes the
 * upload. A get deletes the named file. Events for other services are ignored.
 */
package com.caldabex.base.comm.server.piconvert;

import abu.pool.net.tcp.FTPControl;
import abu.pool.service.Event;

import java.io.File;
import java.util.HashMap;

public class ConvertToPic implements Event {
	public ConvertToPic() {
		
	}
	
	@Override
	public void notice(Object... params) {
		// Expects the FTPControl at params[2]; a shorter array or an object of another type
		// throws.
		FTPControl controlReq = (FTPControl)params[2];
		String serviceID = controlReq.getParam(2);
		if("convert".equals(serviceID)) {
			//convert service
			String command = controlReq.getCommand();
			if("get".equals(command)) {
				String target = controlReq.getParam(0);
				File deleteFile =  new File(target);
				deleteFile.delete();
			} else if("put".equals(command)) {
				String localFileName = controlReq.getParam(1);
				// A non-numeric width, height or UTC parameter throws NumberFormatException before
				// any conversion starts.
				int width = Integer.parseInt(controlReq.getParam(4));
				int height = Integer.parseInt(controlReq.getParam(5));
				long UTC = Long.parseLong(controlReq.getParam(6));
				convertFile(localFileName, width, height, UTC);
			} else {
				System.out.println("Invalid command [" + command + "]");
			}
		}
	}
	
	// converters by lower-case file extension
	private static HashMap<String, ImageConverter> converters = new HashMap<String, ImageConverter>();
	static {
		converters.put("jpg", new ImageToJpeg());
		converters.put("bmp", new ImageToJpeg());
		converters.put("png", new ImageToJpeg());
		converters.put("pdf", new PdfToImage());
		converters.put("doc", new WordToPdf());
		converters.put("docx", new WordToPdf());
		converters.put("ppt", new WordToPdf());
		converters.put("pptx", new WordToPdf());
		converters.put("xls", new FromExcel());
		converters.put("xlsx", new FromExcel());
	}
	private void convertFile(String localFileName, int width, int height, long UTC){
		int index = localFileName.lastIndexOf(".");
		String suffix = "jpg";
		String partFileName = localFileName;
		// For example, /tmp/a.Docx gives suffix docx and partFileName /tmp/a, while report. or
		// report keep the jpg default and the full name.
		if(index < 0 || index+1 == localFileName.length()) {//no extension: treat as jpg
		} else {
			suffix = localFileName.substring(index+1).toLowerCase();
			partFileName = localFileName.substring(0, index);
		}
		ImageConverter from = converters.get(suffix);
		if(from != null){
			from.convert(localFileName, partFileName, width, height, UTC);
		}
		// Runs whether or not a converter matched; for jpg, bmp and png the converter has already
		// renamed the file, so this delete finds nothing.
		File localFile =  new File(localFileName);
		localFile.delete();
	}
}
