/*
 * Offers an external document viewer as a toolbar dropdown and a menu, with order search and
 * patient search choices. Each action event passes through handle, which fixes the search mode and
 * re-dispatches the event to the superclass as a plain launch; customizeUri later reads that mode
 * to build the query. The preferences object passed in must be a CcmcDocViewerPreferences. It
 * supplies the AppMode value and the list of patient id suffixes, which decide applicability and
 * from which the Key parameter is derived.
 */
package MelvaVo;

import GuiUtilities.Util.MinimalMenuInterface;

import HttpUtilities.UriBuilder;

import com.syrobex.lib.logging.DebugUtilities;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class CcmcDocumentViewerLauncher extends ExternalWebViewerAction {
    private static final String APP_MODE_PARAM = "AppMode";
    private static final String S_MODE_PARAM = "SMode";
    private static final String KEY_PARAM = "Key";
    private static final String AUTO_PARAM = "Auto";
    private static final String INTEGRATED_PARAM = "Integrated";
    private static final String ENABLED_VALUE = "1";
    public static final String PATIENT_SEARCH_MODE = "0";
    public static final String ORDER_SEARCH_MODE = "2";
    private static final String ICON_FILE = "ccmc-document-viewer.png";
    public static final String MENU_TITLE = "CCMC Document Viewer";
    public static final String DEFAULT_PATH = "/OnBase_CCMC/default.aspx";

    private final JMenu menu;
    private final Action launchAction;
    private final JPopupMenu popupMenu;
    private final Action[] searchActions;
    private final String appMode;
    private final String[] suffixes;
    /**
     * Null until handle has run. customizeUri dereferences it, so a handle call must set a mode
     * first.
     */
    private String selectedMode;

    public CcmcDocumentViewerLauncher(ServerUrlPreference model, Viewer viewer) {
        super(model, viewer);
        this.selectedMode = null;
        // The popup refreshes its look and feel each time it is shown, so it follows changes made
        // after construction; the titled border shows the menu label.
        this.popupMenu = new JPopupMenu("CCMC Document Viewer") {
            {
                this.setBorder(BorderFactory.createTitledBorder(this.getLabel()));
            }

            @Override
            public void show(Component comp, int x, int y) {
                SwingUtilities.updateComponentTreeUI(this);
                super.show(comp, x, y);
            }
        };
        this.launchAction = ActionBuilder.createDropdownAction("Launch CCMC Document Viewer");
        this.searchActions = new Action[2];
        this.setActive(false);
        // Throws ClassCastException here if the preferences are of any other kind.
        CcmcDocViewerPreferences prefs = (CcmcDocViewerPreferences) model;
        this.appMode = prefs.getEncryptionKey();
        this.suffixes = prefs.getPostFixIds();
        this.menu = new JMenu(this.getName());
        // The first arguments "2" and "0" equal ORDER_SEARCH_MODE and PATIENT_SEARCH_MODE. handle
        // uses the event's action command as the mode, and customizeUri treats only "2" as an
        // order search.
        this.searchActions[0] = ActionBuilder.createAction("2", "Order Search", IconLoader.getIcon("null.png"), Integer.valueOf(0), this);
        this.popupMenu.add(this.searchActions[0]);
        this.searchActions[1] = ActionBuilder.createAction("0", "Patient Search", IconLoader.getIcon("null.png"), Integer.valueOf(0), this);
        this.popupMenu.add(this.searchActions[1]);
    }

    public ToolbarComponent createLaunchButton() {
        return new ToolbarComponent(this.launchAction, this.popupMenu, this.getViewer().getDisplaySettings());
    }

    @Override
    public String getIconName() {
        return "ccmc-document-viewer.png";
    }

    @Override
    public String getUriPath() {
        return "/OnBase_CCMC/default.aspx";
    }

    @Override
    public String getName() {
        return "CCMC Document Viewer";
    }

    @Override
    public boolean isApplicable(FilmBox displayInfo) {
        SessionSeries selectedSeries = displayInfo.getSeriesDataset();
        if (selectedSeries == null) {
            return false;
        }
        String patientId = selectedSeries.getPatient().getPatientId();
        return super.isConfigured() && this.endsWithKnownSuffix(patientId);
    }

    @Override
    public boolean addMenuItems(MinimalMenuInterface minimalMenu) {
        minimalMenu.add(this.menu);

        for (int i = 0; i < this.searchActions.length; ++i) {
            this.menu.add(this.searchActions[i]);
        }

        return true;
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        this.updateLaunchAction(active);
    }

    @Override
    public void handle(ActionEvent event) {
        String command = event.getActionCommand();

        try {
            this.selectedMode = command.equals("LAUNCH-EXTERNAL-VIEWER") ? ((CcmcDocViewerPreferences) this.getContext()).getDefaultSMode() : command;
            ActionEvent altEvent = new ActionEvent(event.getSource(), event.getID(), "LAUNCH-EXTERNAL-VIEWER");
            super.handle(altEvent);
        } catch (Exception e) {
            DebugUtilities.printException(e.getMessage(), e);
        }

    }

    @Override
    public final void customizeUri(ImageSeries context, UriBuilder uriBuilder) {
        String key = this.selectedMode.equals("2") ? this.getOrderKey(context) : this.getPatientKey(context);
        uriBuilder.addParameter(APP_MODE_PARAM, this.appMode);
        uriBuilder.addParameter(S_MODE_PARAM, this.selectedMode);
        uriBuilder.addParameter(KEY_PARAM, key);
        uriBuilder.addParameter("Auto", ENABLED_VALUE);
        uriBuilder.addParameter("Integrated", ENABLED_VALUE);
    }

    private String getPatientKey(ImageSeries context) {
        return this.stripSuffix(context.getDataset().getPatient().getPatientId());
    }

    private String getOrderKey(ImageSeries context) {
        return this.stripSuffix(context.getDataset().getPatient().getPatientId());
    }

    /**
     * An empty suffix list accepts every id. Example: suffixes {"-A","-B"} accept "123-B" and
     * reject "123-C".
     */
    private boolean endsWithKnownSuffix(String key) {
        if (this.suffixes.length == 0) {
            return true;
        } else {
            String[] knownSuffixes = this.suffixes;
            int count = knownSuffixes.length;

            for (int index = 0; index < count; ++index) {
                String suffix = knownSuffixes[index];
                if (key.endsWith(suffix)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Removes the first suffix, in array order, that the key ends with. Example: suffixes
     * {"B","-B"} turn "123-B" into "123-", not "123". A key with no matching suffix is returned
     * unchanged.
     */
    private String stripSuffix(String key) {
        String[] knownSuffixes = this.suffixes;
        int count = knownSuffixes.length;

        for (int index = 0; index < count; ++index) {
            String suffix = knownSuffixes[index];
            if (key.endsWith(suffix)) {
                return key.substring(0, key.length() - suffix.length());
            }
        }

        return key;
    }

    private void updateLaunchAction(boolean active) {
        // Guards against calls that arrive before the constructor has assigned launchAction. The
        // selected flag mirrors isConfigured, and ToolbarComponent sets its visibility from that
        // flag.
        if (this.launchAction != null) {
            this.launchAction.setEnabled(active);
            ActionBuilder.setSwingSelected(this.launchAction, this.isConfigured());
        }

    }
}
