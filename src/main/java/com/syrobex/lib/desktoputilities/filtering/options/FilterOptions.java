/*
 * Builds a button that opens a modal "Edit Filters" dialog, in which filters are moved between a
 * sorted list of saved filters that are not shown and an ordered list of the filters currently
 * shown. The button's action is enabled only while the filter manager holds any filter, and a
 * manager listener keeps that state current. Inside the dialog, one actions object drives six
 * buttons placed between the two lists. Selection and model listeners recompute which of those
 * actions are enabled and keep a selection in at most one list at a time. Each content change of
 * the current list is written back to the recent-filter manager as the new visible order. Only the
 * current list supports drag reordering, through a mouse adapter that moves the dragged item one
 * row at a time.
 */
package com.syrobex.lib.desktoputilities.filtering.options;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.desktoputilities.filtering.FilterManager;
import com.syrobex.lib.desktoputilities.filtering.FilterManagerListenerAdapter;
import com.syrobex.lib.desktoputilities.filtering.RecentFilterManager;
import com.syrobex.lib.desktoputilities.filtering.TableFilterDefinition;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.guiutilities.ActionBuilder;
import com.syrobex.lib.guiutilities.CollapsibleJButton;
import com.syrobex.lib.guiutilities.RollOverUtilities;
import com.syrobex.lib.guiutilities.border.ColorTitledBorder;
import com.syrobex.lib.logging.DebugManager;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Holds only static members; createEditFilterButton is the only public method, and every private
 * method serves the dialog it opens.
 */
public class FilterOptions
{

    /**
     * Supplies the action that closes the dialog; it is also bound to Escape.
     */
    public interface DialogActions
    {
        /**
         * Called twice per dialog, once for the close button and once for the Escape binding.
         */
        Action getCloseAction ();
    }

