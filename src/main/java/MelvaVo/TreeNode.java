/*
 * Keeps a parent-linked tree of nodes, each wrapping one user object; adding or removing a child
 * also sets or clears that child's parent link.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TreeNode {

	private final Object userObject;
	private final List<TreeNode> children = new ArrayList<TreeNode>();
	private TreeNode parent;
	
	public TreeNode(Object userObject) {
		this.userObject = userObject;
	}
	
	public void addChild(TreeNode t) {
		// Does not take t out of an earlier parent's list; only the parent link is replaced.
		t.setParent(this);
		children.add(t);
	}
	
	public void removeChild(TreeNode t) {
		t.setParent(null);
		children.remove(t);
	}
	
	public void removeFromParent() {
		if (getParent() == null) {
			throw new IllegalStateException("Cannot remove node from parent when there is no parent!");
		}
		getParent().removeChild(this);
	}
	
	public TreeNode getParent() {
		return parent;
	}

	public void setParent(TreeNode parent) {
		this.parent = parent;
	}

	@SuppressWarnings("unchecked")
	public List<TreeNode> getChildren() {
		// A read-only view that reflects later changes to the children.
		return Collections.unmodifiableList(children);
	}

	public Object getUserObject() {
		return userObject;
	}
}
