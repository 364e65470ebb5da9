/*
 * Builds a header row above a roster contact table and turns events from the table, toolbar and
 * filter control into calls on the registered RosterRequestListener instances. The header row
 * holds the caller's header component and side panel, the toolbar and the filter control. The
 * constructor creates the nested table model and inner view, and gives one combo-selection
 * component to both the online-users manager and the table panel. It then binds listeners and
 * builds the layout. Data also flows in a loop: item changes from the list controller refill the
 * online-users manager, and a host chosen there goes back to the list controller.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.DefaultButtonProvider;

import com.google.common.collect.Lists;
import com.syrobex.lib.guiutilities.table.multitable.DefaultMultiTableFilterHandler;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Header row above a table. Row events from the table, toolbar and filter are relayed to the
 * registered RosterRequestListener instances.
 */
public class MultiTablePanel extends JPanel implements DefaultButtonProvider {

    /**
     * Path passed together with preferenceNode to the inner table view.
     */
    private static final String TABLE_PATH = "/Table";

    private final RosterContactTablePanel tableView;
    private final JComponent headerComponent;
    private final BroadcastMessagePanel toolbar;
    private final RosterContactListener selectionHandler;
    private final FilterControl filterControl;
    /**
     * A plain list allows duplicates, so a listener added twice is notified twice, and
     * removeListener drops only its first occurrence.
     */
    private final List listeners = Lists.newArrayList();
    private final JPanel sidePanel;
    private final OnlineUsersManager rowSelectionModel;
    private final ListController profileService;

    public MultiTablePanel(RosterModel rosterModel,
                           RosterSearcher rosterSearcher, NameSource nameSource,
                           JComponent headerComponent, JPanel sidePanel,
                           PreferenceNodeInterface preferenceNode) {

        this.sidePanel = sidePanel;
        this.filterControl = new FilterControl(rosterSearcher, rosterModel);

        this.toolbar = new BroadcastMessagePanel(nameSource);

        StudyMultiTableModel nestedTableModel = new StudyMultiTableModel(new RosterTableStructure());
        NestedInnerTableView innerTableView = new NestedInnerTableView(nestedTableModel, false, true, true, preferenceNode, TABLE_PATH, new DefaultMultiTableFilterHandler());
        // One SelectableComboPanel feeds both the online-users manager and the table view's selection
        // model, so both work on the same selection.
        SelectableComboPanel rowSelection = new SelectableComboPanel();
        this.rowSelectionModel = new OnlineUsersManager(rowSelection);
        this.profileService = new ListController(rosterModel, innerTableView);
        this.tableView = new RosterContactTablePanel(profileService, rowSelection.getComboBox());

        // The handler must exist before bindListeners runs, because bindListeners registers it
        // with the table view.
        this.selectionHandler = createSelectionHandler();
        this.headerComponent = headerComponent;

        // Both calls read the fields assigned above, so every field must be set before this point.
        bindListeners();
        buildLayout();
    }

    public void addListener(RosterRequestListener listener) {
        listeners.add(listener);
    }

    /**
     * Adds to the same single list as addListener, so removeListener undoes either call.
     */
    public void addChangeListener(RosterRequestListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RosterRequestListener listener) {
        listeners.remove(listener);
    }

    @Override
    public JButton getDefaultButton() {
        return null;
    }

    /**
     * The flag goes to the four child controls only; the header component and side panel passed in
     * are left as they are.
     */
    public void setEnabledState(boolean enabled) {
        filterControl.setEnabledState(enabled);
        toolbar.setHighlighted(enabled);
        tableView.setEnabledState(enabled);
        rowSelectionModel.setEnabled(enabled);
    }

    public void refresh() {
        tableView.removeElement(selectionHandler);
        tableView.refresh();
        rowSelectionModel.refresh();
    }

    /**
     * The same provider sets the toolbar's broadcast state and is registered as a handler on the
     * table view.
     */
    public void setModel(FeatureLookup provider) {
        toolbar.updateBroadcastState(provider);
        tableView.addHandler(provider);
    }

