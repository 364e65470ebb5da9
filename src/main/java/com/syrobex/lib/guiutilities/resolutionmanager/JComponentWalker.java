package com.syrobex.lib.guiutilities.resolutionmanager;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JMenu;

/**
 * Visitor Pattern implementation for JComponent traversal. A JComponentVisitor
 * can be passed to JComponentWalker.walk() and visit() will be invoked
 * with all jcomponents in the tree.
 *
 */
public class JComponentWalker {

    /**
     * Visits the parent before its children, depth first; non-JComponent children and their
     * subtrees are not visited.
     */
    public static void walk(JComponent component, JComponentVisitor visitor) {
        visitor.visit(component);

        for (Component child : getChildren(component)) {
            if (child instanceof JComponent) walk((JComponent) child, visitor);
        }
    }

    private static Component[] getChildren(JComponent component) {
        // A JMenu keeps its items in its popup menu, not as container children, so they are
        // fetched through getMenuComponents.
        if (component instanceof JMenu) {
            return ((JMenu) component).getMenuComponents();
        }
        else {
            return component.getComponents();
        }
    }

    private JComponentWalker() {
    }

    /**
     * A visitor interface that can be used with JComponentWalker.
     *
     */
    public interface JComponentVisitor {
        public void visit(JComponent component);
    }
}
