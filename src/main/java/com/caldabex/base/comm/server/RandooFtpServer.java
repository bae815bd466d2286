/*
 * FTP service whose clients are confined to a configured root directory and whose service runs the
 * ConvertToPic event. start runs the connection on one background thread that reopens it forever:
 * whenever open returns or throws, the connection is closed if still open and then reopened after
 * 60 seconds.
 */
package com.caldabex.base.comm.server;

import abu.configlib.ConfigLib;
import abu.pool.net.tcp.FTPServerConnection;
import abu.pool.service.Event;

import com.caldabex.base.comm.server.piconvert.ConvertToPic;

/**
 * Randoo FTP Server
 * 
 */
public class RandooFtpServer extends FTPServerConnection implements Runnable {
	
    public RandooFtpServer() throws Exception {
        this(20152);
    }

    public RandooFtpServer(int port) throws Exception {
        super(port, 600);
        // 客户端只能读写该目录之内的文件，缺省为客户端默认使用的 C:\pictmp
        String root = ConfigLib.getInstance().getSystemItemValue("BASE", "RANDOO_FTP_ROOT");
        setRoot(root != null ? root : "C:\\pictmp");

        service.setEventList(new Event[] { new ConvertToPic() });
    }

    public void start() {
        // A second call does nothing, so only one loop thread ever runs.
        if (thread == null) {
            thread = new Thread(this, "randooftpserver");
            thread.start();
        }
    }

    /**
     * Call this only after start, because thread is null before then.
     */
    public boolean isStarted() {
        return thread.isAlive();
    }

    @Override
    public void run() {
        while (true) {
            try {
                open();
            } catch (Exception e) {
                // 关闭并等待后重新打开
            } finally {
                try {
                    if (!isClosed()) {
                        close();
                    }
                    Thread.sleep(60000);
                } catch (Exception e1) {
                }
            }
        }
    }

    private Thread thread;
}
