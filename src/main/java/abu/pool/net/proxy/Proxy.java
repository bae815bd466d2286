/*
 * Runs an external command in a given working directory and returns its standard output and
 * standard error as text. Standard error is read on a separate thread through a FutureTask while
 * the calling thread reads standard output. Both are decoded line by line with the chosen charset.
 */
package abu.pool.net.proxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.concurrent.FutureTask;

public class Proxy {
	/**
	 * Uses the GBK charset to decode both streams.
	 */
	public static String[] execCommand(String cmd, String workPath) throws Exception{
		return execCommand(cmd, workPath, "gbk");
	}
	
	/**
	 * Returns a two-element array: index 0 holds standard output and index 1 standard error, each
	 * line ending with a newline.
	 */
	public static String[] execCommand(String cmd, String workPath, String charset) throws Exception{
		String[] response = new String[2];
		Process process = Runtime.getRuntime().exec(cmd, null, new File(workPath));
		InputStream in = process.getInputStream();
		InputStream err = process.getErrorStream();
		// 错误输出由另一线程同时读取，以免其管道写满后命令阻塞
		FutureTask<String> errText = new FutureTask<String>(() -> readStream(err, charset));
		new Thread(errText).start();
		response[0] = readStream(in, charset);
		// get() blocks until the reader thread reaches the end of the error stream, so both texts
		// are complete when the method returns.
		response[1] = errText.get();
		return response;
	}
	
	/**
	 * Reading line by line drops the original line endings and appends a single newline after each
	 * line.
	 */
	private static String readStream(InputStream in, String charset) throws Exception{
		StringBuilder out = new StringBuilder();
		Reader streamReader = new InputStreamReader(in, charset);
		BufferedReader reader = new BufferedReader(streamReader);
		String s = null;
		while((s = reader.readLine()) != null){
			out.append(s).append("\n");
		}
		streamReader.close();
		reader.close();
		return out.toString();
	}
	
	public static void main(String[] args) throws Exception{
		String[] s = Proxy.execCommand("cmd /C dir", "D:\\");
		System.out.println(s[0]);
	}
}
