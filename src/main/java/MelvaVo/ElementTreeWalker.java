package MelvaVo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Walks a TreeNode and all it's children.
 * By default, it will walk the whole tree, but methods are provided to short-circuit this.
 * For the short-circuit methods to be called, at least one call to walk needs to be made.
 */
public abstract class ElementTreeWalker
{
    /**
     * Set before a node's children are visited, so after a subtree returns it holds the last node
     * visited, not its parent.
     */
    public TreeNode currentNode;

    /**
     * Only the descendants of node are visited, not node itself, and onNodeExit runs once, for
     * node, after all of them.
     */
    public void walk( TreeNode node ) {
        // Iterating over a copy of the child list means changes to the children during the walk do
        // not affect this loop.
        for ( final Iterator < TreeNode > it = new ArrayList< TreeNode >( node.getChildren() ).iterator(); it.hasNext(); ) {
            final TreeNode child = it.next();
            visitNode( child );
        }

        onNodeExit( node );
    }

    private void visitNode( TreeNode child ) {
        currentNode = child;

        // A false answer skips this node's children, but the node itself has already been visited.
        if ( shouldDescend( child ) ) {
            for ( final Iterator < TreeNode > it = new ArrayList < TreeNode >( child.getChildren() ).iterator(); it.hasNext(); ) {
                final TreeNode grandChild = it.next();
                visitNode( grandChild );
            }
        }
    }

    private boolean shouldDescend( TreeNode child ) {
        boolean descend;

        Object childObj = child.getUserObject();
        // The order of these checks decides which hook runs if a user object matches more than one
        // type.
        if ( childObj instanceof CadSingleImageFinding ) {
            descend = shouldDescendGroup( ( CadSingleImageFinding ) childObj );
        }
        else if ( childObj instanceof RenderingIntentSequence ) {
            descend = shouldDescendAxis( ( RenderingIntentSequence ) childObj );
        }
        else if ( childObj instanceof PresentationData ) {
            descend = shouldDescendLeaf( ( PresentationData ) childObj );
        }
        else {
            // Any other user object stops the whole walk with this exception.
            throw new IllegalArgumentException( "Unexpected CadElementTreeNode." );
        }

        return descend;
    }

    /**
     * The hooks all return true by default, so a subclass that overrides none of them walks the
     * whole tree.
     */
    public boolean shouldDescendLeaf( PresentationData leaf ) {
        return true;
    }

    public boolean shouldDescendAxis( RenderingIntentSequence axis ) {
        return true;
    }

    public boolean shouldDescendGroup( CadSingleImageFinding group ) {
        return true;
    }

    public void onNodeExit( TreeNode node ) {
    }
}
