/*
 * A checked exception whose toString returns its message followed by one stack frame per line,
 * built by a static helper that also accepts any other Exception.
 */
package abu.exception;

/**
 * 异常处理类
 */
public class AbuException extends Exception {

    private static final long serialVersionUID = 1L;


    public AbuException() {
        super();
    }

    public AbuException(String msg) {
        super(msg);
    }

    @Override
    public String toString() {
        return getStackTraceInfo(this);
    }
    
    public String getStackTraceInfo() {
        return getStackTraceInfo(this);
    }
    
    /**
     * The message comes first, then each frame is added after a newline; a null message is
     * rendered as the text "null" once frames are added, and with no frames the message is
     * returned unchanged, possibly null.
     */
    public static String getStackTraceInfo(Exception e) {
        String info = e.getMessage();
        
        StackTraceElement[] steList = e.getStackTrace();
        
        if (steList != null) {
            for (StackTraceElement ste : steList) {
                info += ("\n" + ste);
            }
            
            return info;
        }
        
        return info;
    }
}
