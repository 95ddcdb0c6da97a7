/*
 * Tests BaseTreeNode's child handling: children created lazily and kept in natural order, plain
 * appending of nodes that are not Comparable, insertion by a comparator, and expansion of a whole
 * subtree.
 */
package com.talvetec.jpa.primefaces;

import static org.junit.jupiter.api.Assertions.*;

import com.talvetec.example.Example.Node;

import java.util.Comparator;

import org.junit.jupiter.api.Test;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;

class BaseTreeNodeTest {

	@Test
	void childrenAreCreatedOnFirstAccessInNaturalOrder() {
		// Node compares by name, so the children given as Porto, Braga, Lisbon come back in
		// alphabetical order.
		assertEquals("[Braga, Lisbon, Porto]", new Node(null, "root", "Porto", "Braga", "Lisbon").getChildren().toString());
	}

	@Test
	void otherChildrenAreAppendedAndTheComparatorFormKeepsItsOrder() {
		BaseTreeNode appended = new BaseTreeNode();
		// DefaultTreeNode is not Comparable, so plain addChild keeps call order: b, then a.
		appended.addChild(new DefaultTreeNode("b"));
		appended.addChild(new DefaultTreeNode("a"));
		assertEquals("[b, a]", appended.getChildren().toString());
		BaseTreeNode sorted = new BaseTreeNode();
		Comparator<TreeNode> byData = Comparator.comparing(node -> node.getData().toString());
		for (String name : new String[] {"b", "c", "a"}) {
			// Each node is placed by the comparator as it arrives: b first, then c after it, then
			// a before both.
			sorted.addChild(new DefaultTreeNode(name), byData);
		}
		assertEquals("[a, b, c]", sorted.getChildren().toString());
	}

	@Test
	void setExpandedAllReachesEveryDescendant() {
		BaseTreeNode root = new BaseTreeNode();
		BaseTreeNode child = new BaseTreeNode(root);
		BaseTreeNode grandchild = new BaseTreeNode(child);
		root.addChild(child);
		child.addChild(grandchild);
		root.setExpandedAll(true);
		// The grandchild is two levels below root, so this shows that setExpandedAll goes past the
		// direct children.
		assertTrue(grandchild.isExpanded());
	}

}
