package MelvaVo;

import com.syrobex.datamodels.DataModel;
import com.syrobex.table.lib.TableColumnProperties;
import com.syrobex.viewer.mainframe.load.LoadRequestType;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The "Retrieving offline data" dialog: the offline series (or studies) of a load, with their
 * status, while the offline manager retrieves them. It follows the manager's refreshes; rows that
 * are online can be loaded at once (Load, or the table's pop-up menu), and the dialog closes when
 * every row is online. While it is open it stays one of the manager's study listeners.
 */
public class SeriesTableView extends JDialog implements Selectable
{
    /** What the rows of the dialog are. */
    public enum SourceMode
    {
        SERIES("Offline Series"),
        STUDIES("Offline Studies");

        private final String label;

        SourceMode(String label)
        {
            this.label = label;
        }

        public boolean isSeriesMode()
        {
            return this == SERIES;
        }

        public String getLabel()
        {
            return label;
        }
    }

    private final SourceMode sourceMode;
    private final SeriesOrStudySelection selection;
    private final Map models;
    private final PatientSearchRetriever offlineManager;
    private final LoadRequestListener listener;
    private final SeriesTableModel tableModel;
    private final SeriesSelectionTable table;
    private final JButton loadButton = new JButton("Load");
    private final TitledScrollPane scrollPane;
    private boolean loading = false;

    /**
     * @param selection the rows: the offline series, or studies
     * @param models the data models of the load by series instance UID
     * @param offlineManager the retriever that refreshes the dialog as series come online
     * @param listener loads the models of the rows
     */
    public SeriesTableView(String title, Window owner, SeriesOrStudySelection selection, Map models,
                           PatientSearchRetriever offlineManager, LoadRequestListener listener)
    {
        super(owner, title);
        this.selection = selection;
        this.models = models;
        this.offlineManager = offlineManager;
        this.listener = listener;
        // The selection's level alone picks the mode, and with it the columns and the row type.
        this.sourceMode = selection.seriesLevel ? SourceMode.SERIES : SourceMode.STUDIES;
        // The model gets its own copy of the items, so later changes to the selection's list leave
        // the rows as they are.
        this.tableModel = new SeriesTableModel(this, new ArrayList(selection.getItems()), columns());
        this.tableModel.refreshData();
        this.tableModel.resort();

        JPopupMenu popup = new JPopupMenu();
        JMenuItem loadItem = new JMenuItem("Load");
        popup.add(loadItem);
        this.table = new SeriesSelectionTable(this, tableModel, popup, sourceMode.isSeriesMode());
        this.scrollPane = new TitledScrollPane(this, table);
        // The scroll pane's title was first made while it had no owner yet.
        this.scrollPane.updateUI();

        // The pop-up item and the button share one listener, so both load the same way.
        ActionListener load = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadSelection();
            }
        };
        loadItem.addActionListener(load);
        loadButton.addActionListener(load);
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                loadButton.setEnabled(table.isSelectionReady());
            }
        });
        // Nothing is selected yet, so Load starts disabled until the selection listener enables
        // it.
        loadButton.setEnabled(false);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        // Closing the window goes through close(), which removes the dialog from the manager's
        // listeners before disposing. Plain disposal would leave it registered.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(loadButton);
        buttons.add(closeButton);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    public static SourceMode getSourceMode(SeriesTableView view)
    {
        // The scroll pane asks while it is being made, before it knows its dialog.
        return view == null ? SourceMode.SERIES : view.sourceMode;
    }

    /**
     * The retrieval has started: from now on the dialog shows the rows' status as the offline
     * manager refreshes it.
     */
    public void startLoading()
    {
        // loading is set before refresh, so the first status update already closes the dialog if
        // every row is online.
        loading = true;
        refresh();
    }

    /** Open while the retrieval goes on. */
    public boolean isEditable()
    {
        return loading && isDisplayable();
    }

    /** Called by the offline manager (any thread) when series statuses may have changed. */
    public void refresh()
    {
        // Called from any thread, so the table and button are touched only on the event dispatch
        // thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateStatus();
            }
        });
    }

    private void updateStatus()
    {
        // A refresh queued before close can still run after dispose, and then does nothing.
        if (!isDisplayable()) {
            return;
        }
        if (!sourceMode.isSeriesMode()) {
            // Study rows have their statuses recomputed here. Series rows are read as they already
            // are.
            StudySet.updateStatuses(tableModel.rows);
        }
        // fireTableDataChanged clears the table selection, so the selected indices are saved first
        // and selected again afterwards, on the assumption that the row order has not changed.
        int[] selected = table.getSelectedRows();
        tableModel.fireTableDataChanged();
        for (int i = 0; i < selected.length; i++) {
            table.addRowSelectionInterval(selected[i], selected[i]);
        }
        loadButton.setEnabled(table.isSelectionReady());
        // Rows that come online before startLoading never close the dialog. While loading, an
        // empty table also counts as all online.
        if (loading && allOnline()) {
            close();
        }
    }

    private boolean allOnline()
    {
        for (Iterator it = tableModel.rows.iterator(); it.hasNext();) {
            // The status is compared by identity with ONLINE, and a row with no Status counts as
            // not online.
            if (((AbstractSeriesProperties) it.next()).getAttribute("Status") != ConnectionStatus.ONLINE) {
                return false;
            }
        }
        return true;
    }

    private void loadSelection()
    {
        // The pop-up item is not disabled with the button, so it can reach here with a selection
        // that is not ready.
        if (!table.isSelectionReady()) {
            return;
        }
        List items = new ArrayList();
        List rows = tableModel.rowsAt(table.getSelectedRows());
        for (Iterator it = rows.iterator(); it.hasNext();) {
            Object row = it.next();
            List uids = new ArrayList();
            // A series row adds its own UID. Any other row is taken as a StudySet and adds all of
            // its series UIDs.
            if (row instanceof SeriesEntry) {
                uids.add(((SeriesEntry) row).getSeriesInstanceUid());
            } else {
                uids.addAll(((StudySet) row).getSeriesUids());
            }
            for (Iterator u = uids.iterator(); u.hasNext();) {
                DataModel model = (DataModel) models.get(u.next());
                // UIDs with no model in the load are skipped. If none has a model, the listener
                // still gets an empty list.
                if (model != null) {
                    items.add(model);
                }
            }
        }
        // The dialog stays open after a load, so the remaining rows can still be retrieved.
        listener.onLoadRequest(items, LoadRequestType.LOAD_IN_CURRENT);
    }

    private void close()
    {
        // Clearing loading first makes isEditable false for the rest of the dialog's life.
        loading = false;
        offlineManager.removeStudyListener(this);
        dispose();
    }

    private Map columns()
    {
        TableColumnProperties[] columns = sourceMode.isSeriesMode() ? PatientSearchConfig.getDefaultSeriesColumns()
            : PatientSearchConfig.getDefaultStudyColumns();
        // Insertion order is kept, so the columns appear in configuration order with Status last.
        Map map = new LinkedHashMap();
        for (int i = 0; i < columns.length; i++) {
            // The model reads each row attribute by the column's key and titles it with the field
            // name: the search columns name them the other way round.
            map.put(columns[i].getFieldName(), new TableColumnProperties(columns[i].getFieldName(),
                columns[i].getColumnWidth(), columns[i].getKey()));
        }
        // Key and title are both "Status", the attribute that allOnline and the status updates
        // read from each row. The width is 10.
        TableColumnProperties status = new TableColumnProperties("Status", 10, "Status");
        map.put(status.getKey(), status);
        return map;
    }
}
