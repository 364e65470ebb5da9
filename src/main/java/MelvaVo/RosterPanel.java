/*
 * Roster panel that wires a filter control, a combo-based online-users toolbar and a list
 * controller over a nested multi-table, and republishes their row events to registered
 * RosterRequestListeners. The constructor builds every part, then lays them out and binds
 * listeners, so all fields exist before either step reads them. Filter selections and added rows
 * reach listeners as onContactAdded, row selections as onMessageRequested, updates as
 * onContactChanged and closes as onContactRemoved. List changes update the toolbar's users, and a
 * host picked in the toolbar is passed back to the list controller.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import com.google.common.collect.Lists;
import com.syrobex.lib.guiutilities.table.multitable.DefaultMultiTableFilterHandler;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class RosterPanel extends JPanel
{
    private static final String DIALOG_PATH = "/Dialog";

    private final JComponent headerComponent;
    private final FilterControl filterPanel;
    private final ListController listController;
    private final OnlineUsersManager toolbarController;
    private final NestedInnerTableView multiTable;
    /**
     * Raw list of RosterRequestListener. Duplicates are allowed, so a listener added twice is
     * notified twice, and remove() drops only its first copy.
     */
    private final List listeners = Lists.newArrayList();
    private final RosterContactListener rowListener;

    public RosterPanel(final RosterModel model, final RosterSearcher searcher, final NameSource locker, final JComponent headerComponent, final PreferenceNodeInterface preferences)
    {
        this.headerComponent = headerComponent;

        final EntryColumnDefinition column = new EntryColumnDefinition();
        multiTable = new NestedInnerTableView(new StudyMultiTableModel(column), false, false, false, preferences, DIALOG_PATH, new DefaultMultiTableFilterHandler());
        // The toolbar is built on a SelectableComboPanel; buildLayout relies on this when it casts
        // getModel() back to that type to reach the combo box.
        toolbarController = new OnlineUsersManager(new SelectableComboPanel());
        listController = new ListController(model, multiTable);
        // The row listener is only created here; bindListeners registers it with the list
        // controller.
        rowListener = createRowListener();
        filterPanel = new FilterControl(searcher, model);

        // buildLayout reads filterPanel, listController and toolbarController, so it must run
        // after all of them are assigned.
        this.buildLayout();
        this.bindListeners();
    }

    public void addListener(final RosterRequestListener l)
    {
        listeners.add(l);
    }

    public void removeListener(final RosterRequestListener l)
    {
        listeners.remove(l);
    }

    /**
     * The three interactive parts are switched together; the header component is not touched.
     */
    public void setActive(final boolean active)
    {
        filterPanel.setEnabledState(active);
        listController.setEnabledState(active);
        toolbarController.setEnabled(active);
    }

    /**
     * Passes the handler to the list controller's addHandler; nothing else in the panel changes.
     */
    public void setModel(final FeatureLookup handler)
    {
        listController.addHandler(handler);
    }

    public void refresh()
    {
        listController.refresh();
        toolbarController.refresh();
    }

    private void buildLayout()
    {
        final JPanel contentPane = new JPanel();
        this.setLayout(new BorderLayout());
        contentPane.setLayout(new GridBagLayout());
        final GridBagBuilder gb = new GridBagBuilder().setInsets(0, 0, 0, 0).setFill(1, 1.0, 1.0);
        int rowCount = 0;

        final JComponent filterComponent = filterPanel.getComponent();
        // Fixes the filter height at 25 pixels. The width comes from getWidth(), which is 0 while
        // the component has not been laid out.
        filterComponent.setPreferredSize(new Dimension(filterComponent.getWidth(), 25));

        // rowCount++ places the header, filter and combo in rows 0, 1 and 2 of a single column,
        // each with its own anchor and bottom inset.
        contentPane.add(headerComponent, gb.setLocation(0, rowCount++).setAnchor(17).setInsets(0, 0, 10, 0).getConstraints());
        contentPane.add(filterComponent, gb.setLocation(0, rowCount++).setAnchor(18).setInsets(0, 0, 14, 0).getConstraints());
        // The combo row is given fill 0 and zero weights, unlike the fill 1 and weights 1.0 set
        // when the builder was created.
        contentPane.add(((SelectableComboPanel)toolbarController.getModel()).getComboBox(), gb.setLocation(0, rowCount++).setAnchor(18).setInsets(0, 0, 10, 0).setFill(0, 0.0, 0.0).getConstraints());

        // The north strip holds the stacked controls and the center holds the list component, so
        // the list receives the remaining space.
        this.add(contentPane, "North");
        this.add(listController.getComponent(), "Center");
    }

    private void bindListeners()
    {
        // Registers the row listener, so list controller events are relayed to this panel's
        // listeners.
        this.listController.addElement(this.rowListener);

        multiTable.installPopupController(new PopupController(multiTable.getMultiTableComponent()));

        // A contact chosen in the filter is reported as added, the same way as a row added in the
        // list.
        this.filterPanel.addListener(new SelectionListener() {
            @Override
            public void onSelect(final RosterContact row)
            {
                RosterPanel.relayRowAdded(RosterPanel.this, row);
            }
        });

        this.listController.addListener(new ItemsListener() {
            @Override
            public void onItemsChanged(final List rows)
            {
                // Keeps the toolbar's user list in step with the rows the list controller now
                // holds.
                RosterPanel.getToolbarController(RosterPanel.this).setUsers(rows);
            }
        });

        this.toolbarController.addListener(new HostSelectionListener() {
            @Override
            public void onHostSelected(final FilteredSeriesList host)
            {
                RosterPanel.getListController(RosterPanel.this).onHostSelected(host);
            }
        });
    }

    private RosterContactListener createRowListener()
    {
        return new RosterContactListener() {
            @Override
            public void imageAdded(final RosterContact rowData)
            {
                RosterPanel.relayRowAdded(RosterPanel.this, rowData);
            }

            // Removal events are ignored; listeners hear onContactRemoved only from imageClosed
            // below.
            @Override
            public void imageRemoved(final RosterContact rowData)
            {
            }

            @Override
            public void imageSelected(final RosterContact rowData)
            {
                RosterPanel.relayRowSelected(RosterPanel.this, rowData);
            }

            @Override
            public void imageUpdated(final RosterContact rowData)
            {
                RosterPanel.relayRowUpdated(RosterPanel.this, rowData);
            }

            @Override
            public void imageClosed(final RosterContact rowData)
            {
                RosterPanel.relayRowRemoved(RosterPanel.this, rowData);
            }
        };
    }

    private void fireRowSelected(final RosterContact rowData)
    {
        // Iterates over a copy, so a listener may add or remove listeners during its callback
        // without a ConcurrentModificationException. Listeners added during the loop are not
        // called this time.
        for (final RosterRequestListener l : (ArrayList<RosterRequestListener>)Lists.newArrayList(listeners)) {
            l.onMessageRequested(rowData);
        }
    }

    private void fireRowAdded(final RosterContact rowData)
    {
        for (final RosterRequestListener l : (ArrayList<RosterRequestListener>)Lists.newArrayList(listeners)) {
            l.onContactAdded(rowData);
        }
    }

    private void fireRowRemoved(final RosterContact rowData)
    {
        for (final RosterRequestListener l : (ArrayList<RosterRequestListener>)Lists.newArrayList(listeners)) {
            l.onContactRemoved(rowData);
        }
    }

    private void fireRowUpdated(final RosterContact rowData)
    {
        for (final RosterRequestListener l : (ArrayList<RosterRequestListener>)Lists.newArrayList(listeners)) {
            l.onContactChanged(rowData);
        }
    }

    /**
     * The static relays and getters take the panel as an explicit argument. They give any caller,
     * inside or outside the class, access to the private fire methods and controllers.
     */
    public static void relayRowAdded(final RosterPanel panel, final RosterContact item)
    {
        panel.fireRowAdded(item);
    }

    public static OnlineUsersManager getToolbarController(final RosterPanel panel)
    {
        return panel.toolbarController;
    }

    public static ListController getListController(final RosterPanel panel)
    {
        return panel.listController;
    }

    public static void relayRowRemoved(final RosterPanel panel, final RosterContact item)
    {
        panel.fireRowRemoved(item);
    }

    public static void relayRowUpdated(final RosterPanel panel, final RosterContact item)
    {
        panel.fireRowUpdated(item);
    }

    public static void relayRowSelected(final RosterPanel panel, final RosterContact item)
    {
        panel.fireRowSelected(item);
    }
}
