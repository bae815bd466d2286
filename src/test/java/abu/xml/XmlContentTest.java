/*
 * Checks that XmlContent builds element paths from position in the tree and finds repeated names
 * in document order. It also checks that text broken up by entity and character references comes
 * back as one value.
 */
package abu.xml;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class XmlContentTest {

	@Test
	public void pathsOfRepeatedNames() {
		// The inner a under b gets the path /a/b/a and does not clash with the root a.
		XmlContent xml = new XmlContent("<a><b><a x=\"1\"/><c>v</c><c>w</c></b></a>", false);
		assertEquals("/a/b/c", xml.getElement("/a/b/c").getPath());
		assertEquals("1", xml.getElement("/a/b/a").getAttribute("x"));
		List<XmlElement> cs = xml.getElements("/a/b/c");
		assertEquals(2, cs.size());
		assertEquals("v", cs.get(0).getValue());
		assertEquals("w", cs.get(1).getValue());
		// b is expected to have three children: a and the two c elements.
		assertEquals(3, xml.getRoot().getChildList().get(0).getChildList().size());
		// display is only called, and its output is not checked.
		xml.display();
	}

	@Test
	public void textAroundReferencesIsKeptWhole() {
		// Text around &amp; and &#233; must be joined into one value, not cut at the reference.
		XmlContent xml = new XmlContent("<a><n>Tom &amp; Jerry</n><m>caf&#233; crew</m></a>", false);
		assertEquals("Tom & Jerry", xml.getElement("/a/n").getValue());
		assertEquals("caf\u00e9 crew", xml.getElement("/a/m").getValue());
	}
}
