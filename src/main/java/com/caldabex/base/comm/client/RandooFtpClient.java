/*
 * FTP client whose methods each open a connection, run their transfers and close it in a finally
 * block, so a failure still releases the connection.
 */
package com.caldabex.base.comm.client;

import abu.pool.net.tcp.FTPClientConnection;
import abu.systemutil.SystemUtil;

public class RandooFtpClient extends FTPClientConnection {

	public RandooFtpClient(String ip, int ftpPort) throws Exception {
		super(ip, ftpPort, 600);
	}
	public RandooFtpClient(String ip) throws Exception {
		// Without a port argument, 20152 is used.
		super(ip, 20152, 600);
	}
	
	/**
	 * FTP上传并转图片的功能。（固定使用1024,768的宽高，1024*768像素比。）默认使用C:\\pictmp目录。
	 * @param sourceFile 本地的资源文件地址。
	 * @param targetPath 转换完成后生成的图片地址。
	 */
	public void convertToPic(String sourceFile,String targetPath) throws Exception {
		convertToPic(sourceFile,"C:\\pictmp",targetPath);
	}
	/**
	 * FTP上传并转图片的功能。（固定使用1024,768的宽高，1024*768像素比。）
	 * @param sourceFile 本地的资源文件地址。
	 * @param remotePath 路径为自己设置本机的路径。
	 * @param targetPath 转换完成后生成的图片地址。
	 */
	public void convertToPic(String sourceFile, String remotePath,String targetPath) throws Exception {
		// The same argument array, with one UID from SystemUtil.getUID, goes to both putDir and
		// getDir, so the upload and the download share it.
		String args[]=new String[5];
		args[0] = "convert";
		args[1] = "fid";
		args[2] = "1024";
		args[3] = "768";
		args[4] = SystemUtil.getUID();
		open();
		try {
			putDir( sourceFile, remotePath, args);
			getDir(remotePath, targetPath, args);
		} finally {
			close();
		}
	}
	
	/**
	 * 列出远程目录。
	 */
	public String[] listRemoteFile(String remotePath) throws Exception{
		String fileList[]=new String[0];
		open();
		try {
			fileList=list(remotePath);
		} finally {
			close();
		}
		return fileList;
	}
}
