package MelvaVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The marks of an R2 PeerView CAD result: the outlined findings, each with its outline, cluster
 * members included.
 */
public class PeerViewMarkFactory implements CadMarkFactory
{
    public List findItems(TreeNode root)
    {
        List marks = new ArrayList();
        collect(root, marks);
        return marks;
    }

    private static void collect(TreeNode node, List marks)
    {
        for (Iterator i = node.getChildren().iterator(); i.hasNext();)
        {
            TreeNode child = (TreeNode) i.next();
            if (child.getUserObject() instanceof RenderingIntentSequence2)
            {
                OutlineAnchor anchor = ((RenderingIntentSequence2) child.getUserObject()).getRenderingIntent();
                if (anchor.getOutline() != null)
                {
                    marks.add(anchor);
                }
            }
            collect(child, marks);
        }
    }
}
