/*
 * Supplies the panes for the user preferences dialog and saves and applies the edited settings.
 * getState builds a root group holding an application group, made of fixed panes plus panes
 * contributed by menu handlers, and a modality group with one pane per registered modality.
 * refresh turns off persistence on the display settings and marks a pending save; onClose and
 * onHide turn it back on. activate and onHide save to the remote store and then push the new
 * settings to every session of the current user, but only onHide retries and reports failures.
 */
package MelvaVo;

import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.gui.PreferencePane;
import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Set;

import javax.swing.Timer;

public class UserPreferencesModel implements ViewerCallbacks {

    /**
     * Extra attempts after a failed save, used only when warnings are shown; with 3, one save can
     * run at most four times.
     */
    private static final int MAX_SAVE_RETRIES = 3;
    /**
     * Wait before each retry, counted by a one-shot Swing timer.
     */
    private static final int RETRY_DELAY_MS = 100;
    private final ProtocolRepository context;
    private final DisplaySettings preferences;
    /**
     * True between refresh and the next onClose or onHide; while set, persistence on the display
     * settings is disabled.
     */
    private boolean pendingSave = false;

    public UserPreferencesModel(final ProtocolRepository context) {
        this.context = context;
        this.preferences = this.context.getDisplaySettings();
    }

    @Override
    public void refresh() {
        pendingSave = true;
        context.getDisplaySettings().setPersistEnabled(false);
    }

    @Override
    public void activate() {
        // Saves without warnings: out-of-sync failures are neither retried nor logged, while other
        // exceptions are still logged.
        savePreferences(false);
    }

    @Override
    public void onClose() {
        applyPendingSave();
    }

    @Override
    public PreferenceGroup getState() {
        final PreferenceGroup root = new PreferenceGroup("Root", "Root");
        root.addChildGroup(buildApplicationGroup());
        root.addChildGroup(buildModalityGroup());
        return root;
    }

    private PreferenceGroup buildApplicationGroup() {
        final String label = PreferencesMessages.getMessage("UserPreferencesDialogImpl.PreferenceGroup.Application.Label");
        final PreferenceGroup application = new PreferenceGroup("Application", label);
        application.addPane(new GeneralPreferencePane(preferences.getPreferenceNode(), false, AdvancedVisualizationPlugin.isAdvancedEnabled(context)));
        application.addPane(new AppearancePreferencePane(preferences.getPreferenceNode(), false));
        application.addPane(new PrinterPreferencePane(preferences.getPreferenceNode()));
        application.addPane(new LanguageSettingPane(preferences.getPreferenceNode()));
        // The local storage pane's synchronisation option depends on the LONG_TERM_DISK_CACHING
        // privilege.
        boolean enableImageSynchronization = context.getUser().getPrivileges().getPrivilegeList().contains(PrivilegeSet.LONG_TERM_DISK_CACHING);
        application.addPane(new LocalStoragePreferencePane(preferences.getPreferenceNode(), enableImageSynchronization));
        application.addPane(new DicomPreferencePane(context, preferences.getPreferenceNode()));
        application.addPane(new ImageNavigationPanel(preferences.getPreferenceNode()));

        // Every menu item of every handler is added as a pane, so each item must be a
        // PreferencePane or the cast inside the loop throws ClassCastException.
        for (final HelpView view : (Iterable<HelpView>) context.getViewingFrame().getMenuManager().getHandlers()) {
            for (final PreferencePane pane : (Iterable<PreferencePane>) view.getMenuItems()) {
                application.addPane(pane);
            }

        }
        return application;
    }

    private PreferenceGroup buildModalityGroup() {
        final String label = PreferencesMessages.getMessage("UserPreferencesDialogImpl.PreferenceGroup.Modality.Label");
        final PreferenceGroup modalities = new PreferenceGroup("Modality", label);
        // One ModificationTracker pane per modality in registry order, labelled by
        // LayoutProtocolsMenu.getModalityLabel and given that modality's settings.
        for (final NameFormatter modality : (List<NameFormatter>) ModalityRegistry.getInstance().getAll()) {
            String name = LayoutProtocolsMenu.getModalityLabel(modality);
            modalities.addPane(new ModificationTracker(
                    name,
                    preferences.getPreferenceNode(),
                    modality,
                    context.getViewingFrame().getMenuManager().getHandlers(),
                    context.getSessionUser(),
                    preferences.getModalitySettings(modality)));
        }
        return modalities;
    }

