/*
 * Shows one checkbox per table column and reads the ticks back as a visibility map. The
 * constructor takes a column-to-Boolean visibility map and a column-to-label map, keys the columns
 * by CollectionUtilities.TO_STRING_TRANSFORMER, sorts those names and fills two grid columns top
 * to bottom. getVisibilityMap returns a fresh map with the same columns and the current checkbox
 * states. The Scrollable methods let the panel sit in a scroll pane: it follows the viewport's
 * height and scrolls only sideways.
 */
package com.syrobex.rwl.core;

import DataStructures.CollectionUtilities;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.Scrollable;

public class ColumnVisibilityCheckboxPanel extends JPanel implements Scrollable {

	/**
	 * The columns of the visibility map. getVisibilityMap walks this list, so its result has the
	 * same keys as the map given to the constructor.
	 */
	private final List mValues;
	/**
	 * Maps each column to its checkbox. It is filled from the same key set as mValues, so every
	 * lookup in getVisibilityMap finds a box.
	 */
	private final Map mValueToCheckbox;

	public ColumnVisibilityCheckboxPanel(final Map visibility, final Map labels) {
		mValues = CollectionUtilities.finalList(visibility.keySet());
		final Map columnsByName = CollectionUtilities.createMap(visibility.keySet(), CollectionUtilities.TO_STRING_TRANSFORMER,
			CollectionUtilities.IDENTITY_TRANSFORMER);
		final List sortedNames = CollectionUtilities.sort(columnsByName.keySet());

		setLayout(new GridBagLayout());
		final GridBagBuilder builder = new GridBagBuilder().setInsets(1, 1, 1, 1);
		int xOffset = 0;
		int yOffset = 0;

		final Map checkboxes = new HashMap();
		for (final Iterator i = sortedNames.iterator(); i.hasNext();) {
			final String friendlyName = (String)i.next();
			final GenericTableColumn column = (GenericTableColumn)columnsByName.get(friendlyName);

			final JCheckBox box = new JCheckBox((String)labels.get(column));
			box.setSelected(((Boolean)visibility.get(column)).booleanValue());
			checkboxes.put(column, box);

			// once the first column holds half of the boxes, continue in the second column
			if (xOffset == 0 && yOffset > (sortedNames.size() - 1) / 2) {
				// With 5 names the limit is (5-1)/2 = 2, so boxes go to rows 0, 1 and 2 of the
				// first column. The fourth box sees yOffset 3 > 2 and starts the second column at
				// row 0, and the fifth goes to row 1.
				xOffset++;
				yOffset = 0;
			}
			add(box, builder.setLocation(xOffset, yOffset++).setAnchor(GridBagConstraints.NORTHWEST).setSize(1, 1).getConstraints());
		}
		// The two glue components sit in far-off grid cells and take all spare width and height,
		// which keeps the checkboxes packed at the top left.
		add(Box.createHorizontalGlue(), builder.setLocation(32767, 0).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
		add(Box.createVerticalGlue(), builder.setLocation(0, 32767).setFill(GridBagConstraints.VERTICAL, 0.0, 1.0).getConstraints());

		mValueToCheckbox = CollectionUtilities.finalMap(checkboxes);
	}

	public Map getVisibilityMap() {
		final Map result = new HashMap();
		for (final Iterator i = mValues.iterator(); i.hasNext();) {
			final GenericTableColumn column = (GenericTableColumn)i.next();
			result.put(column, Boolean.valueOf(((JCheckBox)mValueToCheckbox.get(column)).isSelected()));
		}
		return result;
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	public int getScrollableBlockIncrement(final Rectangle visibleRect, final int orientation, final int direction) {
		return 20;
	}

	/**
	 * Tracking the height but not the width means a tall list grows sideways and scrolls
	 * horizontally.
	 */
	public boolean getScrollableTracksViewportHeight() {
		return true;
	}

	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	public int getScrollableUnitIncrement(final Rectangle visibleRect, final int orientation, final int direction) {
		return 10;
	}

}
