/*
 * Writes one file into a fresh temporary folder, serves that folder under /app on port 18181, and
 * reads the file back over HTTP.
 */
package com.caldabex.base.eweb;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.caldabex.base.eweb.server.EWebServer;

public class EWebServerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void servesTheFolder() throws Exception {
		Files.write(new File(dir.getRoot(), "hello.txt").toPath(), "hello web".getBytes());
		EWebServer server = new EWebServer(dir.getRoot().getPath(), "/app", 18181);
		server.startup();
		try (InputStream in = new URL("http://127.0.0.1:18181/app/hello.txt").openStream();
				Scanner scanner = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes the whole response a single token.
			assertEquals("hello web", scanner.useDelimiter("\\A").next());
		} finally {
			// Runs even when the read fails, so the port is freed.
			server.shutdown();
		}
	}
}
