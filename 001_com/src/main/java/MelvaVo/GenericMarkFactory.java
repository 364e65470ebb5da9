package MelvaVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The marks of a CAD result without a manufacturer-specific mark style (iCAD, Siemens): every
 * finding's own mark, as the result gives it, cluster members included.
 */
public class GenericMarkFactory implements CadMarkFactory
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
                marks.add(((RenderingIntentSequence2) child.getUserObject()).getRenderingIntent());
            }
            collect(child, marks);
        }
    }
}
