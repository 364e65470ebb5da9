package MelvaVo;

import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;

import java.util.Iterator;

/**
 * Copies a CAD result tree down to what one image shows: the findings whose rendering intent
 * refers to the image (with the members of a kept cluster), and the study and composite feature
 * nodes that still hold one.
 */
public class IdentifierNodeFilter
{
    /**
     * Returns a new tree and leaves root unchanged; the root copy is kept even when it ends up
     * with no children.
     */
    public static TreeNode filterWithIdentifier(TreeNode root, ReferencedImageIdentifier image)
    {
        TreeNode copy = new TreeNode(root.getUserObject());
        for (Iterator i = root.getChildren().iterator(); i.hasNext();)
        {
            TreeNode child = (TreeNode) i.next();
            Object item = child.getUserObject();
            // Findings are not searched further. A match keeps its whole subtree and a miss drops
            // it.
            if (item instanceof CadSingleImageFinding)
            {
                // Because equals is called on image, a finding with no referenced image simply
                // does not match.
                if (image.equals(((CadSingleImageFinding) item).getRenderingIntent().getReferencedImage()))
                {
                    copy.addChild(copyAll(child));
                }
                continue;
            }
            TreeNode filtered = filterWithIdentifier(child, image);
            // Other nodes are kept only if something below them matched, so empty branches are
            // pruned.
            if (!filtered.getChildren().isEmpty())
            {
                copy.addChild(filtered);
            }
        }
        return copy;
    }

    private static TreeNode copyAll(TreeNode node)
    {
        TreeNode copy = new TreeNode(node.getUserObject());
        for (Iterator i = node.getChildren().iterator(); i.hasNext();)
        {
            copy.addChild(copyAll((TreeNode) i.next()));
        }
        return copy;
    }
}
