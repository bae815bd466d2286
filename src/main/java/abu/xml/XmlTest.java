/*
 * Parses one local XML file and prints each element by path.
 */
package abu.xml;

public class XmlTest {
	public static void main(String[] args) {
		new XmlContent("D:\\resource.xml").display();
	}
}
