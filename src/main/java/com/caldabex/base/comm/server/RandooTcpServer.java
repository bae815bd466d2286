/*
 * TCP server whose request handling is a fixed chain of three actions sharing one message format.
 * HeadParser reads the head and body, TransAction runs the transaction for the fid, and
 * ResponseWrapper packs the reply. The server runs on its own thread and reopens its connection
 * after each close or failure.
 */
package com.caldabex.base.comm.server;

import abu.pool.net.tcp.TCPParserAction;
import abu.pool.net.tcp.TCPServerConnection;
import abu.pool.net.tcp.TCPWrapperAction;
import abu.pool.service.Action;

import com.caldabex.base.comm.server.message.MessageFormat;

/**
 * Randoo TCP Server
 * 
 */
public class RandooTcpServer extends TCPServerConnection implements Runnable {

    private MessageFormat messageFormat;

    /**
     * The anonymous subclasses set their inherited parser and wrapper fields in instance
     * initializer blocks, which binds both ends of the chain to the same message format.
     */
    public RandooTcpServer(String host, int port, int timeout, final MessageFormat messageFormat) throws Exception {
        super(host, port, timeout);
        this.messageFormat = messageFormat;
        service
                .setActionList(new Action[] {
                        new TCPParserAction() {
                            {
                                parser = new HeadParser(messageFormat);
                            }
                        },
                        new TransAction(),
                        new TCPWrapperAction() {
                            {
                                wrapper = new ResponseWrapper(messageFormat);
                            }
                        } });
    }

    /**
     * Builds the same chain as the host constructor, with no host given to the superclass.
     */
    public RandooTcpServer(int port, int timeout, final MessageFormat messageFormat) throws Exception {
        super(port, timeout);
        this.messageFormat = messageFormat;
        service
                .setActionList(new Action[] {
                        new TCPParserAction() {
                            {
                                parser = new HeadParser(messageFormat);
                            }
                        },
                        new TransAction(),
                        new TCPWrapperAction() {
                            {
                                wrapper = new ResponseWrapper(messageFormat);
                            }
                        } });
    }

    public MessageFormat getMessageFormat() {
        return messageFormat;
    }

    /**
     * Only the first call creates and starts the thread.
     */
    public void start() {
        if (thread == null) {
            thread = new Thread(this, "randootcpserver");
            thread.start();
        }
    }

    public boolean isStarted() {
        return thread.isAlive();
    }

    @Override
    public void run() {
        // After open returns or throws, closes the connection if it is still open and waits 5
        // seconds before reopening, far less than the FTP server's 60. All exceptions are dropped.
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
                    Thread.sleep(5000);
                } catch (Exception e1) {
                }
            }
        }
    }

    private Thread thread;
}
