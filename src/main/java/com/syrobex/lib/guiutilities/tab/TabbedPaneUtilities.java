package com.syrobex.lib.guiutilities.tab;

import GuiUtilities.Event.EventQueueUtilities;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TabbedPaneUI;

/**
 * Provides functionality which is generally useful in the context of a JTabbedPane.
 */
public final class TabbedPaneUtilities {
    private TabbedPaneUtilities() {
    }

    
    /**
     * Installs both collapse triggers: container changes (add or remove of a tab) and resizes of
     * the pane itself. Calling it twice adds the listeners twice, so every adjustment would run
     * twice.
     */
    public static void enableCollapsibleTabBehavior(JTabbedPane tabbedPane) {
        tabbedPane.addContainerListener(TabbedPaneUtilities.createCollapsibleTabContainerListener(tabbedPane));
        tabbedPane.addComponentListener(TabbedPaneUtilities.createCollapsibleTabResizeListener(tabbedPane));
    }
    
    /**
     * Existing children are handled first because the container listener only sees components
     * added after it is registered; the order matters only in that neither step alone covers both
     * old and new tabs.
     */
    public static void enableUseOfTabProviders(JTabbedPane tabbedPane) {
        for (int counter = 0; counter < tabbedPane.getComponentCount(); counter++) {
            installCustomTab(tabbedPane, tabbedPane.getComponent(counter));
        }
        tabbedPane.addContainerListener(TabbedPaneUtilities.createCustomTabListener(tabbedPane));
    }
    
