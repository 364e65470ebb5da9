package MelvaVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The marks of an R2 RightOn CAD result: one mark at the centre of each finding; a calcification
 * cluster is one mark, its members get none.
 */
public class RightOnMarkFactory implements CadMarkFactory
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
                marks.add(new OutlineAnchor(anchor.getCenter(), null, anchor.getReferencedImage()));
            }
            else
            {
                collect(child, marks);
            }
        }
    }
}
