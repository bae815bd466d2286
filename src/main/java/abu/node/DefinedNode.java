/*
 * Builds a tree of nodes from XML whose root element is /node. The constructor wraps the content
 * in XmlContent, and parseRootPath fills this node from that element. parseElement sets label,
 * hint, name, path, value, attributes and fields, then recurses into nested node elements, giving
 * each child level+1, a parent link and the shared root.
 */
package abu.node;

import abu.xml.XmlContent;
import abu.xml.XmlElement;

public class DefinedNode extends Node
{
	
	public DefinedNode(String xmlFile) {
		this(xmlFile, true);
	}
	
	/**
	 * isFile says whether the string is a file path or XML text; if there is no /node element, the
	 * node stays unfilled.
	 */
	public DefinedNode(String xmlContent, boolean isFile) {
		this.xmlContent = new XmlContent(xmlContent, isFile);
		parseRootPath("/node");
	}
	
	protected DefinedNode() {}
	
	private DefinedNode(int level) {
		super(level);
	}
	
	private void parseRootPath(String path) {
		XmlElement elem = xmlContent.getElement(path);
		if(elem == null)
			return;
		parseElement(elem, this, "", this);
	}
	
	/**
	 * A child's path is node.path plus its own name, so "/a" with name "b" gives "/a/b". The
	 * parent path is read when the nested node element is reached, so name should come before
	 * child nodes.
	 */
	private void parseElement(XmlElement elem, DefinedNode node, String pPath, Node theRoot) {
		String attrName = null, attrValue = null, fieldName = null, fieldValue = null;
		NodeAttr attr = null;
		DefinedNode child = null;
		
		node.root = theRoot;
		node.label = elem.getAttribute("label");
		node.hint = elem.getAttribute("hint");
		
		for(XmlElement e: elem.getChildList()) {
			if("name".equals(e.getName())) {
				node.name = e.getValue();
				node.path = pPath + "/" + e.getValue();
			} else if("value".equals(e.getName())) {
				if("true".equals(e.getAttribute("cdata")))
					node.cdata = true;
				node.value = e.getValue();
			} else if("attr".equals(e.getName())) {
				attrName = e.getAttribute("name");
				attrValue = e.getAttribute("value");
				attr = new NodeAttr(node, attrName, attrValue);
				attr.setLabel(e.getAttribute("label"));
				attr.setHint(e.getAttribute("hint"));
				for(XmlElement c: e.getChildList()) {
					if("field".equals(c.getName())) {
						fieldName = c.getAttribute("name");
						fieldValue = c.getValue();
						// Fields with an empty name or value are skipped.
						if(!fieldName.isEmpty() && !fieldValue.isEmpty())
							attr.fields.put(fieldName, fieldValue);
					}
				}
				node.attrs.add(attr);
			} else if("field".equals(e.getName())) {
				fieldName = e.getAttribute("name");
				fieldValue = e.getValue();
				if(!fieldName.isEmpty() && !fieldValue.isEmpty())
					node.fields.put(fieldName, fieldValue);
			} else if("node".equals(e.getName())) {
				child = new DefinedNode(node.level+1);
				child.parent = node;
				node.childs.add(child);
				parseElement(e, child, node.path, theRoot);
			}
		}
	}
	
	public static void main(String[] args) {
		Node n = new DefinedNode("D:\\nodedef_test.xml");
		System.out.println(n);
		System.out.println("============================");
		System.out.println(n.toDefinedString());
	}
	
}
