/*
 * Builds the panel for working with saved table filters: a header with a bold "Filters" label
 * above save, edit and reset buttons, a borderless scroll pane holding the today's-filter
 * selector, and an optional checkbox driven by a caller's action. The controller supplies one
 * filter manager and one today's filter model, and that same pair goes to the selector, the save
 * button and the edit button, so all three act on shared state. Everything is built in one static
 * call, and nothing is kept between calls.
 */
package com.syrobex.lib.desktoputilities.filtering;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.desktoputilities.filtering.options.FilterOptions;
import com.syrobex.lib.guiutilities.table.filterheader.ColumnFilterValueConverter;
import com.syrobex.lib.guiutilities.table.filtering.FilterableTable;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class FilterPanelBuilder {

    /**
     * Pixel size handed to all three button builders, so the save, reset and edit icons match.
     */
    private static final int ICON_SIZE = 16;

    /**
     * Returns a new panel on each call, with every row in column 0: header at row 0, filter list
     * at row 1 and, only when action is non-null, the checkbox at row 2. Only the list row gets a
     * vertical weight of 1.0, so extra height goes to it while the header and checkbox keep their
     * preferred heights. The selector's name validator checks names against the same filter
     * manager the selector edits.
     */
    public static JPanel buildFilterPanel(FilterableTable worklistTable,
                                          DesktopFilterController desktopFilterController,
                                          ColumnFilterValueConverter columnFilterValueConverter,
                                          Action action) {
        TodaysFilterSelector todaysFilterSelector = new TodaysFilterSelector(
                desktopFilterController, desktopFilterController.getFilterManager(),
                desktopFilterController.getTodaysFilterModel(),
                        FilterUtilities.createFilterNameValidator(desktopFilterController.getFilterManager()));
        JScrollPane filterScrollPane = createScrollableFilterPanel(todaysFilterSelector);

        // Used only by the save button, and built over the same filter manager as the rest of the
        // panel.
        FilterManagerNameGenerator nameGenerator =
                new FilterManagerNameGenerator(desktopFilterController.getFilterManager(), columnFilterValueConverter);
        JButton saveFilterButton =
                SaveFilterButtonBuilder.buildSaveFilterButton(worklistTable,
                                                              desktopFilterController.getFilterManager(),
                                                              desktopFilterController.getTodaysFilterModel(),
                                                              nameGenerator, ICON_SIZE);
        JButton resetFiltersButton =
                ResetFiltersButtonBuilder.buildResetFiltersButton(worklistTable, desktopFilterController, ICON_SIZE);

        JButton editButton =
                FilterOptions.createEditFilterButton(desktopFilterController.getFilterManager(),
                                                     desktopFilterController.getTodaysFilterModel(),
                                                     ICON_SIZE);
        JPanel topPanel = createTopPanel(saveFilterButton, editButton, resetFiltersButton);

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagBuilder builder = new GridBagBuilder();
        // Counts rows, so the optional checkbox lands directly under the list; each later add
        // increments it first, keeping the rows contiguous.
        int gridy = 0;
        panel.add(topPanel, builder.setLocation(0, gridy).setAnchor(GridBagConstraints.CENTER)
                                   .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0)
                                   .setInsets(0, 0, 4, 0).setSize(1, 1).getConstraints());
        gridy++;
        panel.add(filterScrollPane, builder.setLocation(0, gridy).setAnchor(GridBagConstraints.NORTHWEST)
                                      .setFill(GridBagConstraints.BOTH, 1.0, 1.0)
                                          .setInsets(5, 5, 5, 5).setSize(1, 1).getConstraints());
        if (action != null) {
            JCheckBox globalFilterCheckBox = new JCheckBox(action);
            // A width of 10 with the checkbox's own maximum height lets the layout squeeze it to
            // 10 pixels wide when space is short, so a long action label cannot force the panel
            // wider.
            Dimension size = new Dimension(10, (int) globalFilterCheckBox.getMaximumSize().getHeight());
            globalFilterCheckBox.setMinimumSize(size);
            gridy++;
            panel.add(globalFilterCheckBox, builder.setLocation(0, gridy).setAnchor(GridBagConstraints.SOUTHWEST)
                                          .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0)
                                          .setInsets(0, 0, 0, 0).setSize(1, 1).getConstraints());
        }

        return panel;
    }

    /**
     * Puts the three buttons in columns 0, 1 and 2 of an inner panel, then the label in row 0 and
     * that button row in row 1 of the header.
     */
    private static JPanel createTopPanel(JButton saveFilterButton, JButton editButton, JButton resetFiltersButton) {
        GridBagBuilder builder = new GridBagBuilder();
        JPanel buttons = new JPanel(new GridBagLayout());
        buttons.add(saveFilterButton, builder.setAnchor(GridBagConstraints.WEST).setLocation(0, 0)
                                             .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
        buttons.add(editButton, builder.setAnchor(GridBagConstraints.WEST).setLocation(1, 0)
                                       .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
        buttons.add(resetFiltersButton, builder.setAnchor(GridBagConstraints.WEST).setLocation(2, 0)
                                               .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());

        JLabel filtersLabel = new JLabel("Filters");
        filtersLabel.setFont(filtersLabel.getFont().deriveFont(Font.BOLD));
        filtersLabel.setHorizontalAlignment(SwingConstants.CENTER);

        JPanel topPanel = new JPanel(new GridBagLayout());
        topPanel.add(filtersLabel, builder.setLocation(0, 0).setAnchor(GridBagConstraints.WEST)
                                          .setFill(GridBagConstraints.NONE, 0.0, 0.0)
                                          .setInsets(4, 4, 2, 2).setSize(1, 1).getConstraints());
        topPanel.add(buttons, builder.setLocation(0, 1).setAnchor(GridBagConstraints.WEST)
                                          .setFill(GridBagConstraints.NONE, 0.0, 0.0)
                                          .setInsets(2, 4, 2, 2).setSize(1, 1).getConstraints());
        // Glue spanning both header rows with a weight of 1.0 takes the spare width, keeping the
        // label and buttons at the left; -1 is the value of GridBagConstraints.RELATIVE.
        topPanel.add(Box.createHorizontalGlue(), builder.setLocation(-1, 0).setAnchor(GridBagConstraints.EAST)
                                      .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0)
                                      .setSize(1, 2).getConstraints());
        return topPanel;
    }

    private static JScrollPane createScrollableFilterPanel(TodaysFilterSelector todaysFilterSelector) {
        JScrollPane filterScrollPane = new JScrollPane(todaysFilterSelector.getPanel()) {
            // Keep the scroll pane borderless whenever the look and feel is reapplied
            @Override
            public void updateUI() {
                super.updateUI();
                setBorder(null);
            }
        };
        // Calling updateUI on the finished pane runs the override, so the pane is borderless from
        // the start.
        filterScrollPane.updateUI();
        // Content wider than the viewport is cut off at the right rather than scrolled sideways.
        filterScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        return filterScrollPane;
    }
}
