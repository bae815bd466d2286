/*
 * Checks that getRandomStr gives twelve digits between its prefix and suffix when asked for a
 * total length of 16. It also checks that getClassPath finds the folder of a class loaded from a
 * directory whose name has a space and Chinese characters.
 */
package abu.systemutil;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import abu.callback.CallBack;

public class SystemUtilTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void randomDigitsPastTheIntRange() {
		for (int i = 0; i < 20; i++) {
			// 16 counts the whole string: P, -, twelve digits, - and Q make 1 + 1 + 12 + 1 + 1 =
			// 16. Twelve digits can exceed the int range, and 20 draws make such values likely.
			String s = SystemUtil.getRandomStr("P", "Q", "-", 16);
			assertTrue(s, s.matches("P-\\d{12}-Q"));
		}
	}

	@Test
	public void classPathOfAFolderWithSpacesAndChinese() throws Exception {
		File classes = dir.newFolder("类 目录");
		File target = new File(classes, "abu/callback/CallBack.class");
		target.getParentFile().mkdirs();
		Files.write(target.toPath(), Files.readAllBytes(new File(CallBack.class.getResource("CallBack.class").toURI()).toPath()));
		// With a null parent, the class comes from the copy in the folder, and the returned path
		// must be a plain directory that holds the class file.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, null)) {
			String path = SystemUtil.getClassPath(loader.loadClass(CallBack.class.getName()));
			assertTrue(path, new File(path, "CallBack.class").isFile());
		}
	}
}
