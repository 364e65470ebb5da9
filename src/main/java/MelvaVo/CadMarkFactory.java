package MelvaVo;

import java.util.List;

/**
 * Makes the CAD marks of one manufacturer's mark style from a filtered CAD result tree.
 */
public interface CadMarkFactory
{
   /**
    * The marks for the findings under root, in tree order.
    */
   List findItems(TreeNode root);
}
