/*
 * Builds a Node tree from XML, given either as a file path or as content, as a plain Node or a
 * DefinedNode, and attaches the same set of NodeMap indexes to each tree it builds. Three static
 * NodeMaps are registered by default: one files every node under one shared key, one keys nodes by
 * path and one by level. Each map's get forwards its arguments to a lookup on nodeIndex.
 */
package com.caldabex.base.util;

import abu.node.DefinedNode;
import abu.node.Node;
import abu.node.NodeMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RandooNode {
	/**
	 * The nodeMaps list is copied into an array at build time, so maps added to the list later are
	 * not attached to nodes already built.
	 */
	public Node createFromDefinedXmlFile(String xmlFile) {
		currentNode = new DefinedNode(xmlFile);
		currentNode.setNodeMap(nodeMaps.toArray(new NodeMap<?>[0]));
		return currentNode;
	}
	
	public Node createFromDefinedXmlContent(String xmlContent) {
		currentNode = new DefinedNode(xmlContent, false);
		currentNode.setNodeMap(nodeMaps.toArray(new NodeMap<?>[0]));
		return currentNode;
	}
	
	public Node createFromXmlFile(String xmlFile) {
		currentNode = new Node(xmlFile);
		currentNode.setNodeMap(nodeMaps.toArray(new NodeMap<?>[0]));
		return currentNode;
	}
	
	public Node createFromXmlContent(String xmlContent) {
		currentNode = new Node(xmlContent, false);
		currentNode.setNodeMap(nodeMaps.toArray(new NodeMap<?>[0]));
		return currentNode;
	}
	
	/**
	 * Every node goes under the one key "all", so get returns the whole list regardless of its
	 * arguments.
	 */
	public static final NodeMap<String> allMap = new NodeMap<String>("allMap") {
		public void set(Node n) {
			nodeIndex.put("all", n);
		}
		
		public List<Node> getAllNodes(Object... o) {
			return nodeIndex.getList("all");
		}

		public Object get(Object ...os) {
			return this.getAllNodes(os);
		}
	};
	
	/**
	 * Nodes whose path is null are never indexed; get reads the path from its first argument.
	 */
	public static final NodeMap<String> pathMap = new NodeMap<String>("pathMap") {
		public void set(Node n) {
			String path = n.getPath();
			
			if (path != null) {
				nodeIndex.put(path, n);
			}
		}
		
		public List<Node> getNodesByPath(Object... o) {
			String path = (String)o[0];
			return nodeIndex.getList(path);
		}

		public Object get(Object ...os) {
			// Passing os straight through hands over the same array, so o[0] is the caller's first
			// argument.
			return this.getNodesByPath(os);
		}
	};
	
	public static final NodeMap<Integer> levelMap = new NodeMap<Integer>("levelMap") {
		public void set(Node n) {
			int level = n.getLevel();
			
			nodeIndex.put(level, n);
		}
		
		public List<Node> getNodesByLevel(Object...o) {
			// A first argument that is not an Integer makes this cast throw ClassCastException.
			int level = (Integer)o[0];
			return nodeIndex.getList(level);
		}

		public Object get(Object ...os) {
			return this.getNodesByLevel(os);
		}
	};
	
	/**
	 * Starts with allMap, pathMap and levelMap.
	 */
	protected List<NodeMap<?>> nodeMaps = new ArrayList<NodeMap<?>>(Arrays.asList(allMap, pathMap, levelMap));
	
	/**
	 * Holds the node from the most recent create call and is replaced by each later call.
	 */
	private Node currentNode;
	
	public static void main(String[] args) {
		RandooNode randooNode = new RandooNode();
		Node node = randooNode.createFromXmlFile("D:\\resource.xml");
		
		Node theNode = (Node)node.getNode("pathNodeIdMap", "/resource/case/module/mission/stuff/file", "demo_user");
		
		System.out.println(theNode);
	}
}
