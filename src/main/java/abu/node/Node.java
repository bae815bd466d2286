/*
 * Builds a tree of nodes from parsed XML, where each node holds a name, a value, attributes, extra
 * string fields, a depth level and a slash-separated path, plus links to its parent, children and
 * the node the tree was built from. A tree can be written back out in two forms: the original
 * element form through toString, or a generic node/name/value/attr/field form through
 * toDefinedString. Both forms indent by level. The edit methods other than remove move subtrees
 * and then recompute level and path for the moved nodes, so those fields follow the parent links.
 * setNodeMap registers lookup maps and shows them every node once, and addChild repeats that for
 * each new subtree so the root's maps can find its nodes.
 */
package abu.node;

import abu.xml.XmlAttribute;
import abu.xml.XmlContent;
import abu.xml.XmlElement;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class Node
{
	/**
	 * Maps keyed by their own name. A later map with a repeated name replaces the earlier one
	 * here, while nodeMaps keeps both. Names from earlier setNodeMap calls are never cleared.
	 */
	private HashMap<String, NodeMap<?>> mapsByName = new HashMap<>();

	/**
	 * Set on every parsed node by fillFromElement and on nodes added through addChild. addChild
	 * reads it to choose whose maps bindMaps applies. A copy leaves it null.
	 */
	protected Node root;

	/**
	 * Parses inline XML text (isFile false) and adds an empty Node under the parsed root, which
	 * gives that node level 2 and binds the root's maps, none here. It then prints the element
	 * form.
	 */
	public static void main(String[] args) throws Exception
	{
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<王强 性别=\"男\" 年龄=\"38\" 婚姻=\"已婚\">"
				+ " <女儿 姓名=\"小红\" 年龄=\"6\" 年级=\"一年级\">"
				+ "  <梦想></梦想>"
				+ "  <职业>学习</职业>"
				+ " </女儿>"
				+ " <妻子 姓名=\"张丽\" 年龄=\"32\" 学历=\"本科\">"
				+ "  <工作>"
				+ "   <职业1>家庭指导师</职业1>"
				+ "   <职业2 名称=\"自由职业\">"
				+ "   </职业2>"
				+ "  </工作>"
				+ " </妻子>"
				+ "</王强>";
		Node root = new Node(xml, false);
		Node newNode = new Node();
		root.addChild(newNode);
		System.out.println(root);
	}
	
	public Node(String xmlFile)
	{
		this(xmlFile, true);
	}

	/**
	 * Fills this node as the level-1 root, since level defaults to 1. With isFile false the string
	 * is the XML text itself, as main passes it.
	 */
	public Node(String xmlContent, boolean isFile)
	{
		this.xmlContent = new XmlContent(xmlContent, isFile);
		buildTree();
	}

	public Node(String name, String value, int level)
	{
		this.name = name;
		this.value = value;
		this.level = level;
	}

	public Node(int level)
	{
		this.level = level;
	}

	public Node()
	{
	}

	@Override
	public String toString()
	{
		// Indentation comes from each node's level, so output for a subtree whose top is deeper
		// than 1 starts indented.
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		appendXml(this, sb);
		return sb.toString();
	}

	public void toXmlFile(String file) throws Exception
	{
		FileOutputStream os = new FileOutputStream(file);
		String xml = toString();
		// Encoded as UTF-8 to match the declaration that toString writes.
		os.write(xml.getBytes("UTF-8"));
		os.close();
	}

	public void toDefinedXmlFile(String file) throws Exception
	{
		FileOutputStream os = new FileOutputStream(file);
		String xml = toDefinedString();
		os.write(xml.getBytes("UTF-8"));
		os.close();
	}
	
	public String toDefinedString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		appendDefinedXml(this, sb);
		return sb.toString();
	}

	/**
	 * A null argument is ignored and keeps the current maps. Each map is then handed every node of
	 * this subtree, parent before children, so lookups only cover nodes present now or added later
	 * through addChild.
	 */
	public synchronized void setNodeMap(NodeMap<?>[] maps)
	{
		if (maps == null)
		{
			return;
		}

		nodeMaps = maps;

		for (NodeMap<?> nodeMap : maps)
		{
			mapsByName.put(nodeMap.name, nodeMap);
		}

		bindMaps(this);
	}

	/**
	 * Returns null when no map has that name; otherwise the result is that map's get on the
	 * remaining arguments.
	 */
	public Object getNode(String mapName, Object... args)
	{
		NodeMap<?> nodeMap = mapsByName.get(mapName);

		if (nodeMap == null)
		{
			return null;
		}

		return nodeMap.get(args);
	}

	/**
	 * Uses the first map given to setNodeMap, or returns null when none were set.
	 */
	public Object getNode(Object... args)
	{
		if (nodeMaps == null || nodeMaps.length == 0)
		{
			return null;
		}

		NodeMap<?> nodeMap = nodeMaps[0];

		return nodeMap.get(args);
	}

	/**
	 * Checks direct children only and returns the first exact name match, or null.
	 */
	public Node getChildNodeByName(String name)
	{
		if (name == null)
		{
			return null;
		}

		Node theNode = null;
		for (Node node : childs)
		{
			if (name.equals(node.getName()))
			{
				theNode = node;
				break;
			}
		}

		return theNode;
	}

	public String getChildNodeValueByName(String name)
	{
		Node child = getChildNodeByName(name);
		if (child != null)
		{
			return child.getValue();
		}

		return null;
	}

	/**
	 * The node's own tag gets level-1 spaces, and its name, value, attrs and fields get level
	 * spaces. A level-2 node therefore has one space before <node> and two before <name>. Label,
	 * hint and value are written only when non-empty; name is always written.
	 */
	private void appendDefinedXml(Node node, StringBuilder sb)
	{
		for (int i = 1; i < node.level; i++)
		{
			sb.append(" ");
		}

		sb.append("<node");
	
		if (node.label != null && !node.label.isEmpty())
		{
			sb.append(" label=\"").append(XmlContent.escape(node.label)).append("\"");
		}

		if (node.hint != null && !node.hint.isEmpty())
		{
			sb.append(" hint=\"").append(XmlContent.escape(node.hint)).append("\"");
		}
		
		sb.append(">\n");

		for (int i = 1; i < node.level + 1; i++)
		{
			sb.append(" ");
		}
		sb.append("<name>").append(XmlContent.escape(node.getName())).append("</name>\n");
		
		if (node.getValue() != null && !node.getValue().isEmpty())
		{
			for (int i = 1; i < node.level + 1; i++)
			{
				sb.append(" ");
			}

			sb.append("<value");
			
			// A CDATA value is copied raw on its own indented line between indented markers, so
			// the section's text includes that indent and a trailing newline. Other values are
			// escaped inline.
			if (node.isValueCData())
			{
				sb.append(" cdata=\"true\">");
				
				sb.append("\n");
				
				for (int i = 1; i < node.level + 1; i++)
				{
					sb.append(" ");
				}
				
				sb.append("<![CDATA[\n");
				
				for (int i = 1; i < node.level + 1; i++)
				{
					sb.append(" ");
				}

				sb.append(node.getValue()).append("\n"); 
				
				for (int i = 1; i < node.level + 1; i++)
				{
					sb.append(" ");
				}				
				
				sb.append("]]>\n");
				
				for (int i = 1; i < node.level + 1; i++)
				{
					sb.append(" ");
				}				
				
				sb.append("</value>\n");
			}
			else
			{
				sb.append(">");	
				sb.append(XmlContent.escape(node.getValue())).append("</value>\n");	
			}
		}

		// Reused for each attribute. An attr's field tags sit at level+1 spaces and their values
		// at level+2 spaces.
		Set<Entry<String, String>> fieldList = null;
		int fieldSize = 0;
		for (NodeAttr attr : node.getAttrs())
		{
			for (int i = 1; i < node.level + 1; i++)
			{
				sb.append(" ");
			}
			sb.append("<attr name=\"").append(XmlContent.escape(attr.getName())).append("\"");

			if (attr.getValue() != null && !attr.getValue().isEmpty())
			{
				sb.append(" value=\"").append(XmlContent.escape(attr.getValue())).append("\"");
			}

			if (attr.getLabel() != null && !attr.getLabel().isEmpty())
			{
				sb.append(" label=\"").append(XmlContent.escape(attr.getLabel())).append("\"");
			}

			if (attr.getHint() != null && !attr.getHint().isEmpty())
			{
				sb.append(" hint=\"").append(XmlContent.escape(attr.getHint())).append("\"");
			}
			
			fieldList = attr.getFieldList();
			fieldSize = fieldList.size();
			// An attr without fields closes itself. getFieldList must not return null here.
			if (fieldSize <= 0)
			{
				sb.append("/>\n");
			}
			else
			{
				sb.append(">\n");
				
				for (Entry<String, String> entry : fieldList)
				{
					for (int i = 1; i < node.level + 2; i++)
					{
						sb.append(" ");
					}					
					sb.append("<field name=\"").append(XmlContent.escape(entry.getKey())).append("\">\n");
					
					for (int i = 1; i < node.level + 3; i++)
					{
						sb.append(" ");
					}					
					sb.append(XmlContent.escape(entry.getValue())).append("\n");
					
					for (int i = 1; i < node.level + 2; i++)
					{
						sb.append(" ");
					}	
					sb.append("</field>\n");
				}
				
				for (int i = 1; i < node.level + 1; i++)
				{
					sb.append(" ");
				}					
				sb.append("</attr>\n");
			}
		}		
		
		// Node fields follow the attrs in HashMap iteration order, which is not insertion order.
		fieldList = node.getFieldList();	
		for (Entry<String, String> entry : fieldList)
		{
			for (int i = 1; i < node.level + 1; i++)
			{
				sb.append(" ");
			}					
			sb.append("<field name=\"").append(XmlContent.escape(entry.getKey())).append("\">\n");
			
			for (int i = 1; i < node.level + 2; i++)
			{
				sb.append(" ");
			}					
			sb.append(XmlContent.escape(entry.getValue())).append("\n");
			
			for (int i = 1; i < node.level + 1; i++)
			{
				sb.append(" ");
			}	
			sb.append("</field>\n");
		}
		
		for (Node child : node.getChilds())
		{
			appendDefinedXml(child, sb);
		}

		for (int i = 1; i < node.level; i++)
		{
			sb.append(" ");
		}

		sb.append("</node>\n");
	}
	
	/**
	 * Attribute names are written as stored; only their values are escaped. An empty value puts
	 * the children on the following lines and indents the closing tag, so a level-2 empty x gives
	 * " <x>", newline, " </x>". A plain value stays inline, as in " <y>text</y>".
	 */
	private void appendXml(Node node, StringBuilder sb)
	{
		for (int i = 1; i < node.level; i++)
		{
			sb.append(" ");
		}

		sb.append("<").append(node.getName());

		for (NodeAttr attr : node.getAttrs())
		{
			sb.append(" ").append(attr.getName()).append("=\"").append(XmlContent.escape(attr.getValue())).append("\"");
		}

		sb.append(">");
		// getValue() must not be null here, because its length is read.
		if (node.getValue().length() == 0)
		{
			sb.append("\n");
		}
		else if (node.isValueCData()) 
		{
			sb.append("\n");
			
			for (int i = 1; i < node.level; i++)
			{
				sb.append(" ");
			}
			sb.append("<![CDATA[\n");	
			
			for (int i = 1; i < node.level; i++)
			{
				sb.append(" ");
			}
			sb.append(node.getValue()).append("\n");	
			
			for (int i = 1; i < node.level; i++)
			{
				sb.append(" ");
			}			
			sb.append("]]>\n");		
		}
		else
		{
			sb.append(XmlContent.escape(node.getValue()));
		}

		for (Node child : node.getChilds())
		{
			appendXml(child, sb);
		}

		// Only an empty value gets an indented closing tag. After inline text or a CDATA block the
		// tag follows with no indent.
		if (node.getValue().length() == 0)
		{
			for (int i = 1; i < node.level; i++)
			{
				sb.append(" ");
			}
		}

		sb.append("</").append(node.getName()).append(">");

		sb.append("\n");
	}

	private void buildTree()
	{
		XmlElement rootElement = xmlContent.getRoot();
		fillFromElement(rootElement, this, this);
	}

	/**
	 * Uses this node's maps, not the visited node's, depth-first over node's subtree. addChild
	 * calls it on the root, so the root's maps are the ones applied.
	 */
	private void bindMaps(Node node)
	{
		for (NodeMap<?> nodeMap : nodeMaps)
		{
			nodeMap.set(node);
		}

		for (Node child : node.childs)
		{
			bindMaps(child);
		}
	}
	
	// 根据 XML 元素递归填充节点的名称、值、路径、属性和孩子
	// 每个节点都记录同一个根
	private void fillFromElement(XmlElement element, Node node, Node theRoot)
	{
		// A null element leaves the node with its defaults.
		if (element == null)
		{
			return;
		}
		
		node.root = theRoot;
		node.name = element.getName();
		node.value = element.getValue();
		// Taken from the parsed element, whereas the edit methods build paths as parent path + "/"
		// + name.
		node.path = element.getPath();

		NodeAttr attr = null;
		for (XmlAttribute xmlAttr : element.getAttrList())
		{
			String attrName = xmlAttr.getKey();
			String attrValue = xmlAttr.getValue();
			attr = new NodeAttr(node, attrName, attrValue);
			node.attrs.add(attr);
		}

		Node child = null;
		for (XmlElement xmlChild : element.getChildList())
		{
			// The child is linked and added before recursing, so children keep the element list
			// order.
			child = new Node(node.getLevel() + 1);
			child.parent = node;
			node.childs.add(child);
			fillFromElement(xmlChild, child, theRoot);
		}
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getValue() 
	{
		return value;
	}
	
	public void setValueCData(boolean isCData)
	{
		this.cdata = isCData;
	}

	public boolean isValueCData() 
	{
		return cdata;
	}	

	/**
	 * A null list is ignored. A non-null list is stored as given, not copied.
	 */
	public void setAttrs(List<NodeAttr> attrs)
	{
		if (attrs != null)
		{
			this.attrs = attrs;
		}
	}

	public List<NodeAttr> getAttrs()
	{
		return attrs;
	}

	public void addAttr(NodeAttr attr)
	{
		attrs.add(attr);
	}

	public String getAttrValueByName(String name)
	{
		NodeAttr attr = getAttrByName(name);
		if (attr != null)
		{
			return attr.getValue();
		}

		return null;
	}

	public NodeAttr getAttrByName(String name)
	{
		if (name == null)
		{
			return null;
		}

		for (NodeAttr attr : attrs)
		{
			if (name.equals(attr.getName()))
			{
				return attr;
			}
		}

		return null;
	}

	public void setChilds(List<Node> childs)
	{
		this.childs = childs;
	}

	public List<Node> getChilds()
	{
		return childs;
	}

	/**
	 * Never returns null: a null name gives an empty list. Only direct children are checked.
	 */
	public List<Node> getChildsByName(String name)
	{
		List<Node> nodeList = new ArrayList<Node>();

		if (name == null)
		{
			return nodeList;
		}

		for (Node node : childs)
		{
			if (name.equals(node.getName()))
			{
				nodeList.add(node);
			}
		}

		return nodeList;
	}

	// 迁移
	// 将自己独立
	public void remove()
	{
		// Matches by identity and removes that index. Level, path and root are left unchanged
		// until append or addChild recalculates them. Does nothing without a parent.
		Node sibling = null;
		if (parent != null)
		{
			int i = 0;
			for (; i < parent.childs.size(); i++)
			{
				sibling = parent.childs.get(i);
				if (sibling == this)
				{
					parent.childs.remove(i);
					parent = null;
					break;
				}
			}
		}
	}

	// 迁移
	// 自己变成爹的兄弟
	// 当爹刷新自己的描述路径和层级时，自己也应当跟着变化
	public void promote()
	{
		if (parent != null)
		{
			// Must run while parent is still the old one, since the new path is cut from the
			// parent's path. Parent "/a/b" gives node c "/a/c", and c's descendants each lose one
			// level.
			refreshPath(this);
			
			if (parent.parent != null)
			{				
				// With no grandparent the node ends up detached but still moved up: under "/a" it
				// becomes "/c".
				parent.parent.childs.add(this);
			}
			
			parent.childs.remove(this);
			parent = parent.parent;
		}
	}

	// 迁移
	// 自己变成未来爹的孩子
	// 当未来爹刷新自己的描述路径和层级时，自己也应当跟着变化
	public void insert(Node node)
	{
		if (node == null)
		{
			return;
		}
	  
		// The new node takes this node's place. At the top it gets level 1 and path "/" + name.
		// Otherwise it takes this node's level and goes to the end of the old parent's children,
		// not to this node's index.
		if (parent == null)
		{
			node.level = 1;
			node.path = "/" + node.name;
		}
		else
		{
			parent.childs.remove(this);
			parent.childs.add(node);			
			node.parent = parent;
			node.level = level;
			node.path = parent.path + "/" + node.name;
		}

		parent = node;
		node.childs.add(this);
 
		// Pushes this subtree one level down under the new node. If this is at level 2 with path
		// "/a/b" and x is inserted, x gets "/a/x" at level 2 and this becomes "/a/x/b" at level 3.
		updatePath(this, node.path);  		
	}

	// 迁移
	// 自己的孩子将变成自己爹的孩子
	public void expire()
	{
		if (parent != null)
		{
			// Lifts each child into this node's parent and then detaches this node. The children
			// go to the end of the parent's list.
			parent.childs.remove(this);
			for (Node child : childs)
			{
				// Runs before child.parent is reassigned, so the path comes from this node's path:
				// "/a/b" gives "/a/c" for child c, and "/a/c/d" for its child d.
				refreshPath(child);
				parent.childs.add(child); 
				child.parent = parent;
			}
			
			parent = null;
			childs.clear();
		}
		else
		{
			// Without a parent the children become separate tops, one level up: this at "/a" makes
			// child c "/c".
			for (Node child : childs)
			{
				refreshPath(child);
				child.parent = null;
			}
			
			childs.clear();
		}
	}

	// 迁移
	// 将节点收养为自己的孩子
	public void append(Node node)
	{
		if (node == null)
		{
			return;
		}

		// Detaching first keeps the node out of two child lists. Root is not changed and maps are
		// not bound, unlike addChild.
		node.remove();
		node.parent = this;
		childs.add(node);

		inheritPosition(node, this);
	}

	// 复制
	// 复制自己及所有后代，自己的父亲沿用原来的引用，后代的父亲是其复制品
	public Node copy()
	{
		// The copy shares parent and xmlContent with the original but is not added to the parent's
		// children. Attrs are copied bound to the copy, fields key by key, and children
		// recursively with their parent set to the copy. The copy's maps stay empty.
		Node copied = new Node(this.name, this.value, this.level);
		copied.hint = hint;
		copied.label = label;
		copied.parent = parent;
		copied.path = this.path;
		copied.cdata = cdata;
		copied.xmlContent = xmlContent;
		
		for (NodeAttr attr : attrs)
		{
			copied.attrs.add(attr.copy(copied));
		}
		
		for (Entry<String, String> entry : fields.entrySet())
		{
			copied.fields.put(entry.getKey(), entry.getValue());
		}
		
		for (Node child : childs)
		{
			Node copiedChild = child.copy();
			copiedChild.parent = copied;
			copied.childs.add(copiedChild);
		}
		
		return copied;
	}

	// 增加新节点
	public void addChild(Node node)
	{
		if (node == null)
		{
			return;
		}

		node.parent = this;
		// 没有根的节点自己就是根
		node.root = root != null ? root : this;
		childs.add(node);
		// Level and path are recomputed for the whole subtree, but only the added node gets the
		// new root.
		inheritPosition(node, this);
		
		// 必须绑定所有映射一次，这样下次通过映射获取数据时才能找到
		node.root.bindMaps(node);
	}

	public Node getRoot()
	{
		return root;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public int getLevel()
	{
		return level;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}

	public void setParent(Node parent)
	{
		this.parent = parent;
	}

	public Node getParent()
	{
		return this.parent;
	}

	public void setField(String key, String value) 
	{	
		this.fields.put(key, value);	
	}

	public String getField(String key) 
	{
		return this.fields.get(key);
	}

	public Set<Entry<String, String>> getFieldList() 
	{ 
		return this.fields.entrySet();  
	}
	
	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}
	
	public void setHint(String hint)
	{
		this.hint = hint;
	}

	public String getHint()
	{
		return hint;
	}

	// 刷新自己以及后代的相对于爹的
	// 层级和描述路径
	private static void refreshPath(Node node)
	{
		if (node.parent != null)
		{
			node.level--;
			int pos = node.parent.path.lastIndexOf('/');
			node.path = node.parent.path.substring(0, pos + 1) + node.name;
			
			for (Node child : node.childs)
			{
				refreshPath(child, node.path);
			}
		}
	}

	// 后代跟随自己上移一层
	private static void refreshPath(Node node, String parentPath)
	{
		node.level--;
		node.path = parentPath + "/" + node.name;

		for (Node child : node.childs)
		{
			refreshPath(child, node.path);
		}
	}

	// 继承祖先的相对于自己的
	// 层级和描述路径
	private static void inheritPosition(Node node, Node parent)
	{
		node.level = parent.level + 1;
		node.path = parent.path + "/" + node.name;

		for (Node child : node.childs)
		{
			inheritPosition(child, node);
		}
	}

	// 刷新自己以及后代的相对于新爹的
	// 层级和描述路径
	private static void updatePath(Node node, String parentPath)
	{
		node.level++;
		node.path = parentPath + "/" + node.name;

		for (Node child : node.childs)
		{
			updatePath(child, node.path);
		}
	}
	
	protected String name = "";
	protected String value = "";
	protected boolean cdata;
	protected String label = "";
	protected String hint = "";

	protected String path = "";

	protected List<NodeAttr> attrs = new ArrayList<NodeAttr>();
	protected List<Node> childs = new ArrayList<Node>();

	/**
	 * 1 marks a top node. Each writer indents a node's own tag by level-1 spaces.
	 */
	protected int level = 1;

	protected Node parent;

	protected Map<String, String> fields = new HashMap<String, String>();

	protected XmlContent xmlContent;

	/**
	 * Starts as an empty array, so bindMaps and getNode can run before setNodeMap is called.
	 */
	protected NodeMap<?>[] nodeMaps = new NodeMap<?>[0];
}