    /**
     * Builds the Edit action, ties its enabled state to the filter manager, and passes it to
     * createButton. iconSize is used for both the width and the height of the pencil icon.
     */
    public static JButton createEditFilterButton(final FilterManager filterManager,
                                                 final RecentFilterManager recentFiltersModel,
                                                 final int iconSize) {
        final Action action = ActionBuilder.createAction("Edit", "filterOptions", null,
            DesktopUtilitiesGuiCache.loadImage("pencil.png", iconSize,
                iconSize),
                "Organize Filters", null, null, new ActionListener()
            {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // The owner window is looked up from the clicked component at click time, so
                    // the dialog belongs to whichever window holds the button.
                    showEditFiltersDialog(
                        SwingUtilities.getWindowAncestor((Component)e.getSource()),
                        filterManager, recentFiltersModel);
                }
            });
        // Editing is only offered while at least one filter exists; the listener keeps this up to
        // date.
        action.setEnabled(!filterManager.getAllFilters().isEmpty());
        // Only filterAdded and filterRemoved are overridden, so only those two events re-check
        // whether any filter exists.
        filterManager.addFilterManagerListener(new FilterManagerListenerAdapter()
        {
           @Override
            public void filterAdded(final TableFilterDefinition filter)
            {
               updateFilterOptionAvailability();
            }

            @Override
            public void filterRemoved(final TableFilterDefinition filter)
            {
                updateFilterOptionAvailability();
            }

            // Shared by both callbacks, so adding and removing use the same emptiness rule as the
            // initial setEnabled call above.
            private void updateFilterOptionAvailability()
            {
                action.setEnabled(!filterManager.getAllFilters().isEmpty());
            }
        });
        return createButton(action);
    }

    /**
     * The JButton built from the action takes its text, icon and enabled state from it, so
     * enabling the action also enables the button.
     */
    private static JButton createButton(Action action)
    {

        final JButton button = new CollapsibleJButton(action);
        RollOverUtilities.enableRollOverEffect(button);
        button.setFocusPainted(false);

        button.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Resets the background after a click so the rollover highlight does not stay on
                // the button.
                button.setBackground(UIManager.getColor("Button.background"));
            }
        });

        return button;
    }

    /**
     * Splits all filters into the two list models, builds the lists and their actions, and lays
     * them out in three columns with a close row below. It then shows the dialog. Example: with
     * filters {A, B, C, D} and recent filters [C, A], the saved list shows B, D and the current
     * list shows C, A.
     */
    private static void showEditFiltersDialog(Window window, FilterManager filterManager,
                                              RecentFilterManager recentFiltersModel)
    {
        // Saved list shows only filters that are not currently visible; a HashSet drops duplicates
        // and makes removeAll cheap.
        Collection filters = new HashSet(filterManager.getAllFilters());
        // ArrayList copy, so the current list model works on its own list rather than the one
        // returned by the recent-filter manager.
        List recentFilters = new ArrayList(recentFiltersModel.getFilters());
        filters.removeAll(recentFilters);

        FilterListModel savedFiltersModel = new FilterListModel(filters);
        // Saved filters are sorted by name; the current list keeps the recent-filter order since
        // that order is editable.
        savedFiltersModel.sortElements();

        FilterListModel recentFiltersListModel = new FilterListModel(recentFilters);

        FilterList savedFiltersList = createList(savedFiltersModel, false);
        FilterList recentFiltersList = createList(recentFiltersListModel, true);

        // Both lists and the manager go to one actions object, whose actions are bound to the
        // buttons of the middle panel.
        FilterOptionsActionsImpl actions = new FilterOptionsActionsImpl(savedFiltersList, recentFiltersList, filterManager);

        JPanel buttonPanel = createButtonPanel(actions, savedFiltersList, recentFiltersList, recentFiltersModel);

        // The close action needs the current list only to find the dialog window when it runs.
        DialogActions dialogActions = createDialogActions(recentFiltersList);
        JPanel closePanel = createClosePanel(dialogActions);

        JScrollPane allFiltersList = createScrollableList("All Saved Filters", savedFiltersList);
        JScrollPane currentFiltersList = createScrollableList("Current Filters", recentFiltersList);

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagBuilder gbb = new GridBagBuilder();
        // Column 0 holds the saved list, column 1 the buttons and column 2 the current list. The
        // two lists get weight 1.0 each, so extra width is shared equally between them. The button
        // column has weight 0 and a 40-pixel top inset, so it keeps its natural size and starts
        // lower than the lists.
        panel.add(allFiltersList, gbb.setAnchor(GridBagConstraints.NORTHWEST).setLocation(0, 0).setSize(1, 1).
            setInsets(5, 5, 5, 5).setFill(GridBagConstraints.BOTH, 1.0, 1.0).getConstraints());
        panel.add(buttonPanel, gbb.setAnchor(GridBagConstraints.NORTHWEST).setLocation(1, 0).setSize(1, 1).
            setInsets(40, 5, 5, 5).setFill(GridBagConstraints.NONE, 0, 0).getConstraints());
        panel.add(currentFiltersList, gbb.setAnchor(GridBagConstraints.NORTHWEST).setLocation(2, 0).setSize(1, 1).
            setInsets(5, 5, 5, 5).setFill(GridBagConstraints.BOTH, 1.0, 1.0).getConstraints());
        // The close row spans all three columns and is anchored to the lower right corner.
        panel.add(closePanel, gbb.setAnchor(GridBagConstraints.SOUTHEAST).setLocation(0, 1).setSize(3, 1).
            setInsets(5, 5, 5, 5).setFill(GridBagConstraints.NONE, 0, 0).getConstraints());

        // Application-modal, so setVisible below blocks until the dialog closes.
        JDialog dialog = new JDialog(window, "Edit Filters", Dialog.ModalityType.APPLICATION_MODAL);
        // The size is fixed here instead of packing, so the very large preferred sizes of the
        // scroll panes do not set the dialog size.
        dialog.setSize(600, 360);
        dialog.setContentPane(panel);

        // Runs after setSize, so the dialog's final dimensions are in place when it is positioned.
        GuiUtilities.centerWindowOnParent(window, dialog);

        // Binds Escape on the content pane that was just installed, so the binding is part of this
        // dialog.
        installEscapeKeyAccelerator(dialogActions.getCloseAction(), panel);

        DebugManager.getDefault().printTrace("Showing \"Edit Filters\" dialog");
        dialog.setVisible(true);
    }

    /**
     * Uses the panel's own action and input maps, so the binding belongs to this dialog's content
     * pane only.
     */
    private static void installEscapeKeyAccelerator(Action a, JPanel panel)
    {
        // Bound for the whole focused window so Escape closes the dialog from either list.
        GuiUtilities.installAccelerator(a, panel.getActionMap(),
            panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW));
    }

    /**
     * Weight 1.0 with fill NONE gives the button a cell that takes the extra space while the
     * button keeps its natural size.
     */
    private static JPanel createClosePanel(DialogActions dialogActions)
    {
        JPanel panel = new JPanel();
        JButton closeButton = new JButton(dialogActions.getCloseAction());
        panel.setLayout(new GridBagLayout());
        panel.add(closeButton, new GridBagBuilder().setLocation(0, 0).setFill(GridBagConstraints.NONE, 1.0, 1.0)
            .setInsets(5, 5, 5, 5).getConstraints());
        return panel;
    }

    /**
     * The anonymous DialogActions captures the current list, which later serves to locate the
     * dialog window.
     */
    private static DialogActions createDialogActions(final FilterList recentFiltersList)
    {
        return new DialogActions()
        {
            // Each call builds a new Action; the close button and the Escape binding get separate
            // instances.
            public Action getCloseAction()
            {
                // The Escape keystroke passed here matches the key installed as the dialog's
                // accelerator.
                return ActionBuilder.createAction("Close", "closeAction", null, null, "Closes the dialog", null,
                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            DebugManager.getDefault().printTrace("Closing \"Edit Filters\" dialog.");
                            disposeWindow(e);
                        }
                    });
            }

            private void disposeWindow(ActionEvent e)
            {
                // The window is found from the list, not the event source, because the Escape
                // binding and the button both end up here.
                Window w = SwingUtilities.getWindowAncestor(recentFiltersList);
                // Hiding the modal dialog ends the blocking setVisible(true) in
                // showEditFiltersDialog; dispose then releases the window's native resources.
                w.setVisible(false);
                w.dispose();
            }
        };
    }

    /**
     * Stacks six buttons in one column, in this order: show, hide, rename, delete, move up, move
     * down. Each button is built from one action, so the availability listeners control the
     * buttons by enabling or disabling their actions.
     */
    private static JPanel createButtonPanel(FilterOptionsActions actions, final FilterList savedFiltersList,
                                            final FilterList recentFiltersList, RecentFilterManager recentFilterModel)
    {
        JPanel panel = new JPanel();
        JButton showFilterButton = new JButton(actions.getShowFilterAction());
        JButton hideFilterButton = new JButton(actions.getHideFilterAction());
        JButton renameFilterButton = new JButton(actions.getRenameFilterAction());
        JButton deleteFilterButton = new JButton(actions.getDeleteFilterAction());
        JButton moveUpButton = new JButton(actions.getMoveUpFilterAction());
        JButton moveDownButton = new JButton(actions.getMoveDownFilterAction());

        // Installs listeners and picks the initial selection, which sets button states before the
        // dialog shows.
        setupAvailabilityListeners(actions, savedFiltersList, recentFiltersList, recentFilterModel);

        panel.setLayout(new GridBagLayout());

        // The post-increment places the six buttons in rows 0 to 5.
        int currY = 0;

        // One builder is reused, and only the location changes per button. Horizontal fill makes
        // every button as wide as the widest one in the column.
        GridBagBuilder builder = new GridBagBuilder().setInsets(5, 5, 5, 5).setFill(GridBagConstraints.HORIZONTAL, 1.0, 1.0);

        panel.add(showFilterButton, builder.setLocation(0, currY++).getConstraints());
        panel.add(hideFilterButton, builder.setLocation(0, currY++).getConstraints());
        panel.add(renameFilterButton, builder.setLocation(0, currY++).getConstraints());
        panel.add(deleteFilterButton, builder.setLocation(0, currY++).getConstraints());
        panel.add(moveUpButton, builder.setLocation(0, currY++).getConstraints());
        panel.add(moveDownButton, builder.setLocation(0, currY++).getConstraints());

        return panel;
    }

    /**
     * Adds selection listeners to both lists and data listeners to both models, then sets an
     * initial selection. That last step fires the selection listeners, which set the first button
     * states.
     */
    private static void setupAvailabilityListeners(final FilterOptionsActions actions,
                                                   final FilterList savedFiltersList, final FilterList recentFiltersList,
                                                   final RecentFilterManager recentFilterModel)
    {
        savedFiltersList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Waits for the final selection event so availability is computed once per
                // gesture.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                // Only one list may hold a selection at a time, so actions apply to a single list.
                if (savedFiltersList.getSelectedValue() != null) {
                    // Clearing the other list fires that list's listener. That listener finds no
                    // selection there, so it does not clear this list in turn; it only recomputes
                    // availability.
                    recentFiltersList.clearSelection();
                }
                computeActionAvailability(actions, savedFiltersList, recentFiltersList);
            }
        });

        recentFiltersList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                if (e.getValueIsAdjusting()) {
                    return;
                }

                if (recentFiltersList.getSelectedValue() != null) {
                    savedFiltersList.clearSelection();
                }
                computeActionAvailability(actions, savedFiltersList, recentFiltersList);
            }
        });

        // Every model change fires contentsChanged, so only that callback matters; it also pushes
        // the new visible order back to the recent-filter manager.
        recentFiltersList.getModel().addListDataListener(new ListDataListener()
        {
            public void intervalRemoved(ListDataEvent e)
            {
            }

            public void intervalAdded(ListDataEvent e)
            {
            }

            public void contentsChanged(ListDataEvent e)
            {
                computeActionAvailability(actions, savedFiltersList, recentFiltersList);
                // Availability is recomputed first, then the new order of the current list is
                // stored as the visible filters.
                updateRecentFilterModel(recentFilterModel, recentFiltersList);
            }
        });

        // Changes to the saved list affect only which buttons are enabled; its contents are not
        // written anywhere.
        savedFiltersList.getModel().addListDataListener(new ListDataListener()
        {
            public void intervalRemoved(ListDataEvent e)
            {
            }

            public void intervalAdded(ListDataEvent e)
            {
            }

            public void contentsChanged(ListDataEvent e)
            {
                computeActionAvailability(actions, savedFiltersList, recentFiltersList);
            }
        });

        // Starts with a selection so the actions are not all disabled on open; if both lists are
        // empty, index 0 selects nothing.
        if (savedFiltersList.getModel().getSize() != 0) {
            savedFiltersList.setSelectedIndex(0);
        } else {
            // Falls back to the current list when the saved list is empty.
            recentFiltersList.setSelectedIndex(0);
        }
    }

    /**
     * Reads the current list model's contents in display order and passes them to the
     * recent-filter manager, so that order becomes the visible filter order.
     */
    private static void updateRecentFilterModel(final RecentFilterManager recentFilterModel,
                                                final FilterList recentFiltersList)
    {
        List recentFilters = recentFiltersList.getModel().getContent();
        DebugManager.getDefault().printTrace("Current filters list is now: " + recentFilters);
        recentFilterModel.setVisibleFilters(recentFilters);
    }

    /**
     * Picks one of three cases. The saved list wins if both lists hold a selection, although the
     * selection listeners keep at most one list selected. For a saved selection, show, rename and
     * delete (non-system filters only) are enabled. For a current selection, hide, rename and the
     * move actions are enabled. With no selection, every action is disabled.
     */
    private static void computeActionAvailability(FilterOptionsActions actions, final FilterList savedFiltersList,
                                                  final FilterList recentFiltersList)
    {
        boolean isItemInSavedFiltersListSelected = savedFiltersList.getSelectedValue() != null;
        boolean isItemInCurrentFiltersListSelected = recentFiltersList.getSelectedValue() != null;

        if (isItemInSavedFiltersListSelected) {
            // getSelectedValue returns the selected item with the lowest index, and that item
            // decides the system-filter checks below.
            FilterListItem item = (FilterListItem)savedFiltersList.getSelectedValue();
            // With several items selected, rename is disabled while delete and show still apply.
            boolean selectedMultipleFilters = savedFiltersList.getSelectedIndices().length > 1;
            actions.getMoveUpFilterAction().setEnabled(false);
            actions.getMoveDownFilterAction().setEnabled(false);
            // System filters may never be deleted or renamed.
            actions.getDeleteFilterAction().setEnabled(!item.getTableFilterDefinition().isSystemFilter());
            actions.getRenameFilterAction().setEnabled(computeRenameButtonAvailability(item, selectedMultipleFilters));
            actions.getHideFilterAction().setEnabled(false);
            actions.getShowFilterAction().setEnabled(true);
        } else if (isItemInCurrentFiltersListSelected) {
            FilterListItem item = (FilterListItem)recentFiltersList.getSelectedValue();
            boolean selectedMultipleFilters = recentFiltersList.getSelectedIndices().length > 1;
            // Moving is only offered in the current list, because the saved list is kept sorted.
            adjustMoveActionAvailability(actions.getMoveUpFilterAction(), recentFiltersList, true);
            adjustMoveActionAvailability(actions.getMoveDownFilterAction(), recentFiltersList, false);
            actions.getDeleteFilterAction().setEnabled(false);
            actions.getRenameFilterAction().setEnabled(computeRenameButtonAvailability(item, selectedMultipleFilters));
            actions.getHideFilterAction().setEnabled(true);
            // Show is off here because the selected filters are already in the current list.
            actions.getShowFilterAction().setEnabled(false);
        } else {
            actions.getMoveUpFilterAction().setEnabled(false);
            actions.getMoveDownFilterAction().setEnabled(false);
            actions.getDeleteFilterAction().setEnabled(false);
            actions.getRenameFilterAction().setEnabled(false);
            actions.getHideFilterAction().setEnabled(false);
            actions.getShowFilterAction().setEnabled(false);
        }
    }

    /**
     * Rename needs exactly one selected item that is not a system filter. Example: one user filter
     * gives true; two selected user filters give false; one system filter gives false.
     */
    private static boolean computeRenameButtonAvailability(FilterListItem item, boolean selectedMultipleFilters)
    {
        return !selectedMultipleFilters && !item.getTableFilterDefinition().isSystemFilter();
    }

    /**
     * Disables the action when the list is empty, nothing is selected, or several rows are
     * selected. Otherwise it enables the action according to where the single selected row sits.
     */
    private static void adjustMoveActionAvailability(Action action, FilterList list, boolean isMoveUpAction)
    {
        boolean isListEmpty = list.getModel().getSize() == 0;
        boolean isSelectedValueNull = list.getSelectedValue() == null;
        boolean isMultipleIndicesSelected = list.getSelectedIndices().length > 1;

        // Moves act on one item at a time, so multi-selection disables them.
        if (isListEmpty || isSelectedValueNull || isMultipleIndicesSelected) {
            action.setEnabled(false);
        } else if (isMoveUpAction) {
            // Move up is allowed from index 1 onward. Example: index 0 gives false and index 2
            // gives true.
            action.setEnabled(list.getSelectedIndex() > 0);
        } else {
            // Move down is allowed for indices 0 to size-2; with 4 items, index 3 is last and gets
            // false.
            action.setEnabled(list.getSelectedIndex() < list.getModel().getSize() - 1);
        }
    }

    /**
     * Both lists allow multi-interval selection. Only the list built with supportsDragMovement
     * true, which is the current list, gets drag reordering.
     */
    private static FilterList createList(FilterListModel model, boolean supportsDragMovement)
    {
        FilterList list = new FilterList(model);
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        if (supportsDragMovement) {
            enableDragReordering(list);
        }
        return list;
    }

    private static JScrollPane createScrollableList(String title, FilterList list)
    {
        // The title and line color come from the theme when the pane is built.
        final ColorTitledBorder colorBorder = new ColorTitledBorder(ColoredMetalTheme.getWorklistAreaBorderColor(), title);
        // The border color is taken again on each look-and-feel change so theme switches take
        // effect.
        JScrollPane listPane = new JScrollPane(list)
        {
            @Override
            public void updateUI()
            {
                super.updateUI();
                if (colorBorder != null) {
                    colorBorder.setColor(ColoredMetalTheme.getWorklistAreaBorderColor());
                }
            }
        };
        // The title color is set only once here, from the pane's foreground. The overridden
        // updateUI refreshes only the line color.
        colorBorder.setTitleColor(listPane.getForeground());
        listPane.setBorder(colorBorder);
        // A very large preferred size lets the grid bag split space between the two lists by
        // weight instead of by content.
        listPane.setPreferredSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
        return listPane;
    }

    /**
     * One adapter instance is registered for both press and motion events, so mousePressed and
     * mouseDragged share the same mFrom.
     */
    private static void enableDragReordering(FilterList recentFiltersList)
    {
        MouseAdapter recentFiltersListMouseAdapter = createDragReorderingMouseAdapter(recentFiltersList);
        recentFiltersList.addMouseListener(recentFiltersListMouseAdapter);
        recentFiltersList.addMouseMotionListener(recentFiltersListMouseAdapter);
    }

    /**
     * Each list gets its own adapter, so mFrom tracks the dragged row of that list only.
     */
    private static MouseAdapter createDragReorderingMouseAdapter(final FilterList list)
    {
        return new MouseAdapter()
        {
            private int mFrom;

            @Override
            public void mousePressed(MouseEvent e)
            {
                // Remembers the pressed row; while dragging, the selection follows the mouse, and
                // each change moves the item one step behind it.
                mFrom = list.getSelectedIndex();
            }

            @Override
            public void mouseDragged(MouseEvent e)
            {
                // JList moves the selection to the row under the mouse while dragging, and that
                // selection is read as the target. Example: pressing on row 1 and dragging down to
                // row 3 gives moveElement(1, 2) and then moveElement(2, 3).
                int to = list.getSelectedIndex();
                if (to == mFrom) {
                    return;
                }
                list.getModel().moveElement(mFrom, to);
                // Updating the source keeps later drag events moving the same item.
                mFrom = to;
            }
        };
    }
}
