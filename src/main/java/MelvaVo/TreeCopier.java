/*
 * Copies a tree recursively, building a new TreeNode from each node's user object and adding the
 * copied children in their original order.
 */
package MelvaVo;

import java.util.List;

public class TreeCopier {

    public static TreeNode copyTree(TreeNode root) {
        TreeNode nRoot = new TreeNode(root.getUserObject());
        List<TreeNode> nodes = root.getChildren();
        for (TreeNode node : nodes) {
            nRoot.addChild(copyTree(node));
        }
        return nRoot;
    }
}
