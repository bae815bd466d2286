/*
 * Holds one attribute of a Node: the name and value from parsing, plus an optional label, hint and
 * string fields that only Node's generic <node> output writes. copy duplicates it for another
 * node, as Node.copy does when it binds attributes to the copied tree.
 */
package abu.node;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class NodeAttr 
{
	public NodeAttr(Node node, String name, String value)
	{
		this.node = node;
		this.name = name;
		this.value = value;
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

	public Node getNode()
	{
		return node;
	}
	
	/**
	 * The field map is copied entry by entry, so the two attributes' fields change independently.
	 */
	public NodeAttr copy(Node node)
	{
		NodeAttr attr = new NodeAttr(node, this.name, this.value);
		attr.label = this.label;
		attr.hint = this.hint;
		
		for (Entry<String, String> entry : fields.entrySet())
		{
			attr.fields.put(entry.getKey(), entry.getValue());
		}
		
		return attr;
	}

	/**
	 * HashMap, so fields come out in hash order.
	 */
	protected Map<String, String> fields = new HashMap<String, String>();
	
	private Node node;
	private String name;
	private String value;
	/**
	 * label and hint start as null, unlike Node's "" defaults; appendDefinedXml checks for both
	 * null and empty.
	 */
	private String label;
	private String hint;		
}
