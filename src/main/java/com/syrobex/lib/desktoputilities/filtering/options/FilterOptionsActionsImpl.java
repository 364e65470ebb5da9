/*
 * Builds the Swing actions behind a filter options screen with two filter lists: a saved list and
 * a current list. Show and hide move the selected filters between the lists. Move up and move down
 * reorder the current list. Rename and delete go through FilterUtilities with the shared
 * FilterManager. Each action reads the selection from the list models, changes the models, and
 * then restores a sensible selection through shared static helpers, so the lists and models must
 * exist before the constructor runs.
 */
package com.syrobex.lib.desktoputilities.filtering.options;

import com.syrobex.lib.desktoputilities.filtering.FilterManager;
import com.syrobex.lib.desktoputilities.filtering.FilterUtilities;
import com.syrobex.lib.desktoputilities.filtering.TableFilterDefinition;
import com.syrobex.lib.guiutilities.ActionBuilder;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingUtilities;

public class FilterOptionsActionsImpl
    implements FilterOptionsActions
{
    /**
     * The saved and current lists are each the source and destination of show and hide transfers:
     * an item is removed from one model and its definition is added to the other.
     */
    private final FilterList mSavedFiltersJList;
    private final FilterList mCurrentFiltersJList;
    /**
     * Used only as an argument to the FilterUtilities rename, validation and delete calls; this
     * class reads no filter state from it directly.
     */
    private final FilterManager mFilterManager;

    private final Action mDeleteAction;
    private final Action mHideAction;
    private final Action mShowAction;
    private final Action mMoveUpAction;
    private final Action mMoveDownAction;
    private final Action mRenameAction;

    public FilterOptionsActionsImpl(FilterList savedJList, FilterList currentJList, FilterManager filterManager)
    {
        mSavedFiltersJList = savedJList;
        mCurrentFiltersJList = currentJList;
        mFilterManager = filterManager;

        // The actions are built once here, and each getter below returns the same instance on
        // every call.
        mDeleteAction = createDeleteAction();
        mHideAction = createHideFilterAction();
        mShowAction = createShowAction();
        mMoveUpAction = createMoveUpAction();
        mMoveDownAction = createMoveDownAction();
        mRenameAction = createRenameAction();
    }

    private Action createHideFilterAction()
    {
        return ActionBuilder.createAction("< Hide", "hideFilterFromCurrentList", null, null, "Hides selected filters from current filters list", null, null, new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // The index is read before the transfer so that the selection can settle near
                // where the hidden items were, once they are gone.
                int index = mCurrentFiltersJList.getSelectedIndex();
                transferSelectedItems(mCurrentFiltersJList, mSavedFiltersJList);

                // Only the saved list is re-sorted after a hide; the show action adds items to the
                // current list without sorting, so the order the user set there is kept.
                mSavedFiltersJList.getModel().sortElements();
                // For example, hiding the item at index 2 of a three-item current list leaves two
                // items, so index 2 is out of range and updateSelection selects index 1.
                updateSelection(index, mCurrentFiltersJList);
            }
        });
    }

    private Action createShowAction()
    {
        return ActionBuilder.createAction("Show >", "showFilterToCurrentList", null, null, "Shows selected filters in current filters list", null, null, new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                int index = mSavedFiltersJList.getSelectedIndex();
                transferSelectedItems(mSavedFiltersJList, mCurrentFiltersJList);
                updateSelection(index, mSavedFiltersJList);
            }
        });
    }

    private Action createMoveUpAction()
    {
        return ActionBuilder.createAction("Move up", "moveUpFilter", null, null, "Move the selected filter up in the list", null, null, new ActionListener() {

            public void actionPerformed(ActionEvent event)
            {
                // getSelectedItem returns only the first selected value, so with several rows
                // selected, only that one moves.
                FilterListItem selectedItem = getSelectedItem(mCurrentFiltersJList);
                if (selectedItem == null)
                {
                    return;
                }

                mCurrentFiltersJList.getModel().moveUp(selectedItem);
                // The item is reselected by its definition because the move changes the row that
                // holds it.
                selectFilter(selectedItem.getTableFilterDefinition(), mCurrentFiltersJList);
            }
        });
    }

    private Action createMoveDownAction()
    {
        return ActionBuilder.createAction("Move down", "moveDownFilter", null, null, "Move the selected filter down in the list", null, null, new ActionListener() {

            public void actionPerformed(ActionEvent event)
            {
                FilterListItem selectedItem = getSelectedItem(mCurrentFiltersJList);
                if (selectedItem == null)
                {
                    return;
                }

                mCurrentFiltersJList.getModel().moveDown(selectedItem);
                selectFilter(selectedItem.getTableFilterDefinition(), mCurrentFiltersJList);
            }
        });
    }

    private Action createRenameAction()
    {
        return ActionBuilder.createAction("Rename", "renameFilter", null, null, "Rename the selected filter", null, null, new ActionListener() {

            public void actionPerformed(ActionEvent event)
            {
                // The selections of both lists are merged in a HashSet, so an item selected in
                // both counts once; with several selected, the renamed item is the one the set
                // yields first, not the first in either list.
                List<FilterListItem> selectedCurrentItems = getSelectedItems(mSavedFiltersJList);
                List<FilterListItem> selectedSavedItems = getSelectedItems(mCurrentFiltersJList);

                Collection<FilterListItem> selectedItems = new HashSet<FilterListItem>();
                selectedItems.addAll(selectedSavedItems);
                selectedItems.addAll(selectedCurrentItems);

                if (selectedItems.isEmpty())
                {
                    return;
                }

                FilterListItem selectedItem = selectedItems.iterator().next();
                TableFilterDefinition selectedFilterDefinition = selectedItem.getTableFilterDefinition();
                // The validator comes from the same manager, and the window holding the clicked
                // component is passed as the parent; a null result leaves the lists untouched.
                TableFilterDefinition renamedFilterDefinition = FilterUtilities.renameFilter(
                    selectedFilterDefinition, mFilterManager,
                    FilterUtilities.createFilterNameValidator(mFilterManager),
                    SwingUtilities.getWindowAncestor((Component) event.getSource()));

                if (renamedFilterDefinition != null)
                {
                    selectedItem.setTableFilterDefinition(renamedFilterDefinition);

                    // The saved list's selection is read again to choose which list to refresh: if
                    // it is empty, the current list is refreshed and the renamed filter is
                    // selected there.
                    selectedCurrentItems = getSelectedItems(mSavedFiltersJList);
                    if (selectedCurrentItems.isEmpty())
                    {
                        refreshAndSelect(mCurrentFiltersJList, renamedFilterDefinition);
                    }
                    else
                    {
                        refreshAndSelect(mSavedFiltersJList, renamedFilterDefinition);
                    }
                }
            }
        });
    }

    private Action createDeleteAction()
    {
        return ActionBuilder.createAction("Delete", "deleteFilterFromAllSavedList", null, null, "Deletes selected filters from the saved filter list", null, null, new ActionListener() {

            public void actionPerformed(ActionEvent event)
            {
                // Found once and passed to every deleteFilter call as the parent window.
                Window topWindow = SwingUtilities.getWindowAncestor(mSavedFiltersJList);
                int selectedIndex = mSavedFiltersJList.getSelectedIndex();

                List<FilterListItem> selectedFilterItems = getSelectedItems(mSavedFiltersJList);
                for (FilterListItem item : selectedFilterItems)
                {
                    TableFilterDefinition filterDefinition = item.getTableFilterDefinition();
                    // System filters are skipped without notice, so they stay in the manager and
                    // in the saved list.
                    if (filterDefinition.isSystemFilter())
                    {
                        continue;
                    }

                    FilterUtilities.deleteFilter(filterDefinition, mFilterManager, topWindow);
                    // The item leaves the model only after deleteFilter has been called for its
                    // definition.
                    mSavedFiltersJList.getModel().removeElement(item);
                }

                // This uses the index from before the deletions, so the row that moved into that
                // slot gets selected.
                updateSelection(selectedIndex, mSavedFiltersJList);
            }

        });
    }

    /**
     * Selects the row at the old index if it still exists, otherwise the last row; an empty list
     * just loses its selection. For example, deleting index 4 of five rows leaves four, so 4 >= 4
     * and index 3 is selected; an index of -1 (no prior selection) also picks the last row.
     */
    private static void updateSelection(int deletedIndex, FilterList list)
    {
        if (list.getModel().getSize() == 0)
        {
            list.clearSelection();
        }
        else
        {
            int listSize = list.getModel().getSize();
            int selectedIndex = deletedIndex;
            if (deletedIndex < 0 || deletedIndex >= listSize)
            {
                selectedIndex = listSize - 1;
            }

            list.setSelectedIndex(selectedIndex);
        }
    }

    private static void refreshAndSelect(FilterList filterList, TableFilterDefinition filter)
    {
        // Refreshing before lookup lets the model show the new name; selectFilter then finds the
        // item by definition.
        filterList.getModel().refresh();
        selectFilter(filter, filterList);
    }

    private static void selectFilter(TableFilterDefinition filter, FilterList filterList)
    {
        // The lookup is by definition; if no item in the model matches, the selection is left as
        // it is.
        FilterListItem item = filterList.getModel().getElement(filter);
        if (item == null)
        {
            return;
        }
        filterList.setSelectedValue(item, true);
    }

    private static void transferSelectedItems(FilterList from, FilterList to)
    {
        FilterListModel fromListModel = from.getModel();
        FilterListModel toListModel = to.getModel();
        // The selection is taken as a separate list before any removal, so removing items from the
        // source model does not change what the loop walks.
        List<FilterListItem> selectedItems = getSelectedItems(from);
        for (FilterListItem item : selectedItems)
        {
            fromListModel.removeElement(item);
            // Only the definition is handed to the destination model, not the item object that was
            // removed.
            toListModel.addElement(item.getTableFilterDefinition());
        }
    }

    private static List<FilterListItem> getSelectedItems(FilterList filterList)
    {
        List<FilterListItem> selectedItems = new ArrayList<FilterListItem>();

        Object[] selectedValues = filterList.getSelectedValues();
        if (selectedValues.length == 0)
        {
            // The empty case returns an immutable list; callers here only read the result.
            return Collections.emptyList();
        }

        for (int i = 0; i < selectedValues.length; i++)
        {
            // Every selected value is assumed to be a FilterListItem; any other type would throw
            // ClassCastException here, and null entries are dropped.
            FilterListItem item = (FilterListItem) selectedValues[i];
            if (item != null)
            {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    private static FilterListItem getSelectedItem(FilterList filterList)
    {
        // Returns null when nothing is selected, which the move actions treat as a no-op.
        List<FilterListItem> selectedItems = getSelectedItems(filterList);
        if (selectedItems.isEmpty())
        {
            return null;
        }
        return selectedItems.iterator().next();
    }


    /**
     * The six getters return the action instances created in the constructor.
     */
    public Action getShowFilterAction()
    {
        return mShowAction;
    }

    public Action getHideFilterAction()
    {
        return mHideAction;
    }

    public Action getDeleteFilterAction()
    {
        return mDeleteAction;
    }

    public Action getMoveDownFilterAction()
    {
        return mMoveDownAction;
    }

    public Action getMoveUpFilterAction()
    {
        return mMoveUpAction;
    }

    public Action getRenameFilterAction()
    {
        return mRenameAction;
    }
}
