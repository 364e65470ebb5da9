package MelvaVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The marks of a CAD result without a manufacturer-specific mark style (iCAD, Siemens): every
 * finding's own mark, as the result gives it, cluster members included. The manufacturer styles
 * change what a finding's mark is and whether its members get marks.
 */
public class GenericMarkFactory implements CadMarkFactory
{
    /**
     * Walks depth-first in child order, and the root's own user object is never checked.
     */
    public List findItems(TreeNode root)
    {
        List marks = new ArrayList();
        collect(root, marks);
        return marks;
    }

    /** The mark of one finding, or null when the finding gets none. */
    protected OutlineAnchor toMark(OutlineAnchor anchor)
    {
        return anchor;
    }

    /** Whether the members of a finding (a cluster's findings) get marks of their own. */
    protected boolean marksMembers()
    {
        return true;
    }

    private void collect(TreeNode node, List marks)
    {
        for (Iterator i = node.getChildren().iterator(); i.hasNext();)
        {
            TreeNode child = (TreeNode) i.next();
            // Nodes that are not findings give no mark but are still searched below.
            if (child.getUserObject() instanceof CadSingleImageFinding)
            {
                OutlineAnchor mark = toMark(((CadSingleImageFinding) child.getUserObject()).getRenderingIntent());
                if (mark != null)
                {
                    marks.add(mark);
                }
                // When members get no marks, the finding's whole subtree is skipped, not only its
                // direct children.
                if (!marksMembers())
                {
                    continue;
                }
            }
            collect(child, marks);
        }
    }
}
