/*
 * Checks the tree edits on Node using the chain a/b/c/d: promote, expire, insert, append, copy and
 * addChild. Each edit is checked by the parent and child links, and by the path and level that
 * every moved node and its descendants must have afterwards. It also checks that escaped text and
 * attributes survive a print-and-parse round trip for both Node and DefinedNode. Finally it checks
 * that RandooNode's path, level and all-node lookups include nodes added after the tree was built.
 */
package abu.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.caldabex.base.util.RandooNode;

public class NodeTest {

	private static final String XML = "<a><b><c><d>1</d></c></b></a>";

	/**
	 * Returns the first entry of getChilds, so it throws if n has no children.
	 */
	private static Node child(Node n) {
		return n.getChilds().get(0);
	}

	/**
	 * Levels count from 1 at the root. /a is 1 and /a/c is 2, so each step down a path adds one.
	 */
	private static void assertAt(Node n, String path, int level) {
		assertEquals(path, n.getPath());
		assertEquals(level, n.getLevel());
	}

	@Test
	public void promoteMovesDescendants() {
		Node a = new Node(XML, false);
		Node c = child(child(a));
		// c moves up from under b to under a, so a then has two children, b and c. d follows c, to
		// /a/c/d at level 3.
		c.promote();
		assertSame(a, c.getParent());
		assertEquals(2, a.getChilds().size());
		assertAt(c, "/a/c", 2);
		assertAt(child(c), "/a/c/d", 3);
	}

	@Test
	public void expireLiftsChildrenAndGrandchildren() {
		Node a = new Node(XML, false);
		Node b = child(a);
		// b is removed but its subtree stays: c takes b's place under a and keeps d.
		b.expire();
		Node c = child(a);
		assertEquals("c", c.getName());
		assertAt(c, "/a/c", 2);
		assertAt(child(c), "/a/c/d", 3);
	}

	@Test
	public void insertPutsNodeAbove() {
		Node a = new Node(XML, false);
		Node c = child(child(a));
		Node x = new Node("x", "", 0);
		// x goes between b and c, so c and d each move one level down, to levels 4 and 5.
		c.insert(x);
		assertSame(x, child(child(a)));
		assertAt(x, "/a/b/x", 3);
		assertAt(c, "/a/b/x/c", 4);
		assertAt(child(c), "/a/b/x/c/d", 5);
	}

	@Test
	public void appendCopyAndAddChildKeepOneTree() {
		Node a = new Node(XML, false);
		Node b = child(a);
		Node c = child(b);
		// append moves c rather than copying it, which leaves b with no children.
		a.append(c);
		assertEquals(0, b.getChilds().size());
		assertAt(child(c), "/a/c/d", 3);
		Node copy = c.copy();
		// Removing the copy's child leaves c's own child in place, so the copy does not share
		// children with c.
		child(copy).remove();
		assertEquals(1, c.getChilds().size());
		Node plain = new Node("p", "", 1);
		plain.setPath("/p");
		// addChild rebuilds copy's path from its new parent's path "/p".
		plain.addChild(copy);
		assertAt(copy, "/p/c", 2);
		Node d = new Node("d", "", 0);
		copy.addChild(d);
		d.addChild(new Node("e", "", 0));
		Node moved = new Node("m", "", 1);
		moved.setPath("/m");
		// d moves from copy to moved, and its child e gets its path and level recomputed too, to
		// /m/d/e at level 3.
		moved.addChild(d);
		assertAt(child(d), "/m/d/e", 3);
	}

	@Test
	public void xmlOutputEscapesParsedText() {
		// Both the attribute and the text hold entity references, which must come back decoded
		// after toString is parsed again.
		Node a = new Node("<a q=\"x &amp; &quot;y&quot;\">1 &lt; 2</a>", false);
		Node back = new Node(a.toString(), false);
		assertEquals("1 < 2", back.getValue().trim());
		assertEquals("x & \"y\"", back.getAttrValueByName("q"));
		// The label, the hint and the field text each hold an escaped character that
		// toDefinedString must write out escaped again.
		Node defined = new DefinedNode("<node label=\"a &amp; b\"><name>n</name><attr name=\"k\" hint=\"&lt;h&gt;\">"
				+ "<field name=\"f\">x &amp; y</field></attr></node>", false);
		Node definedBack = new DefinedNode(defined.toDefinedString(), false);
		assertEquals("a & b", definedBack.getLabel());
		assertEquals("<h>", definedBack.getAttrs().get(0).getHint());
		assertEquals("x & y", definedBack.getAttrs().get(0).getField("f").trim());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void randooNodeIndexesEveryNode() {
		// Lookups go by map name: pathMap takes a path, levelMap takes a level number, and allMap
		// takes no key.
		Node root = new RandooNode().createFromXmlContent("<idx><p><q>v</q></p></idx>");
		List<Node> byPath = (List<Node>) root.getNode("pathMap", "/idx/p/q");
		assertEquals("v", byPath.get(0).getValue());
		List<Node> byLevel = (List<Node>) root.getNode("levelMap", 3);
		assertTrue(byLevel.contains(byPath.get(0)));
		List<Node> all = (List<Node>) root.getNode("allMap");
		assertTrue(all.contains(root));
		Node annex = new Node("r", "w", 0);
		// A node added later is indexed too, and so is a grandchild added under it afterwards.
		root.addChild(annex);
		assertEquals("w", ((List<Node>) root.getNode("pathMap", "/idx/r")).get(0).getValue());
		annex.addChild(new Node("room", "s", 0));
		assertEquals("s", ((List<Node>) root.getNode("pathMap", "/idx/r/room")).get(0).getValue());
	}
}
