/*
 * Packs a file or directory tree into a zip archive, and unpacks an archive into a directory. zip
 * walks the tree recursively through addToZip, and every entry goes into one shared
 * ZipOutputStream that zip closes at the end. unzip reads entry names as GBK and rejects any entry
 * whose canonical path falls outside the target. It creates missing parent folders and copies each
 * file in 1024-byte chunks.
 */
package abu.systemutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class FileCompress {

	//读写缓冲区大小
	private static final int BUFFER_SIZE = 1024;
	
	/**
	 * 压缩文件的函数
	 * @param path
	 * @param zipFile
	 * @throws Exception
	 */
	public static void zip(String path, String zipFile) throws Exception {
		File file = new File(path);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			addToZip(file, out, "");
		}finally {
			out.close();
		}
	}
	
	/**
	 * 解压文件的函数
	 * @param zipFile
	 * @param path
	 * @throws Exception
	 */
	@SuppressWarnings("resource")
	public static void unzip(String zipFile, String path) throws Exception {
		File outFile = new File(path);
		if (!outFile.exists()) {
			outFile.mkdirs();
		}
		// 解压目标目录的规范路径，用于防止条目名跳出目标目录
		String outPath = outFile.getCanonicalPath() + File.separator;
		// Entry names are decoded as GBK, not UTF-8.
		ZipFile zf = new ZipFile(zipFile,Charset.forName("gbk"));
		for(Enumeration<?> en = zf.entries();en.hasMoreElements();) {
			
			ZipEntry entry = (ZipEntry)en.nextElement();
			
			if(entry.isDirectory()){
				String dirName = entry.getName();
				// Drops the trailing slash, so "a/b/" becomes "a/b".
				dirName = dirName.substring(0,dirName.length()-1);
				File file = new File(outFile.getPath() + File.separator + dirName);
				// A separator is added before the prefix test so that an entry naming the target
				// directory itself still matches outPath.
				if (!(file.getCanonicalPath() + File.separator).startsWith(outPath)) {
					throw new Exception("Illegal zip entry: " + entry.getName());
				}
				file.mkdirs();
				continue;
			}
			else{
				String strFilePath = outFile.getPath() + File.separator + entry.getName();
				File file = new File(strFilePath);		
				// A name such as "../x" resolves outside outPath, so extraction stops with an
				// exception.
				if (!file.getCanonicalPath().startsWith(outPath)) {
					throw new Exception("Illegal zip entry: " + entry.getName());
				}
				if (!file.exists()) {
					// Splits the entry name on "/" and rebuilds only its folder part. For example,
					// "a/b/c.txt" yields the folders "a" and "b", joined with the platform
					// separator.
					String[] arrFolderName = entry.getName().split("/");
					String strRealFolder = "";
					for(int i = 0; i < (arrFolderName.length - 1); i++){
						strRealFolder += arrFolderName[i] + File.separator;
					}
					strRealFolder = outFile.getPath() + File.separator + strRealFolder;
					File tmpDir = new File(strRealFolder);
					tmpDir.mkdirs();
				}	
				file.createNewFile();
				InputStream in = zf.getInputStream(entry);
				FileOutputStream out = new FileOutputStream(file);
				
				try {
					byte[] buffer = new byte[BUFFER_SIZE];
					int count;				
					while((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				}finally {
					out.close();
					in.close();
				}				
							
			}
		}
		zf.close();
	}
	
	/**
	 * 把文件添加到压缩文件中
	 * @param file
	 * @param out
	 * @param base
	 * @throws Exception
	 */
	private static void addToZip(File file, ZipOutputStream out, String base) throws Exception {
		if (file.isDirectory()) {
			File[] list = file.listFiles();
			// For the top directory base is empty, so its entry is named "/" and its children get
			// bare names. For example, d/s/x becomes "/", then "s/", then "s/x".
			out.putNextEntry(new ZipEntry(base + "/"));
			base = base.length() == 0 ? "" : base + "/" ; 
			for (int i = 0; i < list.length; i++) {
				addToZip(list[i], out, base + list[i].getName());
			}
		}
		else {	 
			// When the top-level path is a single file, base is empty and the entry takes the
			// file's own name.
			if(base.length() > 0){
				out.putNextEntry(new ZipEntry(base));
			}
			else{  
				out.putNextEntry(new ZipEntry(file.getName()));
			}
			
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				int count;
				while((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			}
			finally {
				in.close();
			}
		}
	}
	
	public static void main(String[] args) throws Exception{
			zip("D:\\test", "D:\\test.rar");
	}
}
