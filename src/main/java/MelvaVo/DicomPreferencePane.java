/*
 * Preference pane for this workstation's DICOM settings: the local AE title, the DICOM SCP port
 * and, when the data source manager is initialized, an editable table of remote DICOM entities.
 * buildContents lays out the fields, optionally the entity table with its row panel and status
 * line, and then starts a lookup that writes the machine's local address into the port label.
 * applyChanges writes the AE title and a checked port into WorkstationConfig, then saves through
 * one of three paths, one of which also syncs the query data sources and another of which reloads
 * the SCP client. Public static accessors expose private fields and steps to other classes, such
 * as LocalAddressLookupTask, which calls getLocalAddress.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.ConstrainedTextField;
import GuiUtilities.Util.LabeledSeparator;

import com.syrobex.datamodels.dicom.DicomConnectionParameters;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.CancellationException;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import org.apache.commons.collections.Transformer;

public class DicomPreferencePane extends ConfigPanel {

   /**
    * Matches any single non-digit character. The port field is built with it, in the same argument
    * position where the AE title field gets printableCharsPattern.
    */
   private static final String NON_DIGIT_PATTERN = "\\D";
   //allows printable ASCII chars except for backslash
   public static final String printableCharsPattern = "[^\\x20-\\x7E||[\\\\]]";
   public static final int AE_TITLE_MAX_LENGTH = 20;
   public static final int COLUMN_GAP = 5;
   public static final int PANEL_GAP = 175;
   
   //Ports that can never be used for the DICOM SCP
   private static final int[] RESERVED_PORTS = {
      5030,
      5036,
      5037,
      5038,
   };

   private JTable entityTable;
   private DicomEntityTableModel entityTableModel;
   /**
    * Fixed at construction from whether DataSourceManager is initialized. It decides whether the
    * entity table is built and which save path applyChanges takes.
    */
   private final boolean showAdvancedOptions;
   private JTextField aeTitleField;
   private JTextField portField;
   private JLabel statusLabel;
   private AeTitlePanel tableRowHandler;
   /**
    * Read and written only through the static getPendingCancellable and setPendingCancellable
    * accessors.
    */
   private Cancellable pendingCancellable;
   private final ProtocolRepository parentContext;
   /**
    * Holds the latest save started by saveWithoutEntities or saveInBackground, so that a new
    * cancellable save can cancel the previous one first.
    */
   private TaskController saveTask;
   private JScrollPane entityScrollPane;
   private JLabel portLabel;

   public DicomPreferencePane(ProtocolRepository parentContext, PreferenceNodeInterface preferenceRoot) {
      super(PreferencesMessages.getMessage("DicomPreferencePane.DICOM.PreferencePane.Title"), preferenceRoot);
      this.parentContext = parentContext;
      showAdvancedOptions = DataSourceManager.getInstance().isInitialized();
   }
   
   @Override
   public void buildContents() {
      setLayout(new GridBagLayout());
      GridBagBuilder gbb = new GridBagBuilder();
      gbb.setInsets(1, 1, 1, 1);
      gbb.setAnchor(GridBagConstraints.WEST);
      buildWorkstationPanel(gbb);
      
      if (showAdvancedOptions) {
         buildDicomEntitiesPanel(gbb);
      } else {
         // Without the table, glue in the next row takes the spare space, so the workstation row
         // stays at the top.
         addWithConstraints(Box.createGlue(), gbb.setLocation(1, 1).setFill(GridBagConstraints.BOTH, 1.0, 1.0));
      }
      // Runs last, after buildWorkstationPanel has created portLabel, because the success callback
      // writes into that label.
      lookupLocalAddress();
   }

   private void lookupLocalAddress() {
      CallableUtilities.execute(new LocalAddressLookupTask(this), new CallAdapter() {
         public void handleSuccess(Object taskResult) {
            InetAddress address = (InetAddress) taskResult;
            getPortLabel(DicomPreferencePane.this).setText(
                  MessageFormat.format(PreferencesMessages.getMessage("DicomPreferencePane.PrefixedPort.Label"), address.getHostAddress()));
         }
         public void handleException(Exception e) {
            Log.exception("Unexpected exception trying to find all this machine's ip addresses.", e);
         }
      }, Invoker.EVENT_THREAD_INVOKER);
   }

   private void buildWorkstationPanel(GridBagBuilder gbb) {
      addWithConstraints(new JLabel(PreferencesMessages.getMessage("DicomPreferencePane.ThisWorkstationsAeTitle.Label")), 
            gbb.setLocation(0, 0));

      // The field is capped at AE_TITLE_MAX_LENGTH characters and filtered by
      // printableCharsPattern. A stored title of null leaves the field empty.
      aeTitleField = new ConstrainedTextField(AE_TITLE_MAX_LENGTH, printableCharsPattern, 16);
      String existingName = WorkstationConfig.getInstance().getPacsAeTitle();
      if (existingName != null) {
         aeTitleField.setText(existingName);
      }
      
      // Pinning the minimum to the preferred size stops GridBagLayout from collapsing the field
      // when the dialog is narrow.
      aeTitleField.setMinimumSize(aeTitleField.getPreferredSize());
      JPanel wsPanel = new JPanel();
      wsPanel.setLayout(new GridBagLayout());
      wsPanel.add(aeTitleField, gbb.setLocation(0, 0).setAnchor(GridBagConstraints.WEST).getConstraints());

      portLabel = new JLabel(PreferencesMessages.getMessage("DicomPreferencePane.Port.Label"));
      portField = new ConstrainedTextField(6, NON_DIGIT_PATTERN, 6);
      portField.setText(String.valueOf(WorkstationConfig.getInstance().getDicomScpPort()));
      // When the field is read-only, applyChanges still runs its text through parsePort, which
      // then finds the port unchanged.
      portField.setEditable(canEditPort());
      portField.setMinimumSize(portField.getPreferredSize());
      wsPanel.add(portLabel, gbb.setLocation(1, 0).setAnchor(GridBagConstraints.WEST).getConstraints());
      wsPanel.add(portField, gbb.setLocation(2, 0).setAnchor(GridBagConstraints.WEST).getConstraints());
      // Glue after the fields so GridBagLayout does not center them
      wsPanel.add(Box.createHorizontalGlue(),gbb.setFill(GridBagConstraints.HORIZONTAL, 1.0, 0).setAnchor(GridBagConstraints.WEST).setLocation(3, 0).getConstraints());

      // The inner panel spans columns 1 and 2 of row 0, beside the AE title label in column 0.
      addWithConstraints(wsPanel, gbb.setLocation(1, 0).setSize(2, 1).setFill(GridBagConstraints.HORIZONTAL, 0.5, 0));

   }


   /**
    * Fills rows 1 to 4 of the pane's grid: a labeled separator, the table with the row panel to
    * its right, a status line, and trailing glue.
    */
   private void buildDicomEntitiesPanel(GridBagBuilder gbb) {
      Component label;
      String labelTxt;
      
      labelTxt = PreferencesMessages.getMessage("DicomPreferencePane.DicomEntities.Separator.label");
      label = new LabeledSeparator(labelTxt);
      addWithConstraints(label, gbb.setLocation(0, 1).setSize(3, 1).setInsets(7, 1,3, 1).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0));
      
      List<DicomServerInfo> servers = WorkstationConfig.getInstance().getPacsAeInfos();
      entityTableModel = new DicomEntityTableModel(servers);
      entityTable = new JTable(entityTableModel) {

         //Key and container listeners are ignored
         @Override
         public synchronized void addKeyListener(KeyListener l) {}
         @Override
         public synchronized void addContainerListener(ContainerListener l) {}
      };
      entityTable.setPreferredScrollableViewportSize(new Dimension(450, 250));
      configureEditors(entityTable);
    

   entityScrollPane = new JScrollPane(entityTable);
      entityScrollPane.setMinimumSize(entityScrollPane.getPreferredSize());
      gbb.setInsets(0, 0, 0, 0);
      addWithConstraints(entityScrollPane, gbb.setLocation(0, 2).setSize(2, 1).setFill(GridBagConstraints.BOTH, 1.0, 1.0));
      // Escape cancels the cell edit if the user is editing, otherwise it cancels the preferences dialog
      AbstractAction escapeAction = new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            // When the pane is not inside a CancellableContainer, the key does nothing.
            CancellableContainer dialog = (CancellableContainer)SwingUtilities.getAncestorOfClass(CancellableContainer.class, DicomPreferencePane.this);
            if(dialog == null) {
               return;
            }
            // if they are editing, stop editing.
            if( getEntityTable(DicomPreferencePane.this).isEditing()) {
               getEntityTable(DicomPreferencePane.this).getCellEditor().cancelCellEditing();
            }
            else {
               // pass the escape up to the preferences dialog
               dialog.cancel();
               
            }
         }
      };
      // Replacing the table's "cancel" entry rebinds the key that JTable's default input map sends
      // to "cancel", which is Escape in the standard look and feels.
      entityTable.getActionMap().put("cancel", escapeAction);
      
      EntityRowHandler handler = new EntityRowHandler(this);
      // The row panel gets the table, its model and an EntityRowHandler bound to this pane, and it
      // sits at the top of column 2 beside the table.
      tableRowHandler = new AeTitlePanel(entityTable, entityTableModel, handler );
      addWithConstraints(tableRowHandler, gbb.setLocation(2, 2).setSize(1, 1).setFill(GridBagConstraints.NONE, 0.0, 0.0).setAnchor(GridBagConstraints.NORTH));
      
      // add status bar
      statusLabel = new JLabel();
      // The fixed 700-pixel preferred width leaves room for status messages such as the
      // no-selection notice from getSelectedConnectionParameters.
      statusLabel.setPreferredSize(new  Dimension(700,15));
      addWithConstraints(statusLabel, gbb.setLocation(0, 3).setSize(3, 1));
      addWithConstraints(Box.createGlue(), gbb.setLocation(1, 4).setFill(GridBagConstraints.BOTH, 1.0, 1.0));
   }

   /**
    * Both editors start on a single click and select all existing text when editing begins, so
    * typing replaces the old value. setSurrendersFocusOnKeystroke sends keystrokes into the editor
    * component.
    */
   private static void configureEditors(JTable entityTable) {
      entityTable.setSurrendersFocusOnKeystroke(true);
      DefaultCellEditor objectEditor = new DefaultCellEditor(new JTextField()) {
         public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            Component tableCellEditorComponent =  super.getTableCellEditorComponent(table, value, isSelected, row, column);
            if(tableCellEditorComponent instanceof JTextField) {
               ((JTextField)tableCellEditorComponent).selectAll();
            }
            return tableCellEditorComponent;

         }
      };
      objectEditor.setClickCountToStart(1);
      // set the object editor
      entityTable.setDefaultEditor(Object.class, objectEditor);

      ((DefaultCellEditor)entityTable.getDefaultEditor(Integer.class)).setClickCountToStart(1);
      IntegerCellEditor integerEditor = new IntegerCellEditor(entityTable.getDefaultEditor(Integer.class)) {
         public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            Component tableCellEditorComponent = super.getTableCellEditorComponent(table, value, isSelected, row, column);
            if(tableCellEditorComponent instanceof JTextField) {
               // select the text when editing starts
               ((JTextField)tableCellEditorComponent).selectAll();
            }
            return tableCellEditorComponent;
         }
      };
      entityTable.setDefaultEditor(Integer.class, integerEditor);
   }

   
   /**
    * Pairs the selected row's host, port and AE title with the local AE title currently typed in
    * the field, not the saved one. With no selection, it posts a status message and returns null,
    * so callers must handle null.
    */
   private DicomConnectionParameters getSelectedConnectionParameters() {
      int selectedRow = entityTable.getSelectedRow();
      if ( selectedRow == -1) {
         // No selection to return
         this.setStatus(PreferencesMessages.getMessage("DicomPreferencePane.NoRowSelected.Status.Message"));
         return null;
      }
      // Narrows a multi-row selection to the first selected row, which is the row getSelectedRow
      // returned and whose values are used.
      entityTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
      DicomServerInfo entry = entityTableModel.getServerAt(selectedRow);
      return new DicomConnectionParameters(entry.getHostname(), entry.getPort(), entry.getAeTitle(), aeTitleField.getText());
   }

   /**
    * Returns true when there is no table or no active edit. Otherwise it returns the editor's
    * result, which is false when the typed value is not accepted and editing continues.
    */
   public static boolean stopEditing(JTable table) {
      if(table == null) {
         return true;
      }
      TableCellEditor cellEditor = table.getCellEditor();
      if(cellEditor == null) {
         return true;
      }
      
      return cellEditor.stopCellEditing();
   }

   public static JTable getEntityTable(DicomPreferencePane panel) {
      return panel.entityTable;
   }
   public static DicomConnectionParameters getConnectionParameters(DicomPreferencePane panel) {
      return panel.getSelectedConnectionParameters();
   }
   
   private void setStatus(String text) {
      statusLabel.setText(text);
   }
   private void addWithConstraints(Component component, GridBagBuilder gbb) {
      add(component, gbb.getConstraints());
   }

   public static Cancellable getPendingCancellable(DicomPreferencePane pane) {
      return pane.pendingCancellable;
   }
   @Override
   public void applyChanges() {
      // Commits a pending cell edit first, so the table model holds the last typed value before it
      // is read for saving.
      stopEditing(entityTable);
      WorkstationConfig config = WorkstationConfig.getInstance();
      config.setPacsAeTitle(aeTitleField.getText().trim());
      // True only when the port text differs from the stored port and passed isPortAvailable.
      boolean requiresRestart = applyPortChange(config);
      
      //if the table is available, we update the entities and the query data sources
      if (showAdvancedOptions) {
         saveWithEntities(config);
      } else if (requiresRestart) { //The port changed
         saveWithoutEntities(config);
      } else {
         saveInBackground(config);
      }
   }
   
   private void saveInBackground(final WorkstationConfig config) {
      // Saves without reloading the SCP client and without cancelling an earlier saveTask. The
      // result is discarded through the null listener.
      saveTask = CallableUtilities.execute(new Callable() {
         public Object call() throws Exception {
            saveWorkstation(getContext(DicomPreferencePane.this), config);
            return null;
         }
      }, CallListener.NULL_LISTENER, Invoker.EVENT_THREAD_INVOKER);
   }

   /**
    * Order matters: the table's servers go into the config and into the query data sources before
    * the config is saved and the SCP client reloaded.
    */
   private void saveWithEntities(WorkstationConfig config) {
      List<DicomServerInfo> servers = entityTableModel.getServers();
      config.setPacsAeInfos(servers);
      saveEntities(servers);
      saveWithoutEntities(config);
   }
   
   /**
    * Falls back to the stored port when the text is not a number, for example an empty field, so
    * that entry leaves the port unchanged.
    */
   private int parsePort(int oldPort) {
      String portText = portField.getText();
      try {
         return Integer.parseInt(portText);
      } catch (NumberFormatException e) {
         Log.exception("This should never happen. Error parsing " + portText, e);
         return oldPort;
      }
   }

   /**
    * Example: stored port 4000, field 4100. If 4100 passes the check, it is stored and true is
    * returned. If it is reserved or in use, a localized error naming 4100 is reported and 4000
    * stays. An unchanged port skips the check.
    */
   private boolean applyPortChange(WorkstationConfig config) {
      int oldPort = config.getDicomScpPort();
      int newPort = parsePort(oldPort);
      if (oldPort != newPort) {
         if (isPortAvailable(newPort)) {
            config.setDicomScpPort(newPort);
            return true;
         } else {
            ErrorLogger.getInstance().reportMessage(parentContext, MessageFormat.format(
                  PreferencesMessages.getMessage("DicomPreferencePane.PortNotAvailable.Error.Message"), newPort));
         }
      }
      return false;
   }

   private static boolean isPortAvailable(int port) {
      Log.trace(MessageFormat.format("About to validate the new DicomScp port {0}...", port));
      for (int i = 0; i < RESERVED_PORTS.length; i++) {
         if (port == RESERVED_PORTS[i]) {
            return false;
         }
      }
      Socket socket = new Socket();
      try {
         socket.connect(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 200);
         //Will only reach here if we connected, which occurs if the port was already in use.
         return false;
      } catch (Exception e) { //UnknownHostException or IOException
         return true;
      } finally {
         try {
            // The socket is closed on every path. An error while closing is ignored, since the
            // result is already decided.
            socket.close();
         } catch (IOException e) {
         }
      } 
   }

   /**
    * A save failure is logged and passed to reportMessageQuietly instead of being thrown, so
    * callers continue normally.
    */
   private static void saveWorkstationConfig(ProtocolRepository eventBus, WorkstationConfig config) {
      try {
         config.save();
      } catch (IOException e) {
         Log.exception("Couldn't save workstation configuration.", e);
         ErrorLogger.getInstance().reportMessageQuietly(eventBus, PreferencesMessages.getMessage("DicomPreferencePane.CouldNotSaveAtTitle.Error.Message"));
      }
   }
   private void saveEntities(List<DicomServerInfo> serverInfoList) {
      List<ViewerNode> nodes = mergeEntities(serverInfoList);
      // Passes only the nodes returned by mergeEntities as the items of the dicom category.
      DataSourceManager.getInstance().getDsm().setItemsForSource(DicomQueryUtilities.dicomCategory, nodes);
   }
   private List<ViewerNode> mergeEntities(List<DicomServerInfo> serverInfoList) {
      // Works on the list from getItems: a new server that accepts queries gets a node appended, a
      // server that stopped accepting queries has its node removed, and surviving nodes get their
      // description and title refreshed from the server.
      final List <ViewerNode> queryNodes = DataSourceManager.getInstance().getDsm().getItems(DicomQueryUtilities.dicomCategory);
      // look through the table and find out if any ViewerNodes need to be added or removed
      for (DicomServerInfo server : serverInfoList) {
         ViewerNode node = DicomQueryUtilities.findQueryNode(server, queryNodes);
         if (node == null) {  //Not found
            if (server.isAcceptsQueries()) {  //It's a new server that supports queries, so add it
               queryNodes.add(DicomQueryUtilities.createQuery(server));
            }
         } else { //Found the node
            if (!server.isAcceptsQueries()) {  //If the server no longer accepts queries, we remove it from the data source
               queryNodes.remove(node);
            } else {    //otherwise, the server accepts queries, so we need to update the description and title
               // Comparing before setting leaves nodes whose text already matches untouched.
               if (!node.getDescription().equals(server.toString())) {
                  node.setDescription(server.toString());
               }
               if (!node.getTitle().equals(server.getDisplayName())) {
                  node.setName(server.getDisplayName());
               }
            }
         }
      }
      //create a collection of only the query nodes relevant to this list of servers
      return (List<ViewerNode>)CollectionUtilities.collectIgnoreNull(serverInfoList, new Transformer() {
         public Object transform(Object input) {
            if (((DicomServerInfo)input).isAcceptsQueries()) {
               return DicomQueryUtilities.findQueryNode((DicomServerInfo)input, queryNodes);
            }
            return null;
         }
      });
   }

   private void saveWithoutEntities(final WorkstationConfig config) {
      final CancellableCallable callable = new CancellableCallable() {
         // Volatile so that a cancel made from another thread is seen by call. It is checked only
         // at the start, so a save already past that check runs to completion.
         public volatile boolean cancelled;
         public Object call() throws Exception {
            if (cancelled) {
               throw new CancellationException();
            }
            saveWorkstation(getContext(DicomPreferencePane.this), config);
            DicomScpClient.reloadConfig();
            return null;
         }

         public void cancel() {
            cancelled = true;
         }
      };
      // Asks the previous save to cancel before starting the new one, so repeated applies do not
      // queue up several reloads of the SCP client.
      if (saveTask != null) {
         saveTask.cancel();
      }
      saveTask = CallableUtilities.execute(callable, new CallAdapter(), Invoker.EVENT_THREAD_INVOKER);
   }

   /**
    * Returns the first site-local address found, for example one in 10.x or 192.168.x. Otherwise
    * it returns the last non-loopback address listed, IPv4 or IPv6, or null when there is none.
    */
   private static InetAddress findLocalAddress() throws SocketException {
      List<InetAddress> alternateAddresses = listNonLoopbackAddresses();
      InetAddress ipv4Address = null;
      for (InetAddress address :alternateAddresses) {
         if (address.isSiteLocalAddress()) {
            return address;
         }
         ipv4Address = address;
      }
      return ipv4Address;
   }

   private static List <InetAddress> listNonLoopbackAddresses() throws SocketException {
      List <InetAddress> loopBackAddresses = new ArrayList<>();
      // Walks every interface the platform reports, with no check that it is up, and keeps each
      // non-loopback address in order.
      for (Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces(); networkInterfaces.hasMoreElements();) {
         NetworkInterface ni = (NetworkInterface)networkInterfaces.nextElement();
         addAddresses(loopBackAddresses, ni);
         
      }
      return loopBackAddresses;
   }

   private static void addAddresses(List<InetAddress> loopBackAddresses, NetworkInterface ni) {
      for (Enumeration addresses = ni.getInetAddresses(); addresses.hasMoreElements();) {
         InetAddress address = (InetAddress)addresses.nextElement();
         if (address.isLoopbackAddress()) {
            continue;
         }
         loopBackAddresses.add(address);
      }
   }

   private boolean canEditPort() {
      //We can only edit the port if there is a config file.
      return DataDirConfig.configFileExists();
   }

   /**
    * Both save paths call this entry point, and all the work is done by saveWorkstationConfig.
    */
   public static void saveWorkstation(ProtocolRepository eventBus, WorkstationConfig config) {
      saveWorkstationConfig(eventBus, config);
   }

   public static JLabel getPortLabel(DicomPreferencePane pane) {
      return pane.portLabel;
   }

   public static ProtocolRepository getContext(DicomPreferencePane dicomPreferencePane) {
      return dicomPreferencePane.parentContext;
   }

   /**
    * Returns its argument, so a caller can store the new cancellable and use it in one expression.
    */
   public static Cancellable setPendingCancellable(DicomPreferencePane pane, Cancellable pendingFetcher) {
      pane.pendingCancellable = pendingFetcher;
      return pendingFetcher;
   }

   public static void setStatusText(DicomPreferencePane pane, String text) {
      pane.setStatus(text);
   }

   /**
    * May throw SocketException from the network interface enumeration. LocalAddressLookupTask
    * calls this from its call method.
    */
   public static InetAddress getLocalAddress() throws SocketException {
      return findLocalAddress();
   }
}
