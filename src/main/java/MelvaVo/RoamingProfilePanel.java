/*
 * Shows roaming profiles in two titled category panels, for CategoryKeys.GENERAL and
 * CategoryKeys.LAYOUT, and fills them from the profile service. Each CategoryPanel is stored in
 * profileViews by category when it is created. refresh marks the panels loading, then runs a
 * background listProfiles call through the ProfileListPane. The result either gives each panel its
 * category's profiles or shows a failure. The progress panel's onOpen sets every category panel
 * busy, and onClose clears that state.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifierCollection;

import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class RoamingProfilePanel extends JPanel {

    /**
     * Maps each Category to its CategoryPanel; refresh and setPanelsBusy walk its values, and a
     * second panel for the same category would replace the first.
     */
    private Map profileViews = new HashMap();
    private final RoamingProfileProgressPanel eventSource;
    private final RoamingProfileService profileService;
    private final ProfileListPane loader;

    public RoamingProfilePanel(RoamingProfileService profileService, RoamingProfileProgressPanel eventSource) {
        this.profileService = profileService;
        this.eventSource = eventSource;

        this.loader = new ProfileListPane(this.profileService, this.eventSource);
        // The listener is registered before the category panels exist; setPanelsBusy walks
        // whatever panels are in profileViews at the time of the event.
        this.eventSource.onEvent(new TemplateVisibilityListener() {
            @Override
            public void onOpen() {
                RoamingProfilePanel.setPanelsBusy(RoamingProfilePanel.this, true);
            }

            @Override
            public void onClose() {
                RoamingProfilePanel.setPanelsBusy(RoamingProfilePanel.this, false);
            }
        });
        int inset = 10;

        setLayout(new GridBagLayout());

        // General profiles go in the first row, layout profiles in the second; both rows stretch.
        add(createCategoryPanel(CategoryKeys.GENERAL, this.profileService),
                new GridBagBuilder()
                        .setLocation(0, 0).setAnchor(11).setFill(1,
                                1.0D, 1.0D).setInsets(inset, inset, inset, inset).setSize(1, 1)
                        .getConstraints());

        add(createCategoryPanel(CategoryKeys.LAYOUT, this.profileService),
                new GridBagBuilder()
                        .setLocation(0, 1).setAnchor(15).setFill(1,
                                1.0D, 1.0D).setInsets(inset, inset, inset, inset).setSize(1, 1)
                        .getConstraints());
    }

    /**
     * Only cancels the loader's current task; it does not start a new listing.
     */
    public void reload() {
        this.loader.cancelCurrent();
    }

    private void setPanelsBusy(boolean state) {
        for (Object profileView1 : this.profileViews.values()) {
            CategoryPanel profileView = (CategoryPanel) profileView1;

            profileView.setBusy(state);
        }
    }

    private JPanel createCategoryPanel(Category category, RoamingProfileService service) {
        CategoryPanel panel = new CategoryPanel(service, category, this.loader);
        this.profileViews.put(category, panel);

        applyTitle(category, panel);

        return panel;
    }

    private void applyTitle(Category category, JPanel panel) {
        // The border title reads the category name followed by " Profiles", in the panel's font at
        // 14 points.
        TitledBorder title = new TitledBorder(category.getName() + " Profiles");
        title.setTitleFont(panel.getFont().deriveFont(14.0F));

        panel.setBorder(title);
    }

    public void refresh() {
        BackgroundTask task = new BackgroundTask() {
            @Override
            public Object call() throws Exception {
                try {
                    Log.trace("Retrieving profile list");
                    // Progress goes to the task's result: start, a status message and then the
                    // value 10. onComplete runs in the finally block even when listProfiles
                    // throws.
                    getResult().onStart();
                    getResult().onString("Retrieving profile list");
                    getResult().onInt(10);

                    return RoamingProfilePanel.getProfileService(RoamingProfilePanel.this).listProfiles();
                } finally {
                    getResult().onComplete();
                }
            }
        };
        CancellableCallListener listener = new CancellableCallListener() {
            @Override
            public void handleException(Exception ex) {
                // On failure, a dialog shows the formatted error, and every category panel
                // switches to its load-failed state.
                MultiMonitorOptionDialog.showMessageDialog(SwingUtilities.windowForComponent(RoamingProfilePanel.this), "Error retrieving profile list: " + ExceptionFormatter.getProfileErrorMessage(ex), "Roaming Profile Error", 0);

                for (CategoryPanel panel : (Collection<CategoryPanel>) RoamingProfilePanel.getCategoryPanels(RoamingProfilePanel.this).values()) {
                    panel.showLoadFailed();
                }
            }

            @Override
            public void handleSuccess(Object profiles) {
                ProfileIdentifierCollection profileCollection = (ProfileIdentifierCollection) profiles;

                for (CategoryPanel panel : (Collection<CategoryPanel>) RoamingProfilePanel.getCategoryPanels(RoamingProfilePanel.this).values()) {
                    // The one profile list is filtered separately for each panel by that panel's
                    // category.
                    panel.setProfiles(profileCollection.filterByCategory(panel.getCategory()));
                }
            }

            @Override
            public void handleFinally() {
                this.getState().onComplete();
            }
        };
        // Panels show their loading state before the task is handed to the loader.
        for (Object profileView : this.profileViews.values()) {
            CategoryPanel panel = (CategoryPanel) profileView;
            panel.showLoading();
        }

        this.loader.runTask(task, listener);
    }

    /**
     * Static accessors through which the anonymous listener and task reach this panel's private
     * members.
     */
    public static void setPanelsBusy(RoamingProfilePanel panel, boolean state) {
        panel.setPanelsBusy(state);
    }

    public static RoamingProfileService getProfileService(RoamingProfilePanel panel) {
        return panel.profileService;
    }

    public static Map getCategoryPanels(RoamingProfilePanel panel) {
        return panel.profileViews;
    }
}
