/*
 * Client connection that uses port 20152 by default and passes the value 600 to the base class.
 * Each public operation opens the connection, does its work and closes it in a finally block, so
 * the connection is released even when a transfer throws. convertToPic uploads a source file to a
 * remote directory together with a "convert" argument list, then downloads from that directory
 * into the target path.
 */
package com.caldabex.base.commnew.client;

import abu.pool.net.tcpnew.FTPClientConnection;
import abu.systemutil.SystemUtil;

public class RandooFtpClient extends FTPClientConnection {

	public RandooFtpClient(String host, int port) throws Exception {
		super(host, port, 600);
	}

	public RandooFtpClient(String host) throws Exception {
		super(host, 20152, 600);
	}

	public void convertToPic(String sourceFile, String targetPath) throws Exception {    
		// When no remote directory is given, a fixed Windows path is used.
		convertToPic(sourceFile, "C:\\pictmp", targetPath);
	}    

	public void convertToPic(String sourceFile, String remotePath, String targetPath) throws Exception {    
	    // The args array is built once with a single getUID value and passed to both putDir and
	    // getDir.
	    String[] args = new String[] { "convert", "fid" , "1024", "768", SystemUtil.getUID()};    
    	this.open();
	    try{    
	        this.putDir(sourceFile, remotePath, args);    
	        this.getDir(remotePath, targetPath, args);  
	    }finally{  
	        this.close();   
	    }	    
	}

	public String[] listRemoteFile(String remotePath) throws Exception{
		// Starts as an empty array, but if list throws, the exception propagates after close and
		// nothing is returned.
		String[] fileList = new String[0];
    	this.open();  
	    try{
	    	fileList = this.list(remotePath);
	    }finally{    
	        this.close();    
	    }
	    return fileList;
	}

}