    @Override
    public void onHide() {
        // Persistence switched off by refresh is turned back on before this save runs, which shows
        // warnings and retries.
        applyPendingSave();
        savePreferences(true);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    private void applyPendingSave() {
        if (pendingSave) {
            pendingSave = false;
            context.getDisplaySettings().setPersistEnabled(true);
        }
    }

    private void savePreferences(final boolean showWarningDialog) {
        savePreferencesWithRetry(showWarningDialog, MAX_SAVE_RETRIES);
        // Runs right after save is called; retries come later from a timer, so the settings are
        // applied before any retry finishes.
        applyPreferences();
    }

    private void savePreferencesWithRetry(
            final boolean showWarningDialog,
            final int remainingRetries) {

        preferences.save(new CallAdapter() {
            @Override
            public void handleException(final Exception exception) {
                // Trace with warnings: an out-of-sync failure at 3 remaining schedules a retry
                // with 2, then 1, then 0; a failure at 0 falls through and is logged.
                boolean preferenceOutOfSync = exception instanceof PreferencesStoreException;
                if (showWarningDialog && preferenceOutOfSync && remainingRetries > 0) {
                    savePreferencesWithRetry(showWarningDialog, remainingRetries - 1, RETRY_DELAY_MS);
                } else if (showWarningDialog || !preferenceOutOfSync) {
                    Log.exception("Error saving UserPreferences on remote backing store.", exception);
                }
            }
        });
    }

    private void savePreferencesWithRetry(
            final boolean showWarningDialog,
            final int remainingRetries,
            int delayMillis) {

        // The timer fires once on the Swing event thread and calls the two-argument overload,
        // which starts a fresh save with the reduced count.
        Timer timer = new Timer(delayMillis, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                savePreferencesWithRetry(showWarningDialog, remainingRetries);
            }
        });

        timer.setRepeats(false);
        timer.start();
    }

    private void applyPreferences() {
        DebugManager.getDefault().printTrace("Changing user preferences:");
        // For each of the user's sessions, display settings are flushed, then every viewer
        // refreshes and gets a NotificationEvent carrying these preferences.
        final List<ProtocolRepository> repositories = (List<ProtocolRepository>) WorkflowService.getInstance().findSessions(null, context.getUsername());
        for (final ProtocolRepository repository : repositories) {
            repository.getDisplaySettings().flush();
            for (final ToolContext contextWindow : repository.getViewers()) {
                contextWindow.refreshContent();
                contextWindow.fireEvent(new NotificationEvent(this.preferences));
            }
        }
        // These measurement settings are held statically on Measurement, so they apply to every
        // session at once.
        Measurement.setLineWidth(AppearancePreferenceStore.getMeasurementToolLineThickness(preferences.getPreferenceNode()));
        Measurement.setHighlightColor(AppearancePreferenceStore.getMeasurementToolSelectedPointColor(preferences.getPreferenceNode()));
        Measurement.setSelectedColor(AppearancePreferenceStore.getMeasurementToolSelectedColour(preferences.getPreferenceNode()));
        Measurement.setNormalColor(AppearancePreferenceStore.getMeasurementToolUnselectedColour(preferences.getPreferenceNode()));
        LinearMeasurementTool.setUseMetric(AppearancePreferenceStore.isLinearMeasurementToolDashedLine(preferences.getPreferenceNode()));
        // Theme and font are changed together from the stored appearance preferences.
        ThemeUtils.changeTheme(AppearancePreferenceStore.getLookAndFeelTheme(preferences.getPreferenceNode()), AppearancePreferenceStore.getLookAndFeelFont(preferences.getPreferenceNode()));
        DebugManager.getDefault().printTrace("    New user preferences applied");
        DebugManager.getDefault().printTrace("    Printing out user preferences:\r\n" + preferences
                .getPreferencesAsString());
    }
}
