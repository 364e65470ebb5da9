/*
 * Builds the signing worklist table and connects its row selection to a tab: choosing a row passes
 * the item to the tab and tries to start a signature on it, and leaving a row while the tab holds
 * unsaved work first asks whether to discard it. updateTable swaps in new rows but keeps the
 * current selection, putting the selected item back if the new list lacks it. The selection
 * listener is detached during such changes, so code-driven reselection does not reach the tab.
 * Remove and add calls on the listener must come in pairs, counted by mCounter. Every model change
 * refreshes the tab's item count and priority indicator.
 */
package com.syrobex.rwl.tosign;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.datamodels.signing.SigningItem;
import com.syrobex.datamodels.signing.SigningItemId;
import com.syrobex.lib.desktoputilities.table.TableActionsAdapter;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.preferences.WorklistPreferenceUtils;
import com.syrobex.rwl.tosign.table.ToSignTable;
import com.syrobex.rwl.tosign.table.ToSignTable.ListSelectionConfirmation;
import com.syrobex.rwl.tosign.table.ToSignTableModel;
import com.syrobex.rwl.tosign.table.ToSignTableStructure;
import com.syrobex.rwl.tosign.table.ToSignWorklistModel;
import com.syrobex.rwl.tosign.table.ToSignWorklistModel.ToSignWorklistModelListener;
import com.syrobex.rwl.util.WorklistMatchUtils;
import com.syrobex.rwl.util.ui.GuiCache;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ToSignTableController {

    public interface ToSignTab {
        boolean isReportDirty();

        boolean confirmDiscardChanges();

        void doSign();

        void updateSigningItem(SigningItem item);

        void setReadOnly(boolean readOnly);

        void reset();

        void updateCounterAndIndicator(int itemCount, boolean statCasePriorityFound);
    }

    private static final String PREFERENCES_BASE_KEY_NAME = "WorklistTable";
    private final ToSignTable mToSignTable;
    private final WorklistDataService mDataService;
    private final ListSelectionListener mListSelectionListener;
    private final SigningItemLockOperation mSigningItemLockOperation;
    private final ToSignTab mToSignTab;
    /**
     * Starts at 1 because the constructor attaches the listener directly, not through
     * addSelectionListener; 0 means detached, and a further detach throws.
     */
    private int mCounter = 1;

    public ToSignTableController(ToSignTab toSignTab, PreferenceNodeInterface preferences,
            WorklistDataService dataService,
            SigningItemLockOperation signingItemLockOperation) {
        Preconditions.checkNotNull(toSignTab);
        Preconditions.checkNotNull(preferences);
        Preconditions.checkNotNull(dataService);
        Preconditions.checkNotNull(signingItemLockOperation);

        mDataService = dataService;
        mToSignTab = toSignTab;
        mSigningItemLockOperation = signingItemLockOperation;

        mToSignTable =
                new ToSignTable(new ToSignWorklistModel(), new ToSignTableStructure(
                        dataService.getSiteConfiguration()), Maps.newHashMap(),
                        WorklistPreferenceUtils.getRoamingToSignPreferences(preferences),
                        PREFERENCES_BASE_KEY_NAME, createNewSelectionConfirmation());
        mToSignTable.addMouseListener(new TableActionsAdapter(ToSignTableController.noOpAction(),
                Lists.newArrayList(createSignReportAction())));
        mListSelectionListener = createListSelectionListener();
        mToSignTable.getSelectionModel().addListSelectionListener(mListSelectionListener);

        // Registered last, once the table exists, because the updater reads the table model on
        // every change.
        getTableModel().addModelListener(createTabModelUpdater());
    }

    /**
     * Consulted before the selected row is left; returning false keeps the current row selected.
     */
    private ListSelectionConfirmation createNewSelectionConfirmation() {
        return new ListSelectionConfirmation() {

            @Override
            public boolean canDeselectRow(SigningItem row) {
                if (!mToSignTab.isReportDirty()) {
                    return true;
                }

                // The tab's answer decides the outcome, so a declined discard keeps the user on
                // the edited report.
                boolean accept = mToSignTab.confirmDiscardChanges();
                // Deferred until the current selection handling is done, so that any adjusting
                // state is ended and the selection listener, which skips adjusting events, gets a
                // final event.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        mToSignTable.getSelectionModel().setValueIsAdjusting(false);
                    }
                });
                return accept;
            }
        };
    }

    public JComponent getComponent() {
        return mToSignTable;
    }

    private Action createSignReportAction() {
        Action action = new AbstractAction("Sign", GuiCache.loadImage("check.png")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // With no row selected there is no report to sign, so the click does nothing.
                if (mToSignTable.getSelectedRow() == -1) {
                    return;
                }

                mToSignTab.doSign();
            }
        };
        return action;
    }

    /**
     * Drops the selected item and moves the selection to the row now at the same index, or to the
     * last row if the removed row was last; for example, removing index 4 of 5 rows leaves 4 rows
     * and selects index 3.
     */
    public void removeItemfromWorklist() {
        int selectedIndex = mToSignTable.getSelectedRow();

        if (selectedIndex == -1) {
            return;
        }

        SigningItem item = mToSignTable.getSelectedItem();
        List<SigningItem> items = getTableModel().getItems();
        items.remove(item);

        // Clearing with the listener detached means the removed item is not pushed to the tab
        // again, and updateTable then sees no selection and resets the tab.
        removeSelectionListener();
        mToSignTable.getSelectionModel().clearSelection();
        addSelectionListener();
        updateTable(items);

        int count = mToSignTable.getRowCount();

        if (count == 0) {
            return;
        }

        // Runs with the listener attached again, so the new row goes to the tab and a signature is
        // attempted for it.
        mToSignTable.setSelectedItem(Math.min(selectedIndex, count - 1));

    }

    /**
     * Copies the input so that adding the selected item back never changes the caller's list.
     */
    public void updateTable(List<? extends SigningItem> items) {
        List<SigningItem> updateItems = Lists.newArrayList(items);
        removeSelectionListener();
        try {
            List<SigningItem> tableItems = updateItems;

            // Read before replaceItems, because the rows are replaced just after.
            SigningItem selectedItem = getSelectedItem();
            // If refresh results lack item X, which is still selected, X is appended so the item
            // being worked on does not vanish from under the user.
            if (selectedItem != null
                    && ToSignSwingBasedUtils.findItem(updateItems, selectedItem.getItemId()) == null) {
                // Add selected item back in case it was removed
                tableItems.add(selectedItem);
            }
            getTableModel().replaceItems(tableItems);

            if (selectedItem != null) {
                // Restored while the listener is detached, so the tab and the signature lock are
                // not touched again.
                mToSignTable.setSelectedItem(selectedItem);
            } else {
                reset();
            }
        } finally {
            // In a finally block so the listener is attached again and mCounter stays balanced
            // even if replacing the items throws.
            addSelectionListener();
        }
    }

    /**
     * Shows the item in the tab first, then tries to start its signature; if that call fails, the
     * tab is made read-only and the error is reported, leaving the item visible but not editable.
     */
    private void updateSelectedItem(SigningItem item) {
        Preconditions.checkNotNull(item);

        mToSignTab.updateSigningItem(item);

        try {
            mSigningItemLockOperation.tryToStartSignature(item.getItemId());
        } catch (ServiceException ex) {
            mToSignTab.setReadOnly(true);
            ToSignSwingBasedUtils.handleException("Start Signature", ex);
        }
    }

    private ToSignWorklistModel getTableModel() {
        // The table's model wraps the worklist model, which is reached through the second getModel
        // call and cast.
        return (ToSignWorklistModel) mToSignTable.getModel().getModel();
    }

    private void addSelectionListener() {
        mCounter++;
        mToSignTable.getSelectionModel().addListSelectionListener(mListSelectionListener);
    }

    /**
     * Must be paired with a later addSelectionListener; the counter check catches a removal made
     * while the listener is already off.
     */
    private void removeSelectionListener() {
        mCounter--;
        if (mCounter < 0) {
            throw new IllegalStateException(
                    "removeSelectionListener() called when no listener has been added.");
        }
        mToSignTable.getSelectionModel().removeListSelectionListener(mListSelectionListener);
    }

    private void reset() {
        mToSignTab.reset();
    }

    public SigningItem getSigningItem(SigningItemId id) {
        return getTableModel().getItem(id);
    }

    private ToSignWorklistModelListener createTabModelUpdater() {
        return new ToSignWorklistModelListener() {

            @Override
            public void modelChanged() {
                // Gathers the worklist orders of all items into one list so the site's stat-case
                // priority key can be searched for across the whole table.
                List orders =
                        Lists.newArrayList(Iterables.concat(Lists.transform(getTableModel()
                                .getItems(), extractWorklistOrders())));
                WorklistPropertyKey propertyKey =
                        mDataService.getSiteConfiguration().getStatCasePriorityKey();
                // The count is the number of items, not the number of orders.
                mToSignTab.updateCounterAndIndicator(getTableModel().getItems().size(),
                        WorklistMatchUtils.findPriorityKey(orders, propertyKey));
            }
        };
    }

    private SigningItem getSelectedItem() {
        return mToSignTable.getSelectedItem();
    }

    private static Function extractWorklistOrders() {
        return new Function<SigningItem, List>() {
            @Override
            public List apply(SigningItem input) {
                return input.getWorklistOrders();
            }
        };
    }

    private ListSelectionListener createListSelectionListener() {
        return new ListSelectionListener() {

            // Item ID last passed to the tab, used to skip repeat events for the same item.
            private SigningItemId mLastSelectedItem;

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Only the final event of a selection change is handled, so a drag across rows
                // does not start a signature on each row.
                if (e.getValueIsAdjusting()) {
                    return;
                }

                int selectedRow = mToSignTable.getSelectedRow();
                // No row selected means the tab is reset and the remembered ID is cleared, so
                // selecting the same item again is handled as new.
                if (selectedRow < 0) {
                    mLastSelectedItem = null;
                    reset();
                    return;
                }

                SigningItem selectedItem = mToSignTable.getSelectedItem();
                // Same item as before: the tab already shows it and its signature was already
                // attempted.
                if (mLastSelectedItem != null && mLastSelectedItem.equals(selectedItem.getItemId())) {
                    return;
                }

                mLastSelectedItem = selectedItem.getItemId();
                updateSelectedItem(selectedItem);
            }
        };
    }

    /**
     * Filled in as the table adapter's first action so that slot does nothing.
     */
    private static Action noOpAction() {
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // NO-OP
            }
        };
    }

}
