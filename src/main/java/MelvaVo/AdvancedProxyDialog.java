/*
 * Modal dialog that edits the proxy mode stored in a ServerLocation: automatic, manual host and
 * port, or direct. Building the layout first runs proxy discovery behind a progress dialog. It
 * then lists every discovered proxy that has an address, builds the manual fields and copies the
 * current settings into the controls. The two checkboxes' listeners untick one another, and ok()
 * writes the chosen mode back into the same ServerLocation that getProxySettings returns before
 * disposing the dialog.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.guiutilities.progress.ProgressDialog;
import com.syrobex.lib.guiutilities.progress.ProgressDialogInterface;
import com.syrobex.lib.net.proxy.WebProxyManagementUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;

public class AdvancedProxyDialog extends EnhancedDialog {
   private static final String OK_LABEL = "Ok";
   private static final String CANCEL_LABEL = "Cancel";
   private static final String PORT_LABEL = "Port: ";
   private static final String ADDRESS_LABEL = "Address: ";
   private static final String DISCOVERED_PROXIES_LABEL = "Discovered proxies: ";
   private static final String NO_PROXIES_MESSAGE = "Unable to automatically find any proxies";
   private static final String AUTO_PROXY_OPTION = "Use automatic proxy configuration";
   private static final String MANUAL_PROXY_OPTION = "Use manual proxy configuration";
   private static final String SEARCHING_MESSAGE = "Searching for proxies";
   private static final String PLEASE_WAIT_MESSAGE = "Please wait...";
   private static final String MANUAL_PROXY_TITLE = "Manual Proxy Configuration";
   private static final String AUTO_PROXY_TITLE = "Automatic Proxy Configuration";
   private static final String DIALOG_TITLE = "Advanced Configuration";

   private JButton cancelButton;
   private JButton okButton;
   private JLabel noProxiesLabel;
   private JLabel discoveredProxiesLabel;
   private JLabel addressLabel;
   private JLabel portLabel;
   private JTextField addressField;
   private JTextField portField;
   private JCheckBox autoProxyCheckBox;
   private JCheckBox manualProxyCheckBox;
   /**
    * Same object passed to the constructor; ok() changes it through its setters, while cancel()
    * leaves it untouched.
    */
   private ServerLocation proxySettings;

   /**
    * The whole layout is built here, so discovery runs as part of construction, before the caller
    * can show the dialog.
    */
   public AdvancedProxyDialog(Frame owner, ServerLocation proxySettings) {
      super(owner, DIALOG_TITLE, true);
      this.proxySettings = proxySettings;

      buildLayout();
   }

   private void buildLayout() {
      ActionListener cancelButtonListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            cancel();
         }
      };

      ActionListener okButtonListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            ok();
         }
      };

      JPanel contentPane = new JPanel(new BorderLayout());
      setMinimumSize(new Dimension(465, 275));
      setContentPane(contentPane);
      JPanel buttonPanel = new JPanel(new GridBagLayout());
      JPanel dialogPanel = new JPanel(new GridBagLayout());
      JPanel automaticProxyPanel = new JPanel(new GridBagLayout());
      JPanel manualProxyPanel = new JPanel(new GridBagLayout());
      automaticProxyPanel.setBorder(BorderFactory.createCompoundBorder(
         BorderFactory.createTitledBorder(AUTO_PROXY_TITLE),
         BorderFactory.createEmptyBorder(4, 4, 4, 4)));
      manualProxyPanel.setBorder(BorderFactory.createCompoundBorder(
         BorderFactory.createTitledBorder(MANUAL_PROXY_TITLE),
         BorderFactory.createEmptyBorder(4, 4, 4, 4)));
      cancelButton = new JButton(CANCEL_LABEL);
      cancelButton.addActionListener(cancelButtonListener);
      okButton = new JButton(OK_LABEL);
      okButton.addActionListener(okButtonListener);
      buildButtonPanel(buttonPanel);
      contentPane.add(buttonPanel, BorderLayout.SOUTH);

      GridBagBuilder b = new GridBagBuilder();
      dialogPanel.add(automaticProxyPanel, b.setLocation(0, 0).setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0)
                                             .setInsets(6, 6, 3, 6).getConstraints());
      dialogPanel.add(manualProxyPanel, b.setLocation(0, GridBagConstraints.RELATIVE).setAnchor(GridBagConstraints.NORTHWEST)
                                             .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setInsets(3, 6, 6, 6).getConstraints());
      dialogPanel.add(Box.createVerticalGlue(), new GridBagBuilder().setFill(GridBagConstraints.VERTICAL, 0.0, 1.0).setLocation(0, GridBagConstraints.RELATIVE)
                                                   .getConstraints());

      contentPane.add(dialogPanel, BorderLayout.CENTER);

      // Discovery has to finish before the auto panel is built, because the panel's content
      // depends on whether any proxy with an address came back.
      buildAutoPanel(automaticProxyPanel, discoverProxies());

      buildManualPanel(manualProxyPanel);

      // Must run after both panels exist, since it touches the checkboxes and manual fields they
      // create.
      initFromSettings();
      GuiUtilities.centerWindowOnParent(getParent(), this);
   }

   private ProgressDialogInterface createProgressDialog() {
      return new ProgressDialog(this.getOwner(), PLEASE_WAIT_MESSAGE, SEARCHING_MESSAGE, DesktopUtilitiesGuiCache.loadImage("search.png"), null, 250L, true);
   }

   /**
    * Runs runAutoDiscovery as the progress dialog's callable and returns its list; a null result
    * becomes an empty list, so buildAutoPanel can call isEmpty without a null check.
    */
   private List discoverProxies() {
      ProgressDialogInterface progressDialog = createProgressDialog();
      progressDialog.setIndeterminateProgress(true);
      progressDialog.setCallable(new Callable() {
         public List call() throws Exception {
            return AdvancedProxyDialog.runAutoDiscovery(AdvancedProxyDialog.this);
         }
      });
      progressDialog.show();

      if (progressDialog.getResult() != null) {
         return (List)progressDialog.getResult();
      } else {
         return new ArrayList();
      }
   }

   /**
    * Temporarily swaps the process-wide default ProxySelector for the automatic one, asks it for
    * the proxies for the server URL, then puts the previous selector back. With no URL the list
    * stays empty. The elements are java.net.Proxy objects, which buildAutoPanel casts back.
    */
   private List findAutomaticProxies() throws Exception {
      ProxySelector existingDefaultSelector = ProxySelector.getDefault();
      WebProxyManagementUtilities.setupDefaultAutomaticProxySelector();
      List proxies = new ArrayList();

      if (proxySettings.getUrl() != null) {
         proxies.addAll(WebProxyManagementUtilities.getListOfProxiesFromDefaultSelector(proxySettings.getUrl()));
      }

      // Restores the earlier default, so other code in the process keeps its own proxy selection
      // after the lookup.
      ProxySelector.setDefault(existingDefaultSelector);
      return proxies;
   }

   /**
    * Automatic wins if both flags are set. When neither is set, both boxes stay unticked and ok()
    * would store DIRECT. The manual case ticks the manual box and enables the fields before
    * filling in the host and port.
    */
   private void initFromSettings() {
      if (proxySettings.isAutomaticProxy()) {
         setAutoSelected(true);
      } else if (proxySettings.isManualProxy()) {
         setManualFieldsEnabled(true);
         addressField.setText(proxySettings.getProxyHost());
         portField.setText(Integer.toString(proxySettings.getProxyPort()));
      }
   }

   private void buildManualPanel(JPanel panel) {
      // All four manual controls start disabled; only ticking the manual box, or a manual setting
      // in initFromSettings, enables them.
      manualProxyCheckBox = new JCheckBox(MANUAL_PROXY_OPTION);
      manualProxyCheckBox.addActionListener(manualProxyToggleListener());
      addressLabel = new JLabel(ADDRESS_LABEL);
      addressLabel.setEnabled(false);
      portLabel = new JLabel(PORT_LABEL);
      portLabel.setEnabled(false);
      addressField = new JTextField();
      addressField.setEnabled(false);
      portField = new JTextField();
      portField.setEnabled(false);
      GridBagBuilder b = new GridBagBuilder();
      panel.add(manualProxyCheckBox, b.setLocation(0, 0).setInsets(5, 5, 5, 0).getConstraints());
      // Anchor 17 is GridBagConstraints.WEST and fill 2 is HORIZONTAL. An x of -1 is
      // GridBagConstraints.RELATIVE, which places each field just after its label in the same row.
      panel.add(addressLabel, b.setLocation(0, 1).setInsets(5, 5, 5, 0).setAnchor(17).getConstraints());
      panel.add(addressField, b.setFill(2, 1.0, 0.0).setLocation(-1, 1).setInsets(5, 0, 5, 5).getConstraints());
      panel.add(portLabel, b.setLocation(0, 2).setInsets(5, 5, 5, 0).setAnchor(17).getConstraints());
      panel.add(portField, b.setFill(2, 1.0, 0.0).setLocation(-1, 2).setInsets(5, 0, 5, 5).getConstraints());
   }

   private void buildButtonPanel(JPanel buttonPanel) {
      GridBagBuilder b = new GridBagBuilder();
      // Cancel and OK share row 1, with OK placed after Cancel; 13 is EAST and 17 is WEST.
      buttonPanel.add(cancelButton, b.setLocation(0, 1).setAnchor(13).setInsets(3, 3, 3, 3).getConstraints());
      buttonPanel.add(okButton, b.setLocation(-1, 1).setAnchor(17).setInsets(3, 3, 3, 3).getConstraints());
   }

   private void buildAutoPanel(JPanel panel, List discoveredProxies) {
      GridBagBuilder g = new GridBagBuilder();
      autoProxyCheckBox = new JCheckBox(AUTO_PROXY_OPTION);
      autoProxyCheckBox.addActionListener(autoProxyToggleListener());
      if (discoveredProxies.isEmpty() || !containsProxyAddress(discoveredProxies)) {
         noProxiesLabel = new JLabel(NO_PROXIES_MESSAGE);
         // Alignment 0 is SwingConstants.CENTER, and fill 1 (BOTH) with weights 1.0 lets the
         // message take the whole panel.
         noProxiesLabel.setHorizontalAlignment(0);
         panel.add(noProxiesLabel, g.setAnchor(13).setLocation(0, 0).setFill(1, 1.0, 1.0).setInsets(10, 10, 10, 10).getConstraints());
      } else {
         discoveredProxiesLabel = new JLabel(DISCOVERED_PROXIES_LABEL);
         panel.add(autoProxyCheckBox, g.setLocation(0, 0).setInsets(5, 5, 10, 0).getConstraints());
         panel.add(discoveredProxiesLabel, g.setLocation(0, 1).setAnchor(17).setInsets(0, 5, 0, 0).getConstraints());
         int row = 0;

         for(Iterator iterator = discoveredProxies.iterator(); iterator.hasNext();) {
            Proxy proxy = (Proxy)iterator.next();
            SocketAddress socketAddress = proxy.address();
            // Entries without a socket address, such as a direct connection, are skipped and do
            // not advance the row.
            if (socketAddress != null) {
               InetSocketAddress resolvedAddress = resolveAddress((InetSocketAddress)socketAddress);
               // Every label uses the https prefix, whatever the proxy's type.
               String address = "https://" + resolvedAddress.getHostName() + ":" + resolvedAddress.getPort();
               panel.add(new JLabel(address), g.setFill(2, 1.0, 0.0).setLocation(1, 1 + row).setInsets(0, 0, 1, 5).getConstraints());
               ++row;
            }
         }
      }

   }

   /**
    * Returns true at the first proxy whose address is non-null, and false once the iterator runs
    * out, which includes an empty list.
    */
   private boolean containsProxyAddress(List proxylist) {
      Iterator iterator = proxylist.iterator();

      Proxy proxy;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         proxy = (Proxy)iterator.next();
      } while(proxy.address() == null);

      return true;
   }

   /**
    * InetSocketAddress's hostname constructor tries to resolve the name, and getHostName may
    * itself do a reverse lookup, so this can block on DNS.
    */
   private InetSocketAddress resolveAddress(InetSocketAddress proxy) {
      return new InetSocketAddress(proxy.getHostName(), proxy.getPort());
   }

   /**
    * Ticking the auto box calls setManualFieldsEnabled(false), which also unticks the manual box
    * and greys out its fields; unticking auto changes nothing else.
    */
   private ActionListener autoProxyToggleListener() {
      return new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if (AdvancedProxyDialog.getAutoProxyCheckBox(AdvancedProxyDialog.this) != null && AdvancedProxyDialog.getAutoProxyCheckBox(AdvancedProxyDialog.this).isSelected()) {
               AdvancedProxyDialog.applyManualFieldsEnabled(AdvancedProxyDialog.this, false);
            }

         }
      };
   }

   /**
    * Ticking manual unticks auto and enables the host and port controls; unticking it disables
    * them again.
    */
   private ActionListener manualProxyToggleListener() {
      return new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            if (AdvancedProxyDialog.getManualProxyCheckBox(AdvancedProxyDialog.this).isSelected()) {
               if (AdvancedProxyDialog.getAutoProxyCheckBox(AdvancedProxyDialog.this) != null) {
                  AdvancedProxyDialog.applyAutoSelected(AdvancedProxyDialog.this, false);
               }

               AdvancedProxyDialog.applyManualFieldsEnabled(AdvancedProxyDialog.this, true);
            } else {
               AdvancedProxyDialog.applyManualFieldsEnabled(AdvancedProxyDialog.this, false);
            }

         }
      };
   }

   /**
    * This also sets the manual checkbox's selection, so passing false both unticks it and disables
    * the fields.
    */
   private void setManualFieldsEnabled(boolean enabled) {
      manualProxyCheckBox.setSelected(enabled);
      addressLabel.setEnabled(enabled);
      portLabel.setEnabled(enabled);
      addressField.setEnabled(enabled);
      portField.setEnabled(enabled);
   }

   private void setAutoSelected(boolean enabled) {
      autoProxyCheckBox.setSelected(enabled);
   }

   /**
    * Auto takes precedence over manual, and with neither ticked the type becomes DIRECT. In manual
    * mode the host and port are stored only when both are non-blank; otherwise the stored host and
    * port stay as they were while the type still becomes MANUAL.
    */
   public void ok() {
      if (autoProxyCheckBox.isSelected()) {
         proxySettings.setProxyType(WebProxyManagementUtilities.ProxyConnectionType.AUTOMATIC);
      } else if (manualProxyCheckBox.isSelected()) {
         if (StringUtils.isNotBlank(addressField.getText()) && StringUtils.isNotBlank(portField.getText())) {
            // A non-numeric port makes Integer.parseInt throw NumberFormatException before the
            // type is set or the dialog is disposed.
            proxySettings.setProxy(addressField.getText(), Integer.parseInt(portField.getText()));
         }

         proxySettings.setProxyType(WebProxyManagementUtilities.ProxyConnectionType.MANUAL);
      } else {
         proxySettings.setProxyType(WebProxyManagementUtilities.ProxyConnectionType.DIRECT);
      }

      dispose();
   }

   public void cancel() {
      dispose();
   }

   public ServerLocation getProxySettings() {
      return proxySettings;
   }

   /**
    * These static helpers let the anonymous listeners and the callable reach this dialog's private
    * members through the instance passed in.
    */
   public static List runAutoDiscovery(AdvancedProxyDialog dialog) throws Exception {
      return dialog.findAutomaticProxies();
   }

   public static JCheckBox getAutoProxyCheckBox(AdvancedProxyDialog dialog) {
      return dialog.autoProxyCheckBox;
   }

   public static void applyManualFieldsEnabled(AdvancedProxyDialog dialog, boolean enabled) {
      dialog.setManualFieldsEnabled(enabled);
   }

   public static JCheckBox getManualProxyCheckBox(AdvancedProxyDialog dialog) {
      return dialog.manualProxyCheckBox;
   }

   public static void applyAutoSelected(AdvancedProxyDialog dialog, boolean enabled) {
      dialog.setAutoSelected(enabled);
   }
}
