/*
 * Appends timestamped entries to a text log file: byte arrays are written as hex using
 * SystemUtil.bin2Hex, and other entries as printf-style messages. Each log call builds one entry,
 * then writeLog opens the file in append mode, writes the entry and closes it, so no file handle
 * stays open between calls. mode chooses between one file directly under path and a file inside a
 * subdirectory named by SystemUtil.getCurrentDate.
 */
package abu.log;

import abu.systemutil.SystemUtil;

import java.io.File;
import java.io.FileWriter;

/**
 * 二进制日志类
 */
public class BinLog {
    
    public static final int MODE_ONLY = 0;      // 记录单一的日志文件, default
    
    public static final int MODE_DAILY = 1;     // 使用日期目录管理日志文件
    
    private String path;        // 日志文件存放路径
    
    private String fileName;    // 日志文件名称
    
    public BinLog() {
        // With no arguments, logs go to the current directory under a generated file name.
        this(".");
    }
    
    public BinLog(String path) {
        this(path, null);
    }
    
    public BinLog(String path, String file) {
        this(path, MODE_ONLY, file);
    }
    
    public BinLog(String path, int mode, String fileName) {
        
        this.path = path;
        this.mode = mode;
        
        // 自动创建日志路径
        (new File(path)).mkdirs();
        
        if (fileName == null) {
            // A null name is replaced by SystemUtil.getUID() plus ".log".
            this.fileName = SystemUtil.getUID() + ".log";
        } else {
            this.fileName = fileName;
        }
    }
    
    /**
     * Log binary stream
     * @param bin 二进制流
     */
    public void log(byte[] bin) {
        log(bin, "");
    }
    
    /**
     * Log binary stream with a title
     * @param bin 二进制流
     * @param title log title
     */
    public void log(byte[] bin, String title) {
        // Logs the whole array; a null array throws at bin.length.
        log(bin, 0, bin.length, title);
    }
    
    /**
     * Log binary stream
     * @param bin 二进制流
     * @param offset bin offset
     * @param len bin length
     * @param title log title
     */
    public void log(byte[] bin, int offset, int len, String title) {
        StringBuilder logContent = new StringBuilder();
        
        logContent.append(SystemUtil.getCurrentDateTime()).append(" "); //Time
        // Each entry is the time, a space, an optional title in 【】, CRLF, the hex line and another
        // CRLF.
        if (title != null && !title.isEmpty()) {
            logContent.append("【").append(title).append("】");  //Title
        }
        logContent.append("\r\n");
        logContent.append(SystemUtil.bin2Hex(bin, offset, len, " ", true)).append("\r\n"); //Hex数据
        
        writeLog(logContent);
    }
    
    /**
     * Log formatted text
     * @param fmt format
     * @param o 参数
     */
    public void log(String fmt, Object...o) {
        StringBuilder logContent = new StringBuilder();
        logContent.append(SystemUtil.getCurrentDateTime()).append(" "); //Time
        // String.format applies fmt to the arguments; a fmt with no specifiers is copied
        // unchanged.
        logContent.append(String.format(fmt, o)).append("\r\n"); //自定义日志
        
        writeLog(logContent);
    }
    
    /**
     * WRITE LOG
     * @param logContent
     */
    private void writeLog(StringBuilder logContent) {
        StringBuilder logFile = new StringBuilder();
        FileWriter out = null;
        
        // Any mode other than the two constants leaves the path empty, so FileWriter fails, the
        // catch prints the error and the entry is lost.
        if (mode == MODE_ONLY) {
            logFile.append(path).append(File.separator).append(fileName);
        } else if (mode == MODE_DAILY) {
            logFile.append(path).append(File.separator).append(SystemUtil.getCurrentDate());
            // The date directory is created on every write, so a new directory appears once the
            // date changes.
            new File(logFile.toString()).mkdirs();
            logFile.append(File.separator).append(fileName);
        }
        
        try {
            // true opens the file in append mode, so earlier entries are kept.
            out = new FileWriter(logFile.toString(), true);
            out.write(logContent.toString());
            out.close();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    public int getMode() {
        return mode;
    }
    
    /**
     * This initializer runs before each constructor body, so the mode passed to the constructor
     * replaces this default.
     */
    private int mode = MODE_ONLY; // 创建日志文件存储方式
    
    public static void main(String[] args) {
        // Writes a 10-byte array as one hex entry to my.log in that directory.
        BinLog log = new BinLog("C:\\logtest", "my.log");
        
        byte[] data = new byte[]{1,2,3,4,5,6,7,8,9,10};
        
        log.log(data);
    }
}
