/*
 * Zips a folder holding a file and a file in a subfolder, unzips it into a folder that does not
 * exist yet, and checks both contents. This shows that entries are stored relative to the source
 * folder and that unzip creates the missing folders.
 */
package abu.systemutil;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCompressTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void zipAndUnzipAFolder() throws Exception {
		File src = dir.newFolder("src");
		new File(src, "sub").mkdirs();
		Files.write(new File(src, "a.txt").toPath(), "A".getBytes());
		Files.write(new File(src, "sub/b.txt").toPath(), "B".getBytes());
		String zip = new File(dir.getRoot(), "src.zip").getPath();
		FileCompress.zip(src.getPath(), zip);
		File out = new File(dir.getRoot(), "out");
		FileCompress.unzip(zip, out.getPath());
		assertEquals("A", new String(Files.readAllBytes(new File(out, "a.txt").toPath())));
		assertEquals("B", new String(Files.readAllBytes(new File(out, "sub/b.txt").toPath())));
	}
}
