/*
 * Handles file-transfer control callbacks for the convert service. A get request deletes the named
 * file, and a put request turns the uploaded file into images, using a Converter chosen by the
 * file's extension. call pulls the request from parm[2] and convertFile derives the suffix. The
 * static converters map, filled once when the class loads and only read afterwards, supplies the
 * handler. Every handler receives the same five arguments, in the order the Converter
 * implementations read them.
 */
package com.caldabex.base.commnew.server.piconvert;

import abu.callback.CallBack;
import abu.pool.net.tcpnew.FTPControl;

import java.io.File;
import java.util.HashMap;

/* 监听目录中的请求相应事件 */
public class ConvertToPic implements CallBack {

    public Object call(Object... parm) {

        // Only the third callback argument is used, and requests whose third parameter is not
        // "convert" are ignored; null is returned either way.
        FTPControl controlReq = (FTPControl) parm[2];
        String serviceID = controlReq.getParam(2);
        if ("convert".equals(serviceID)) {
            String command = controlReq.getCommand();
            if ("get".equals(command)) {
                String target = controlReq.getParam(0);
                File deleteFile = new File(target);
                deleteFile.delete();
            } else if ("put".equals(command)) {
                String localFileName = controlReq.getParam(1);
                // Width, height and UTC arrive as text in parameters 4 to 6; a non-numeric value
                // throws NumberFormatException out of call before any conversion starts.
                int width = Integer.parseInt(controlReq.getParam(4));
                int height = Integer.parseInt(controlReq.getParam(5));
                long UTC = Long.parseLong(controlReq.getParam(6));
                convertFile(localFileName, width, height, UTC);
            } else {
                System.out.println(new StringBuilder("Invalid command [")
                        .append(command).append("]").toString());
            }
        }
        return null;
    }

    /**
     * Keys are lower-case to match the lowercased suffix built in convertFile.
     */
    private static HashMap<String, Converter> converters = new HashMap<String, Converter>();
    static {
        converters.put("jpg", new ImageConverter());
        converters.put("bmp", new ImageConverter());
        converters.put("png", new ImageConverter());
        converters.put("pdf", new PdfConverter());
        converters.put("doc", new WordConverter());
        converters.put("docx", new WordConverter());
        converters.put("ppt", new WordConverter());
        converters.put("pptx", new WordConverter());
        converters.put("xls", new FromExcel());
        converters.put("xlsx", new FromExcel());
    }

    private void convertFile(String localFileName, int width, int height,
            long UTC) {
        String suffix;
        String partFileName;

        // Example: "up/Report.DOCX" gives suffix "docx" and partFileName "up/Report"; a name with
        // no dot, or ending in a dot, keeps the whole name and falls back to "jpg".
        int index = localFileName.lastIndexOf(".");
        if (index < 0 || (index + 1) == localFileName.length()) {
            suffix = "jpg";
            partFileName = localFileName;
        } else {
            suffix = localFileName.substring(index + 1).toLowerCase();
            partFileName = localFileName.substring(0, index);
        }

        Converter from = converters.get(suffix);
        if (from != null) {
            from.convert(localFileName, partFileName, width, height, UTC);
        }
        // The source is deleted whether or not a converter matched; for images, ImageConverter has
        // already renamed it, so after a successful rename there is nothing left here to delete.
        File localFile = new File(localFileName);
        localFile.delete();
    }
}
