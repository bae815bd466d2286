/*
 * Parses XML from a file path or a string with a StAX event reader and builds a tree of XmlElement
 * nodes. While parsing it keeps a stack of open element names, which gives each element a
 * slash-separated path from the root. Each element is filed under that path in an ArrayMap, which
 * getElements, getElement and display then read. Start events create and attach children, end
 * events step back to the parent, and non-blank text sets the value of the current element.
 */
package abu.xml;

import abu.map.ArrayMap;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * XmlContent is based on XmlElement to construct elements. The xml content is
 * created through an xml file address or an xml content string.
 * 
 */
public class XmlContent {
	/**
	 * Keys are paths built by buildPath, such as "/config/db/url". parse fills this map and the
	 * lookup methods and display read it.
	 */
	private ArrayMap<String, XmlElement> elementsByPath = new ArrayMap<String, XmlElement>();
	private XmlElement root;
	/**
	 * Holds the argument exactly as passed to parse, so when isFile is true it is the file path
	 * and not the file's text.
	 */
	private String originalXml;

	public XmlContent(String xmlFile) {
		parse(xmlFile, true);
	}

	public XmlContent(String xml, boolean isFile) {
		parse(xml, isFile);
	}

	/**
	 * A null argument returns at once and leaves all fields as they were. Parse errors are printed
	 * and not rethrown, so afterwards root may be null or hold only part of the tree.
	 */
	public void parse(String xml, boolean isFile) {
		if (xml == null) {
			return;
		}

		this.originalXml = xml;
		String name = "";
		// Stack of the local names of the elements still open; joining them gives the current
		// element's path.
		ArrayList<String> nodeList = new ArrayList<String>();
		// pElem is the parent for the next start element; elem is the element that receives text.
		XmlElement pElem = null;
		XmlElement elem = null;
		root = null;

		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		// Adjacent text, such as the pieces around an entity or character reference, comes as one
		// event.
		factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
		XMLEventReader reader = null;
		InputStream is = null;
		Reader rd = null;

		try {
			if (isFile) {
				is = new FileInputStream(xml);
				reader = factory.createXMLEventReader(is);
			} else {
				rd = new StringReader(xml);
				reader = factory.createXMLEventReader(rd);
			}
			while (reader.hasNext()) {
				XMLEvent event = reader.nextEvent();
				if (event.isStartElement()) {
					StartElement start = event.asStartElement();
					name = start.getName().getLocalPart();
					// The first start element becomes the root; every later one becomes a child of
					// pElem.
					if (root == null) {
						elem = new XmlElement(name);
						root = elem;
						pElem = elem;
					} else {
						elem = new XmlElement(name, pElem);
						pElem.addChild(elem);
					}
					nodeList.add(name);
					// For <a><b><c/></b></a>, when c starts nodeList is [a, b, c], so the path is
					// "/a/b/c".
					String path = buildPath(nodeList);
					elem.setPath(path);
					elementsByPath.put(path, elem);

					@SuppressWarnings("unchecked")
					Iterator<Attribute> iterator = start.getAttributes();
					while (iterator.hasNext()) {
						Attribute attr = iterator.next();
						elem.addAttribute(attr.getName().getLocalPart(), attr.getValue());
					}

					// The new element becomes the parent for any start tags nested inside it.
					pElem = elem;

				} else if (event.isEndElement()) {
					EndElement end = event.asEndElement();
					name = end.getName().getLocalPart();
					// The innermost open element of that name is the one that closes.
					nodeList.remove(nodeList.lastIndexOf(name));
					// Once an element closes, elem points to its parent, so text that follows a
					// closed child goes to the enclosing element.
					if (elem != null) {
						pElem = elem.getParent();
						elem = pElem;
					}
				} else if (event.isCharacters()) {
					Characters text = event.asCharacters();
					if (elem != null) {
						// Trimming drops whitespace-only text, such as indentation between tags,
						// so it never reaches setValue.
						String value = text.getData().trim();
						if (value != null) {
							value = value.trim();
							if (!value.isEmpty()) {
								// name is the local name from the most recent start or end event.
								if (name.equals("content")) {
									System.out.println("name=[" + name + "]");
									System.out.println("value=[" + value + "]");
								}
								elem.setValue(value);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println("xml=[" + xml + "]");
			e.printStackTrace();
		} finally {
			// Closes whichever source matches isFile; errors while closing are ignored.
			try {
				if (isFile) {
					is.close();
				} else {
					rd.close();
				}
			} catch (Exception e) {
			}
			try {
				reader.close();
			} catch (Exception e) {
			}
		}
	}

	public XmlElement getRoot() {
		return root;
	}

	public List<XmlElement> getElements(String path) {
		return this.elementsByPath.getList(path);
	}

	public XmlElement getElement(String path) {
		return this.elementsByPath.get(path);
	}

	/**
	 * Puts a "/" before each name, so [a, b] gives "/a/b" and an empty list gives "".
	 */
	private String buildPath(ArrayList<String> names) {
		String path = "";
		int size = names.size();
		for (int i = 0; i < size; i++) {
			path += "/" + names.get(i);
		}
		return path;
	}

	public String getOriginalXmlStr() {
		return this.originalXml;
	}

	public void display() {
		for (String path : this.elementsByPath.keySet()) {
			System.out.println("path:" + path);
			for (XmlElement elem : this.elementsByPath.getList(path)) {
				elem.display();
			}
		}
	}

	/**
	 * Walks the tree depth first, printing each child's name and value, with a header line and a
	 * footer line around the children of each element.
	 */
	public static void printChild(XmlElement elem) {
		System.out.println("--------" + elem.getName() + "的子节点-----------");
		for (XmlElement e : elem.getChildList()) {
			System.out.println(e.getName() + ":" + e.getValue());
			printChild(e);
		}
		System.out.println("---------" + elem.getName() + "结束--------------");
	}

	/**
	 * Escapes text for an element's content or a quoted attribute value: & < > " and '.
	 */
	public static String escape(String text) {
		// A null input gives null back.
		if (text == null) {
			return null;
		}
		// & is replaced first so the ampersands added by the later replacements are not escaped a
		// second time: "a<b" gives "a&lt;b", not "a&amp;lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

}
