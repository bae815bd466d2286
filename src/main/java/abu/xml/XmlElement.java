/*
 * Node of the parsed XML tree, holding a tag name, its text value, attributes in the order added,
 * a path string and links to its children and parent. Nothing here keeps parent and children in
 * step, so a caller linking nodes sets both sides itself, as XmlContent does with the parent
 * constructor plus addChild.
 */
package abu.xml;

import java.util.ArrayList;

/**
 * an xml element includes a element name, element value, element attributes and
 * child element.
 * 
 * 
 */
public class XmlElement {
	private String name = "";
	private String value = "";
	private ArrayList<XmlAttribute> attributes = new ArrayList<XmlAttribute>();
	private String path = "";
	private ArrayList<XmlElement> children = new ArrayList<XmlElement>();
	private XmlElement parent;

	public XmlElement(String name) {
		this.name = name;
	}

	public XmlElement(String name, XmlElement parent) {
		this.name = name;
		this.parent = parent;
	}

	public void addAttribute(String key, String value) {
		attributes.add(new XmlAttribute(key, value));
	}

	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * Returns the value of the first attribute whose key matches, or an empty string when none
	 * does; name must not be null because equals is called on it.
	 */
	public String getAttribute(String name) {
		for (XmlAttribute attr : attributes) {
			if (name.equals(attr.getKey())) {
				return attr.getValue();
			}
		}
		return "";
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns the live list, so changes by the caller show up in this element.
	 */
	public ArrayList<XmlAttribute> getAttrList() {
		return this.attributes;
	}

	public void display() {
		System.out.println("name=" + name + ",value=" + value + ",path=" + path);
		System.out.println("--------attributeslist--------");
		for (XmlAttribute attr : attributes) {
			System.out.println(attr.getKey() + ":" + attr.getValue());
		}
		if (parent != null) {
			System.out.println("the parent:" + parent.getName());
		}
		for (XmlElement elem : children) {
			System.out.println("the child:" + elem.getName());
		}
		System.out.println("--------end--------");
	}

	public void addChild(XmlElement child) {
		children.add(child);
	}

	public ArrayList<XmlElement> getChildList() {
		return this.children;
	}

	public void setParent(XmlElement parent) {
		this.parent = parent;
	}

	public XmlElement getParent() {
		return this.parent;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return this.path;
	}
}
