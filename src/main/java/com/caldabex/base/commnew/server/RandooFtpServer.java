/*
 * Sets up an FTP server connection on the given port, with its root directory taken from the
 * BASE/RANDOO_FTP_ROOT config item. start() runs open() on a background thread in an endless loop,
 * closing the connection if it is still open and waiting 60 seconds after each return or
 * Exception.
 */
package com.caldabex.base.commnew.server;

import abu.configlib.ConfigLib;
import abu.pool.net.tcpnew.FTPServerConnection;

import com.caldabex.base.commnew.server.piconvert.ConvertToPic;

public class RandooFtpServer extends FTPServerConnection {
	
	public RandooFtpServer(int port)
			throws Exception {
			super(port, 
					600,
					new ConvertToPic()
					);
			// 客户端只能读写该目录之内的文件，缺省为客户端默认使用的 C:\pictmp
			String root = ConfigLib.getInstance().getSystemItemValue("BASE", "RANDOO_FTP_ROOT");
			// C:\pictmp is used when the config item is absent.
			setRoot(root != null ? root : "C:\\pictmp");

	}
	
	@Override
	public void start() {
		Thread th = new Thread(
			() -> {
				while (true) {
					try {
						this.open();
					} catch (Exception e) {
						try {
							if(!this.isClosed()){
								this.close();
							}
							Thread.sleep(60000);
						} catch (Exception e1) {
						}
						continue;
					} catch (Throwable e) {
						try {
							if(!this.isClosed()){
								this.close();
							}
							Thread.sleep(60000);
						} catch (Exception e1) {
						}
						// An Error or other non-Exception Throwable is rethrown after the close
						// and wait, which ends the loop and its thread.
						throw e;
					}
					try {
						if(!this.isClosed()){
							this.close();
						}
						Thread.sleep(60000);
					} catch (Exception e) {
					}
				}
			}
		);

		th.start();
	}

}
