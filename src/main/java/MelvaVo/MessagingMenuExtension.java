/*
 * Adds instant-messaging features to the search frame through the extension hooks inherited from
 * HelpView. For the default and alternate context menus it adds a separator and a share-link
 * submenu. That submenu's recipients are built from every row in the search pane's study results.
 * For the search-frame dialog it adds a Messaging tab that holds the chat controller's panel. A
 * tab-change listener hands the tabbed pane to the controller each time that tab is selected.
 * Toolbar and session-change hooks do nothing.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import StringUtilities.StringCheck;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.dicomtools.DicomTagFormatterUtilities;
import com.syrobex.lib.guiutilities.tab.SimpleTabHeader;
import com.syrobex.lib.guiutilities.tab.SimpleTabHeaderModel;
import com.syrobex.lib.logging.DebugManager;

import java.awt.event.ActionEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class MessagingMenuExtension extends HelpView {
    private static final String MESSAGING_TAB_NAME = "Messaging";

    private final ChatPanelController panelFactory;

    public MessagingMenuExtension(ProtocolRepository service, ChatPanelController panelFactory) {
        super(service);

        this.panelFactory = panelFactory;
    }


    @Override
    public boolean addMenuItems(MenuType menuType, MinimalMenuInterface menu) {
        // Any other menu type gets no items, and returning false reports that nothing was added.
        if (menuType != ContextMenuType.DEFAULT_TYPE && menuType != ContextMenuType.ALTERNATE_TYPE) {
            return false;
        }

        menu.addSeparator();
        // The anonymous subclass supplies recipients lazily: the study rows are read when the
        // share action fires, not when the menu is built.
        JMenu shareMenu = new ShareLinkMenu(panelFactory) {
            @Override
            public List recipients(ActionEvent e) {
                // Routed through the static helpers because the anonymous class needs the outer
                // instance's context.
                return MessagingMenuExtension.findStudyRows(e, MessagingMenuExtension.getOwnerContext(MessagingMenuExtension.this));
            }
        };
        menu.add(shareMenu);
        addPopupCloseListener(shareMenu);

        return true;
    }

    private void addPopupCloseListener(JMenu shareMenu) {
        // Looks up the JPopupMenu that contains the share menu. This only makes sense after
        // menu.add has placed it.
        JPopupMenu ancestor = (JPopupMenu) GuiUtilities.getAncestorOfClass(shareMenu, JPopupMenu.class);

        ancestor.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

            }

            public void popupMenuCanceled(PopupMenuEvent e) {

            }
        });
    }

    @Override
    public boolean addToolbarItems(ToolBarItem type, JToolBar toolbar) {
        return false;
    }

    @Override
    public void onSessionChange(KeyBindingRegistry manager) {
    }

    @Override
    public void addTabs(DialogType dialog, JTabbedPane panel) {
        // Only the search frame dialog gets the Messaging tab; every other dialog type is left
        // unchanged.
        if (DialogType.SEARCH_FRAME == dialog) {
            addMessagingTab(panel);
        }
    }

    /**
     * Returns 1 when the tab was added and 0 when creation failed. Any exception is logged and
     * swallowed, so a chat panel failure does not stop the rest of the dialog from being built.
     */
    private int addMessagingTab(JTabbedPane panel) {
        try {
            final ChatPanelController controller = panelFactory;
            final JPanel chatPanel = controller.getPanel();
            chatPanel.setName(MESSAGING_TAB_NAME);
            panel.addTab(MESSAGING_TAB_NAME, chatPanel);
            SimpleTabHeaderModel tabHeaderModel = new SimpleTabHeaderModel(MESSAGING_TAB_NAME);
            SimpleTabHeader simpleTabHeader = new SimpleTabHeader(tabHeaderModel, IconLoader.getIcon("instant_messaging_20.png"));
            // indexOfComponent finds the tab just added, and its plain title is then replaced by a
            // header component that shows the messaging icon.
            panel.setTabComponentAt(panel.indexOfComponent(chatPanel), simpleTabHeader.getComponent());
            // The listener is registered on the whole tabbed pane, so it fires on every tab change
            // and filters for the chat panel itself.
            panel.addChangeListener(createTabChangeListener(chatPanel, controller));
            return 1;
        } catch (Exception ex) {
            DebugManager.getDefault().printException("Cannot create Instant Messaging component", ex);
            return 0;
        }
    }

    private ChangeListener createTabChangeListener(final JPanel chatPanel, final ChatPanelController controller) {
        return new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Ignores events from sources other than a JTabbedPane, which keeps the cast below
                // valid.
                if (!(e.getSource() instanceof JTabbedPane)) {
                    return;
                }
                final JTabbedPane tabbed = (JTabbedPane) e.getSource();
                if (tabbed.getSelectedComponent() != chatPanel) {
                    return;
                }
                // Runs again each time the chat tab is selected, not just the first time.
                controller.attachTabbedPane(tabbed);
            }
        };
    }

    /**
     * Builds one ViewOrder per model in the study results, holding accession number, patient ID,
     * formatted patient name and the context's server name, which is the same for every row. If no
     * search pane is found for the event, an empty list is returned instead of null. A blank
     * patient name is passed through unformatted.
     */
    private static List collectStudyRows(EventObject event, ProtocolRepository ownerContext) {
        final List orders = Lists.newArrayList();
        final DetailPanelData panel = SearchUtilities.findSearchPane(event);
        if (panel == null) {
            return orders;
        }

        for (DataModel dataModel : (List<DataModel>)panel.getStudyResults().getAllModels()) {
            final String accession = (String)dataModel.getProperty(DicomAttribute.AccessionNumber);
            final String mrn = (String)dataModel.getProperty(DicomAttribute.PatientID);
            String patientName = (String)dataModel.getProperty(DicomAttribute.PatientName);
            final String facility = ownerContext.getServerName();
            if (!StringCheck.isStringBlank(patientName)) {
                patientName = DicomTagFormatterUtilities.formatPatientName(patientName);
            }
            orders.add(new ViewOrder(accession, mrn, patientName, facility));
        }

        return orders;
    }

    /**
     * Static bridge that gives the anonymous share menu access to the inherited context.
     */
    public static ProtocolRepository getOwnerContext(MessagingMenuExtension messagingMenuExtension) {
        return messagingMenuExtension.getContext();
    }

    /**
     * Public entry point to the row collection, used by the share menu's recipients callback.
     */
    public static List findStudyRows(EventObject event, ProtocolRepository ownerContext) {
        return collectStudyRows(event, ownerContext);
    }
}