    private static ComponentListener createCollapsibleTabResizeListener(final JTabbedPane tabbedPane) {
        return new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent event) {
                adjustTabs(tabbedPane);
            }
        };
    }

    private static ContainerAdapter createCustomTabListener(final JTabbedPane tabbedPane) {
        return new ContainerAdapter() {
            @Override
            public void componentAdded(ContainerEvent event) {
                TabbedPaneUtilities.installCustomTab(tabbedPane, event.getChild());
            }
        };
    }

    /**
     * Only children implementing TabHeaderProvider get a custom tab component; others keep the
     * default tab. The index lookup relies on the child already being a tab of this pane when the
     * add event fires.
     */
    private static void installCustomTab(JTabbedPane tabbedPane, Component child) {
        if (child instanceof TabHeaderProvider) {
            tabbedPane.setTabComponentAt(tabbedPane.indexOfComponent(child), 
                    ((TabHeaderProvider) child).getTabHeader().getComponent());
        }
    }
    
    private static ContainerAdapter createCollapsibleTabContainerListener(final JTabbedPane tabbedPane) {
        return new ContainerAdapter() {
            @Override
            public void componentRemoved(ContainerEvent e) {
                // adjust the tabs once the removal has been processed
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        adjustTabs(tabbedPane);
                    }
                });
            }

            @Override
            public void componentAdded(ContainerEvent e) {
                // adjust the tabs once the addition has been processed
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        adjustTabs(tabbedPane);
                    }
                });
            }
        };
    }        
        
    /**
     * Tries the roomy layout first: if tabs currently fit, expand them, then re-check, because the
     * expanded sizes may no longer fit and must be collapsed again. If they do not fit at all,
     * collapse directly. Skipped on a pane that is not displayable, since its UI has no valid tab
     * geometry.
     */
    private static void adjustTabs(JTabbedPane tabbedPane) {
        EventQueueUtilities.ensureEventDispatcherThread();
        if (!tabbedPane.isDisplayable()) {
            return;
        }
        
        if (allTabsFitHorizontally(tabbedPane)) {
            expandTabsToPreferredSize(tabbedPane);
            if (!allTabsFitHorizontally(tabbedPane)) {
                collapseTabs(tabbedPane);
            }
        } else {
            collapseTabs(tabbedPane);
        }
    }

    private static void collapseTabs(JTabbedPane tabbedPane) {
        collapseTabsToMinimumsize(tabbedPane);
    }
    
    /**
     * Collapses all tab headers to their respective minimum sizes.
     * 
     * @param tabbedPane the tabbed pane which is adjusted
     */
    @SuppressWarnings("unchecked")
    private static void collapseTabsToMinimumsize(JTabbedPane tabbedPane) {
        for (Iterator it = getTabHeaders(tabbedPane).iterator(); it.hasNext();) {
            TabHeader tabHeader = (TabHeader) it.next();
            tabHeader.collapseToMinimumSize();
        }
    }

    /**
     * Expands all tab headers to their respective preferred size.
     * 
     * @param tabbedPane the tabbed pane which is adjusted
     */
    @SuppressWarnings("unchecked")
    private static void expandTabsToPreferredSize(JTabbedPane tabbedPane) {
        for (Iterator it = getTabHeaders(tabbedPane).iterator(); it.hasNext();) {
            TabHeader tabHeader = (TabHeader) it.next();
            tabHeader.expandToPreferredSize();
        }
    }
    
    /**
     * Collects headers either from tab components that are themselves TabHeaders or from the
     * TAB_HEADER_PROPERTY_KEY client property; tabs without a tab component or without a header
     * are skipped, so the result may be shorter than the tab count or empty.
     */
    @SuppressWarnings("unchecked")
    private static List/*<TabHeader>*/ getTabHeaders(JTabbedPane tabbedPane) {
        List/*<TabHeader>*/ tabHeaders = new ArrayList();
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            Component tabComponent = tabbedPane.getTabComponentAt(i);
            if (tabComponent != null) {
                // Only lightweight components can carry client properties, so any other tab
                // component is rejected rather than ignored.
                if (!(tabComponent instanceof JComponent)) {
                    throw new IllegalStateException(
                            "Expected JComponent but found [" + tabComponent 
                            + "]. Heavy weight tabs are not supported !");
                }
                
                JComponent tabComponentAsComponent = (JComponent) tabComponent;
                TabHeader tabHeader = null;
                if (tabComponentAsComponent instanceof TabHeader) {
                    tabHeader = (TabHeader) tabComponentAsComponent;
                }
                else {
                    tabHeader = (TabHeader) tabComponentAsComponent.getClientProperty(TabHeader.TAB_HEADER_PROPERTY_KEY);
                }

                if (tabHeader != null) {
                    tabHeaders.add(tabHeader);
                }
            }
        }
        return tabHeaders;
    }
    
    /**
     * Uses the UI's computed layout: more than one run means wrapping, a negative x on the first
     * tab means scrolled out on the left, and the last tab must end strictly before the pane
     * width. For example, a last tab at x 300 with width 100 fits a pane of width 401 but not one
     * of width 400.
     */
    private static boolean allTabsFitHorizontally(JTabbedPane tabbedPane) {
        EventQueueUtilities.ensureEventDispatcherThread();
        if (tabbedPane.getTabCount() == 0) {
            // if the tabbed pane is empty, the tabs surely fit horizontally...
            return true;
        }
        // if the tabbed pane is not displayable, the tabs surely fit horizontally...
        if (!tabbedPane.isDisplayable()) {
            return true;
        }

        TabbedPaneUI tabbedPaneUI = tabbedPane.getUI();

        // if tab run count is bigger than one, the tabs surely do not fit horizontally...
        if (tabbedPaneUI.getTabRunCount(tabbedPane) > 1) {
            return false;
        }

        // get the bounds of the first tab...
        Rectangle firstTabBounds = tabbedPaneUI.getTabBounds(tabbedPane, 0);

        // if the bounds x-coordinate is smaller than zero, part of the first tab is 
        // not inside the visible area. Thus, tabs do not fit horizontally...
        if (firstTabBounds.x < 0) {
            return false;
        }

        // get the bounds of the last tab...
        Rectangle lastTabBounds = tabbedPaneUI.getTabBounds(tabbedPane, tabbedPane.getTabCount() - 1);

        // if the bounds x-coordinate plus width is greater or equal than the 
        // tabbed pane width, the tabs do not fit horizontally
        return lastTabBounds.x + lastTabBounds.width < tabbedPane.getWidth();
    }
}
