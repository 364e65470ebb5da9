package MelvaVo;

import java.util.Iterator;

/**
 * Tells the mark style of an R2 Technology CAD result from its tree: PeerView results outline
 * their findings, RightOn results mark only their centres.
 */
public class MarkStyleResolver
{
    public static MarkStyle getMarkStyle(TreeNode root)
    {
        return hasOutline(root) ? MarkStyle.PEER_VIEW : MarkStyle.RIGHT_ON;
    }

    private static boolean hasOutline(TreeNode node)
    {
        // Searches depth-first and stops at the first outline found. The root's own user object is
        // never tested, and a tree with no outlined findings gives RIGHT_ON.
        for (Iterator i = node.getChildren().iterator(); i.hasNext();)
        {
            TreeNode child = (TreeNode) i.next();
            Object item = child.getUserObject();
            if (item instanceof CadSingleImageFinding
                && ((CadSingleImageFinding) item).getRenderingIntent().getOutline() != null)
            {
                return true;
            }
            if (hasOutline(child))
            {
                return true;
            }
        }
        return false;
    }
}
