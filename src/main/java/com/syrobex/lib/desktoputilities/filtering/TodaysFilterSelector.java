/*
 * Shows today's filters as a column of toggle buttons and turns clicks into filter selections
 * through the DesktopFilterController. Every TodaysFilterModel event and every click calls
 * rebuild, which drops all buttons and their per-filter listeners and makes new ones from the
 * current filter models. Each button's label and colour follow its FilterModel through a change
 * listener, which is tracked so the next rebuild can unregister it. The selection is read from the
 * FilterManager; none is stored here.
 */
package com.syrobex.lib.desktoputilities.filtering;

import GuiUtilities.Dialog.ValueValidator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * Today's filters as a column of toggle buttons, each showing the filter's name and item count,
 * in red when it holds stat items. A click selects the filter alone, a control-click adds it to or
 * takes it out of the selection; the right-click menu renames, hides or deletes it.
 */
public class TodaysFilterSelector
{
	private final DesktopFilterController mFilterController;
	private final FilterManager mFilterManager;
	private final TodaysFilterModel mTodaysFilterModel;
	private final ValueValidator mNameValidator;
	private final JPanel mPanel;
	/**
	 * Per-filter change listeners keyed by the FilterModel they are registered on, so rebuild can
	 * remove them before dropping the buttons; without this each rebuild would leave old listeners
	 * attached, still updating discarded buttons. A model listed twice keeps only its last
	 * listener here.
	 */
	private final Map mModelListeners = new HashMap();

	public TodaysFilterSelector(DesktopFilterController pFilterController, FilterManager pFilterManager,
			TodaysFilterModel pTodaysFilterModel, ValueValidator pNameValidator)
	{
		mFilterController = pFilterController;
		mFilterManager = pFilterManager;
		mTodaysFilterModel = pTodaysFilterModel;
		mNameValidator = pNameValidator;
		mPanel = new JPanel();
		mPanel.setLayout(new BoxLayout(mPanel, BoxLayout.Y_AXIS));
		// Registered before the first rebuild.
		mTodaysFilterModel.addModelListener(createModelListener());
		rebuild();
	}

	public JComponent getPanel()
	{
		return mPanel;
	}

	private void rebuild()
	{
		// Unregister the old buttons' listeners first, since those buttons are about to be
		// removed.
		for (Iterator it = mModelListeners.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			((TodaysFilterModel.FilterModel) entry.getKey()).removeModelChangeListener((TodaysFilterModel.ModelChangeListener) entry.getValue());
		}
		mModelListeners.clear();
		mPanel.removeAll();
		for (Iterator it = mTodaysFilterModel.getFilterModels().iterator(); it.hasNext();)
		{
			mPanel.add(createFilterButton((TodaysFilterModel.FilterModel) it.next()));
		}
		// The glue takes the spare height so the buttons stay packed at the top.
		mPanel.add(Box.createVerticalGlue());
		mPanel.revalidate();
		mPanel.repaint();
	}

