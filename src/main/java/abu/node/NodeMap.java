/*
 * Base for named indexes over a Node tree: Node.bindMaps passes each node to set, and Node.getNode
 * forwards its arguments to get.
 */
package abu.node;

import abu.map.ArrayMap;

public abstract class NodeMap<K>
{
	public NodeMap(String name)
	{
		this.name = name;
	}
	
	public abstract void set(Node node);
	
	public abstract Object get(Object ... args);	

	protected String name = "";
	protected ArrayMap<K, Node> nodeIndex = new ArrayMap<K, Node>();
}
