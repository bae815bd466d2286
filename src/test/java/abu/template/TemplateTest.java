/*
 * Checks Template and Marker against template files written to a temporary folder. Template first
 * fills ${} placeholders, including nested map values, and then evaluates each @{...} expression.
 * Marker renders a list both to a Writer and to a file path whose folder does not exist yet.
 */
package abu.template;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import abu.marker.Marker;

public class TemplateTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void freeMarkerThenExpressions() throws Exception {
		Files.write(new File(dir.getRoot(), "t.ftl").toPath(),
				"${PARAM1}-${PARAM2}: @{${PARAM3.ARGU1} * 2 + 200}, @{${PARAM3.ARGU2} + 1}, @{open"
						.getBytes(StandardCharsets.UTF_8));
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, Object> arguments = new HashMap<String, Object>();
		map.put("PARAM1", "123");
		map.put("PARAM2", "abc");
		map.put("PARAM3", arguments);
		arguments.put("ARGU1", 400);
		arguments.put("ARGU2", 20.5);
		// 400 × 2 + 200 = 1000 and 20.5 + 1 = 21.5. "@{open" has no closing brace, so it stays as
		// written.
		assertEquals("123-abc: 1000, 21.5, @{open", new Template(dir.getRoot().getPath(), "t.ftl").instantiate(map));
	}

	@Test
	public void markerToWriterAndFile() throws Exception {
		Files.write(new File(dir.getRoot(), "m.ftl").toPath(),
				"<#list items as i>${i};</#list>".getBytes(StandardCharsets.UTF_8));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("items", new String[] { "x", "y" });
		Marker marker = new Marker(dir.getRoot().getPath());
		StringWriter out = new StringWriter();
		marker.process("m.ftl", map, out);
		assertEquals("x;y;", out.toString());
		File file = new File(dir.getRoot(), "sub/out.txt");
		// The sub folder does not exist before this call, and the file is expected to appear.
		marker.process("m.ftl", map, file.getPath());
		assertEquals("x;y;", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