	private JToggleButton createFilterButton(final TodaysFilterModel.FilterModel pFilterModel)
	{
		final TableFilterDefinition filter = pFilterModel.getTableFilterDefinition();
		final JToggleButton button = new JToggleButton();
		button.setAlignmentX(Component.LEFT_ALIGNMENT);
		button.setHorizontalAlignment(JToggleButton.LEFT);
		button.setFocusPainted(false);
		// A snapshot of the FilterManager's selection; it changes only when the panel is rebuilt.
		button.setSelected(mFilterManager.getSelectedFilters().contains(filter));
		TodaysFilterModel.ModelChangeListener listener = new TodaysFilterModel.ModelChangeListener()
		{
			public void modelChanged()
			{
				String count = pFilterModel.getOrderCount();
				// An empty count shows the bare name; a count of "3" gives "Name (3)". Stat
				// filters are red and bold, others plain in the look and feel's toggle button
				// colour.
				button.setText(filter.getName() + (count.length() == 0 ? "" : " (" + count + ")"));
				button.setForeground(pFilterModel.isStat() ? Color.RED : UIManager.getColor("ToggleButton.foreground"));
				button.setFont(button.getFont().deriveFont(pFilterModel.isStat() ? Font.BOLD : Font.PLAIN));
			}
		};
		// Run once now so the button starts with the current label and style.
		listener.modelChanged();
		pFilterModel.addModelChangeListener(listener);
		mModelListeners.put(pFilterModel, listener);
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				select(filter, (e.getModifiers() & ActionEvent.CTRL_MASK) != 0);
			}
		});
		// Both press and release are passed on because which one is the popup trigger depends on
		// the platform; showPopup ignores the other.
		button.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				showPopup(e, filter);
			}

			public void mouseReleased(MouseEvent e)
			{
				showPopup(e, filter);
			}
		});
		return button;
	}

	/**
	 * @param pAddToSelection whether the filter is added to (or, if selected, taken out of) the
	 *            selection, rather than selected alone (or, if it is selected alone, unselected)
	 */
	private void select(TableFilterDefinition pFilter, boolean pAddToSelection)
	{
		// A copy of the current selection; LinkedHashSet keeps its order and appends a newly added
		// filter last.
		Set selection = new LinkedHashSet(mFilterManager.getSelectedFilters());
		if (pAddToSelection)
		{
			// Control-click toggles: with {A, B} selected, clicking B gives {A} and clicking C
			// gives {A, B, C}.
			if (!selection.remove(pFilter))
			{
				selection.add(pFilter);
			}
		}
		else
		{
			// Plain click: A clicked while {A} is the whole selection gives an empty set,
			// unselecting it; A clicked while {A, B} or {B} is selected gives {A}.
			boolean selectedAlone = selection.size() == 1 && selection.contains(pFilter);
			selection.clear();
			if (!selectedAlone)
			{
				selection.add(pFilter);
			}
		}
		// An empty result clears the filtering instead of applying an empty combination.
		if (selection.isEmpty())
		{
			mFilterController.clearSelectedFilters();
		}
		else
		{
			mFilterController.applyFilter(CombinedTableFilterDefinition.create(selection));
		}
		rebuild();
	}

	private void showPopup(final MouseEvent pEvent, final TableFilterDefinition pFilter)
	{
		if (!pEvent.isPopupTrigger())
		{
			return;
		}
		JPopupMenu menu = new JPopupMenu();
		// Rename and Delete are disabled for system filters; Hide stays available. The clicked
		// button is the parent for their dialogs.
		menu.add(new AbstractAction("Rename")
		{
			public void actionPerformed(ActionEvent e)
			{
				FilterUtilities.renameFilter(pFilter, mFilterManager, mNameValidator, pEvent.getComponent());
			}
		}).setEnabled(!pFilter.isSystemFilter());
		menu.add(new AbstractAction("Hide")
		{
			public void actionPerformed(ActionEvent e)
			{
				mTodaysFilterModel.hideFilter(pFilter);
			}
		});
		menu.add(new AbstractAction("Delete")
		{
			public void actionPerformed(ActionEvent e)
			{
				FilterUtilities.deleteFilter(pFilter, mFilterManager, pEvent.getComponent());
			}
		}).setEnabled(!pFilter.isSystemFilter());
		menu.show(pEvent.getComponent(), pEvent.getX(), pEvent.getY());
	}

	private TodaysFilterModel.TodaysFilterModelListener createModelListener()
	{
		// Each of the six events rebuilds the whole panel, whatever filter it names.
		return new TodaysFilterModel.TodaysFilterModelListener()
		{
			public void filterAdded(TodaysFilterModel.FilterModel a_filterModel)
			{
				rebuild();
			}

			public void filterRemoved(TodaysFilterModel.FilterModel a_removedFilter)
			{
				rebuild();
			}

			public void filterRenamed(TableFilterDefinition a_removedFilter, TodaysFilterModel.FilterModel a_renamedFilter)
			{
				rebuild();
			}

			public void filterSelected(Set a_selectedFilters)
			{
				rebuild();
			}

			public void filterHidden(TodaysFilterModel.FilterModel a_hiddenFilter)
			{
				rebuild();
			}

			public void visibilityAndOrderChanged()
			{
				rebuild();
			}
		};
	}
}