    private void bindListeners() {
        tableView.addElement(selectionHandler);
        // A toolbar add reports the table view's current item as an added contact, and a toolbar
        // refresh reaches listeners as onBroadcast.
        toolbar.addListener(new NavigationListener() {
            @Override
            public void onItemAdded() {
                notifyAdded(tableView.getItem());
            }

            @Override
            public void onRefresh() {
                notifyRefresh();
            }
        });
        // A row picked in the filter control is reported as an added contact, in the same way as
        // an add from the table.
        filterControl.addListener(new SelectionListener() {
            @Override
            public void onSelect(RosterContact rowData) {
                notifyAdded(rowData);
            }
        });
        // This listener and the next one close the loop: new items from the list controller refill
        // the online-users list, and a host chosen there is passed back to the list controller.
        profileService.addListener(new ItemsListener() {
            @Override
            public void onItemsChanged(List items) {
                rowSelectionModel.setUsers(items);
            }
        });
        rowSelectionModel.addListener(new HostSelectionListener() {
            @Override
            public void onHostSelected(FilteredSeriesList host) {
                profileService.onHostSelected(host);
            }
        });
    }

    private void buildLayout() {
        setLayout(new BorderLayout());
        add(buildHeaderPanel(), BorderLayout.NORTH);
        add(tableView, BorderLayout.CENTER);
    }

    private JPanel buildHeaderPanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        int col = 0;
        GridBagBuilder builder = new GridBagBuilder().setInsets(5, 5, 5, 5);
        // col++ puts the four components in consecutive columns 0 to 3 of row 0. The header
        // component and side panel are anchored top-left, and the toolbar and filter control
        // bottom-right.
        panel.add(headerComponent, builder.setLocation(col++, 0).setAnchor(GridBagConstraints.NORTHWEST).setInsets(5, 5, 5, 0).getConstraints());
        panel.add(sidePanel, builder.setLocation(col++, 0).setAnchor(GridBagConstraints.NORTHWEST).setInsets(5, 0, 5, 5).setFill(GridBagConstraints.HORIZONTAL, 0.55, 0).getConstraints());
        panel.add(toolbar.getComponent(), builder.setLocation(col++, 0).setAnchor(GridBagConstraints.SOUTHEAST).setInsets(5, 5, 5, 10).setFill(GridBagConstraints.HORIZONTAL, 0.05, 0).getConstraints());
        panel.add(filterControl.getComponent(), builder.setLocation(col++, 0).setAnchor(GridBagConstraints.SOUTHEAST).setFill(GridBagConstraints.BOTH, 0.4, 1).getConstraints());

        return panel;
    }

    private RosterContactListener createSelectionHandler() {
        // Maps table events to listener events. Added, selected, updated and closed become
        // onContactAdded, onMessageRequested, onContactChanged and onContactRemoved. imageRemoved
        // does nothing.
        return new RosterContactListener() {
            @Override
            public void imageAdded(RosterContact rowData) {
                notifyAdded(rowData);
            }

            @Override
            public void imageRemoved(RosterContact rowData) {

            }

            @Override
            public void imageSelected(RosterContact rowData) {
                notifySelected(rowData);
            }

            @Override
            public void imageUpdated(RosterContact rowData) {
                notifyUpdated(rowData);
            }

            @Override
            public void imageClosed(RosterContact rowData) {
                notifyClosed(rowData);
            }
        };
    }

    private void notifyClosed(RosterContact rowData) {
        // Looping over a copy means a listener that adds or removes listeners during the callback
        // does not change the current round. The other notify methods work the same way.
        for (RosterRequestListener listener : (List<RosterRequestListener>) Lists.newArrayList(listeners)) {
            listener.onContactRemoved(rowData);
        }
    }

    private void notifyAdded(RosterContact rowData) {
        for (RosterRequestListener listener : (List<RosterRequestListener>) Lists.newArrayList(listeners)) {
            listener.onContactAdded(rowData);
        }
    }

    /**
     * A selection in the table reaches listeners as a message request, not as a selection.
     */
    private void notifySelected(RosterContact rowData) {
        for (RosterRequestListener listener : (List<RosterRequestListener>) Lists.newArrayList(listeners)) {
            listener.onMessageRequested(rowData);
        }
    }

    private void notifyUpdated(RosterContact rowData) {
        for (RosterRequestListener listener : (List<RosterRequestListener>) Lists.newArrayList(listeners)) {
            listener.onContactChanged(rowData);
        }
    }

    private void notifyRefresh() {
        for (RosterRequestListener listener : (List<RosterRequestListener>) Lists.newArrayList(listeners)) {
            listener.onBroadcast();
        }
    }
}
