/*
 * Produces a filtered copy of an element tree that keeps only intent groups whose rendering intent
 * references the given image. The walker copies the tree, removes each non-matching group from its
 * parent and skips its children. It then runs a SessionGuard on every node it leaves.
 */
package MelvaVo;

import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;

public class ReferencedImageFilter extends ElementTreeWalker {
    private final ReferencedImageIdentifier referencedIdentifier;

    public static TreeNode filterWithIdentifier(TreeNode root, ReferencedImageIdentifier identifier) {
        // The walk edits the copy, so the tree passed in is left as it was.
        TreeNode copy = TreeCopier.copyTree(root);
        new ReferencedImageFilter(identifier).walk(copy);
        return copy;
    }

    public ReferencedImageFilter(ReferencedImageIdentifier identifier) {
        referencedIdentifier = identifier;
    }

    @Override
    public void onNodeExit(TreeNode node) {
        // Runs for every node the walker exits, removed or kept.
        new SessionGuard().process(node);
    }

    @Override
    public boolean shouldDescendGroup(CadSingleImageFinding intentGroup) {
        boolean shouldDescend = true;
        Tag2 tag = intentGroup.getRenderingIntent();
        ReferencedImageIdentifier identifier = tag.getIdentifier();
        // A mismatching group is detached from its parent and false stops the walk from entering
        // it. Equal identifiers keep the group and descend.
        if (!identifier.equals(referencedIdentifier)) {
            shouldDescend = false;
            currentNode.removeFromParent();
        }
        return shouldDescend;
    }
}
