/*
 * PrimeFaces tree node that serves as its own data object and builds its children lazily.
 * Subclasses override createChildren, which runs once on the first getChildren call. They add
 * nodes with addChild, which passes Comparable nodes, or nodes with a comparator, to
 * CollectionUtils.insert and appends other nodes. Expansion, selection and row key are plain
 * fields that the tree component reads and writes.
 */
package com.talvetec.jpa.primefaces;

import com.talvetec.util.collection.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.primefaces.model.TreeNode;

public class BaseTreeNode implements TreeNode, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String DEFAULT_TYPE = "default";
	
	private TreeNode parent;
	private List<TreeNode> children;
	private boolean expanded;
	private boolean selected;
	private boolean selectable = true;
	/**
	 * The row key stays "0" until the tree component assigns one.
	 */
	private String rowKey = "0";
	private boolean partialSelected;
	
	public BaseTreeNode() {
	}
	
	public BaseTreeNode(TreeNode parent) {
		this.parent = parent;
	}

	public String getType() {
		return DEFAULT_TYPE;
	}
	
	@Override
	public BaseTreeNode getData() {
		return this;
	}

	@Override
	public List<TreeNode> getChildren() {
		if (children == null) {
			// The list is set before createChildren runs, so addChild calls inside it see the list
			// instead of starting creation again.
			children = new ArrayList<>();
			createChildren();
		}
		return children;
	}

	protected void createChildren() {
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void addChild(TreeNode node) {
		if (node instanceof Comparable) {
			CollectionUtils.insert(getChildren(), (Comparable)node);
		} else {
			getChildren().add(node);
		}
	}
	
	protected void addChild(TreeNode node, Comparator<TreeNode> comparator) {
		CollectionUtils.insert(getChildren(), node, comparator);
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	public void setParent(TreeNode parent) {
		this.parent = parent;
	}
	
	public TreeNode getRoot() {
		TreeNode root = this;
		// Follows parent links up to the node whose parent is null.
		while (root.getParent() != null) {
			root = root.getParent();
		}
		return root;
	}

	@Override
	public boolean isExpanded() {
		return expanded;
	}

	@Override
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	
	public void setExpandedAll(boolean expanded) {
		setExpanded(expanded);
		// Iterating forces lazy creation of the whole subtree. Every descendant must be a
		// BaseTreeNode for the cast.
		for (TreeNode child : getChildren()) {
			((BaseTreeNode)child).setExpandedAll(expanded);
		}
	}
	
	@Override
	public int getChildCount() {
		return getChildren().size();
	}

	@Override
	public boolean isLeaf() {
		// Even this check triggers child creation, so a node counts as a leaf only after
		// createChildren adds nothing.
		return getChildCount() == 0;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	@Override
	public String getRowKey() {
		return rowKey;
	}

	@Override
	public void setRowKey(String rowKey) {
		this.rowKey = rowKey;
	}

	@Override
	public boolean isPartialSelected() {
		return partialSelected;
	}

	@Override
	public void setPartialSelected(boolean partialSelected) {
		this.partialSelected = partialSelected;
	}

	/**
	 * Collapses only this node. Descendants keep their expanded flags.
	 */
	public void onNodeCollapse() {
		setExpanded(false);
	}
	
}
