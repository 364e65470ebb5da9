/*
 * Wraps a JTabbedPane and inserts new tabs directly after a reference tab, which must be present
 * both when the manager is built and at each insertion. Remove, select and set-title calls for a
 * component that is not a tab in the pane do nothing. Because each insertion goes at reference
 * index + 1, later tabs land closer to the reference. For example, with the reference at index 2,
 * the first appended tab goes to 3; a second goes to 3 as well and pushes the first to 4.
 */
package com.syrobex.rwl.feature;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

public class TabbedPaneManager {

    private final JTabbedPane mTabbedPane;
    // Reference component to insert tab content next to.
    private final Component mReferenceComponent;

    public TabbedPaneManager(JTabbedPane tabbedPane, Component referenceComponent) {
        checkNotNull(tabbedPane);
        checkNotNull(referenceComponent);
        // Throws IllegalStateException if the reference component is not already a tab of this
        // pane.
        checkState(isTabComponentExist(tabbedPane, referenceComponent));

        mTabbedPane = tabbedPane;
        mReferenceComponent = referenceComponent;
    }

    public void addChangeListener(ChangeListener changeListener) {
        mTabbedPane.addChangeListener(changeListener);
    }

    public Component getSelectedComponent() {
        return mTabbedPane.getSelectedComponent();
    }

    public void removeChangeListener(ChangeListener changeListener) {
        mTabbedPane.removeChangeListener(changeListener);
    }

    public void appendTab(String title, Icon icon, Component tabContentComponent, Component tabComponent) {
        checkNotNull(tabContentComponent);

        // A component that is already a tab is not added again, and its tab component is not
        // replaced either.
        if (isTabComponentExist(tabContentComponent)) {
            return;
        }

        final int tabIndex = getTabInsertionIndex();
        // The tooltip is left null.
        mTabbedPane.insertTab(title, icon, tabContentComponent, null, tabIndex);
        // A tab component is optional; with null, the tab keeps its default title and icon.
        if (tabComponent != null) {
            mTabbedPane.setTabComponentAt(tabIndex, tabComponent);
        }
    }

    public void removeTab(Component tabContentComponent) {
        if (isTabComponentExist(tabContentComponent)) {
            mTabbedPane.remove(tabContentComponent);
        }
    }

    public void setSelectedTab(Component tabContentComponent) {
        if (isTabComponentExist(tabContentComponent)) {
            mTabbedPane.setSelectedComponent(tabContentComponent);
        }
    }

    public void setTitle(Component tabContentComponent, String title) {
        if (isTabComponentExist(tabContentComponent)) {
            // Finds the tab's current index each time, since insertions and removals shift
            // indices.
            mTabbedPane.setTitleAt(mTabbedPane.indexOfComponent(tabContentComponent), title);
        }
    }

    private int getTabInsertionIndex() {
        // Throws IllegalStateException if the reference tab has been removed since construction.
        checkState(isTabComponentExist(mReferenceComponent));
        return mTabbedPane.indexOfComponent(mReferenceComponent) + 1;
    }

    private boolean isTabComponentExist(Component component) {
        return isTabComponentExist(mTabbedPane, component);
    }

    private static boolean isTabComponentExist(JTabbedPane tabbedPane, Component component) {
        // indexOfComponent returns -1 when the component is not one of the pane's tab contents.
        return tabbedPane.indexOfComponent(component) != -1;
    }
}
