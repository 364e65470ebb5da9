package GuiUtilities.Util;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Table.ColumnDescription;
import GuiUtilities.Table.ListSelectionListenerFactory;
import GuiUtilities.Table.MasterDetailPanel;
import GuiUtilities.Table.SortableTable;
import GuiUtilities.Table.TableContainer;
import GuiUtilities.Table.TableMouseListener;

import com.syrobex.lib.logging.DebugManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

//-----------------------------------------------------------------------------
/**
 * Displays a query panel above a Master/Detail panel.
 */
//-----------------------------------------------------------------------------
public abstract class SearchPane extends JPanel implements DefaultButtonProvider,
    TableContainer
{

    //
    // Members
    //
    /**
     * The QueryPanel displayed at the top.
     */
    public QueryPanel mQueryPanel;
    /**
     * The <code>MasterDetailPanel</code> which contains the table with the results.
     */
    public MasterDetailPanelWithMouseListeners mMasterDetailPanel;
    /**
     * Container for the query panel.
     */
    private JPanel mQueryPanelContainer = new JPanel();


    //
    // Constructors
    //

    //-------------------------------------------------------------------------
    /**
     * Constructor.
     * @param   masterTableTitle The title to assign to the master table.
     * @param   masterColumnDescriptions The column descriptions for the master table.
     * @param   detailTableTitle The title to assign to the detail table.
     * @param   detailColumnDescriptions The column descriptions for the detail table.
     */
    //-------------------------------------------------------------------------

    public SearchPane(String masterTableTitle, ColumnDescription[] masterColumnDescriptions,
        String detailTableTitle, ColumnDescription[] detailColumnDescriptions)
    {

        // Pass layout type to base class
        super(new GridBagLayout());

        // Create panel to hold query panel
        mQueryPanelContainer.setLayout(new BorderLayout());

        // Create master/detail panel
        mMasterDetailPanel = new MasterDetailPanelWithMouseListeners(masterTableTitle,
            masterColumnDescriptions, detailTableTitle, detailColumnDescriptions);

        // Lay out components
        GridBagConstraints constraints = new GridBagConstraints();
        // The query panel row carries no weight, so it keeps its preferred height and all spare
        // space goes to the master/detail panel below.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.gridy = 0;

        // Add query panel on top
        add(mQueryPanelContainer, constraints);

        // Add master/detail panel below
        constraints.weightx = 1;
        // Weight 1 in both directions makes the master/detail panel take every extra pixel when
        // the pane is resized.
        constraints.weighty = 1;
        constraints.gridheight = 2;
        constraints.gridy = 1;
        // The same constraints object is reused; GridBagLayout copies it on add, so changing it
        // after the first add does not move the query panel.
        add(mMasterDetailPanel, constraints);
    }


    //
    // Accessors
    //

    //-------------------------------------------------------------------------
    /**
     * Return the master detail panel.
     * @return  The master/detail panel.
     */
    //-------------------------------------------------------------------------

    public MasterDetailPanel getMasterDetailPanel()
    {
        // Returns the inner subclass as its base type, so callers cannot reach the forwarding
        // popup setters through this accessor.
        return mMasterDetailPanel;
    }


    //-------------------------------------------------------------------------
    /**
     * Sets a new query panel for our search pane.
     * @param   queryPanel New query panel.
     */
    //-------------------------------------------------------------------------

    public void setQueryPanel(QueryPanel queryPanel)
    {
        // Any previous query panel is removed first, so the container holds at most one query
        // panel at a time.
        mQueryPanel = queryPanel;
        mQueryPanelContainer.removeAll();

        // Add query panel to its container
        mQueryPanelContainer.add(queryPanel, BorderLayout.CENTER);

        // Force a layout to expose the new query panel
        invalidate();
    }


    //
    // Methods
    //

    //-------------------------------------------------------------------------
    /**
     * Called when the master table selection changes.
     */
    //-------------------------------------------------------------------------

    public abstract void masterSelectionChange(Collection selections);


    //-------------------------------------------------------------------------
    /**
     * Called when the master table is double-clicked.
     */
    //-------------------------------------------------------------------------

    public abstract void masterDoubleClick(Collection selections);


    //-------------------------------------------------------------------------
    /**
     * Called when the detail table is double-clicked.
     */
    //-------------------------------------------------------------------------

    public abstract void detailDoubleClick(Collection selections);


    //-------------------------------------------------------------------------
    /**
     * Sets the master popup menu.
     */
    //-------------------------------------------------------------------------

    public void setMasterPopupMenu(JPopupMenu popupMenu)
    {
        // Each call adds another mouse listener to the master table; calling it twice leaves both
        // menus and both double-click forwarders active.
        mMasterDetailPanel.setMasterPopupMenu(popupMenu);
    }


    //-------------------------------------------------------------------------
    /**
     * Sets the detail popup menu.
     */
    //-------------------------------------------------------------------------

    public void setDetailPopupMenu(JPopupMenu popupMenu)
    {
        mMasterDetailPanel.setDetailPopupMenu(popupMenu);
    }


    //-------------------------------------------------------------------------
    /**
     * Empties out all tables.
     */
    //-------------------------------------------------------------------------

    public void clearTables()
    {
        // Fresh empty lists are passed so that neither table keeps a reference to the old result
        // rows.
        mMasterDetailPanel.setMasterTableModel(new ArrayList());
        mMasterDetailPanel.setDetailTableModel(new ArrayList());
    }


    //-------------------------------------------------------------------------
    /**
     * Outputs an error to the log and displays a dialog.
     * @param   message Message to print to the log and to display in the error box.
     * @param   title Title of the error box.
     * @param   debugThrowable Exception to print to log.
     */
    //-------------------------------------------------------------------------

    public void showError(String message, String title, Throwable debugThrowable)
    {
        // Print to log
        DebugManager.getDefault().printException(message, debugThrowable);

        // Display dialog
        MultiMonitorOptionDialog.showConfirmDialog(
            SwingUtilities.windowForComponent(this), message, title,
            JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
    }


    //
    // DefaultButtonProvider interface methods
    //

    //-------------------------------------------------------------------------
    /*
     * @see DefaultButtonProvider#getDefaultButton()
     */
    //-------------------------------------------------------------------------

    public JButton getDefaultButton()
    {
        // Throws a NullPointerException if setQueryPanel has not been called yet.
        return mQueryPanel.getSearchButton();
    }


    //
    // TableContainer interface method
    //

    public void registerSelectionListeners(ListSelectionListenerFactory listenerFactory)
    {
        // Master
        MasterDetailPanel mdp = mMasterDetailPanel;

        // One listener is created per table, so the factory can tell master and detail selection
        // events apart by the table it was given.
        SortableTable masterTable = mdp.getMasterTable();
        ListSelectionListener masterListener = listenerFactory.createListSelectionListener(
            masterTable);
        masterTable.getSelectionModel().addListSelectionListener(masterListener);

        // Detail
        SortableTable detailTable = mdp.getDetailTable();
        ListSelectionListener detailListener = listenerFactory.createListSelectionListener(
            detailTable);
        detailTable.getSelectionModel().addListSelectionListener(detailListener);
    }


    //-------------------------------------------------------------------------
    /**
     * Master/detail panel that forwards double clicks and selection changes
     * to the search pane.
     */
    //-------------------------------------------------------------------------
    public class MasterDetailPanelWithMouseListeners extends MasterDetailPanel
    {

        public MasterDetailPanelWithMouseListeners(String masterTableTitle,
            ColumnDescription[] masterColumnDescriptions, String detailTableTitle,
            ColumnDescription[] detailColumnDescriptions)
        {
            super(masterTableTitle, masterColumnDescriptions, detailTableTitle,
                detailColumnDescriptions);
        }


        public void setMasterPopupMenu(JPopupMenu popupMenu)
        {
            // The popup menu is owned by the TableMouseListener; a double click reads the master
            // selection at the time of the click rather than at registration.
            mMasterTable.addMouseListener(new TableMouseListener(popupMenu)
            {

                public void mouseDoubleClicked()
                {
                    SearchPane.this.masterDoubleClick(
                        SearchPane.this.mMasterDetailPanel.getMasterSelections());
                }

            });
        }


        public void setDetailPopupMenu(JPopupMenu popupMenu)
        {
            mDetailTable.addMouseListener(new TableMouseListener(popupMenu)
            {

                public void mouseDoubleClicked()
                {
                    // The detail selection is read when the click happens, so it reflects any row
                    // the click itself selected.
                    SearchPane.this.detailDoubleClick(
                        SearchPane.this.mMasterDetailPanel.getDetailSelections());
                }

            });
        }


        public void masterSelectionChange(Collection selections)
        {
            // Routes the base panel's selection callback to the enclosing pane's abstract handler,
            // which subclasses implement.
            SearchPane.this.masterSelectionChange(selections);
        }

    }


}
