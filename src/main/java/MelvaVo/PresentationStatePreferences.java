/*
 * Builds a preferences pane with two checkboxes bound to PresentationStateSettings: restore zoom
 * and pan, and auto-save. createPreferencePane lays them out in a GridBag panel and decides
 * visibility and enablement. buildPreferencePane then loads their state from the settings and
 * returns an anonymous PreferencePane whose save writes both back.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.gui.InvalidPreferencesMetadata;
import com.syrobex.lib.preferences.gui.PreferencePane;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * This class can create a PreferencePane for PresentationState preferences.
 */
public class PresentationStatePreferences {

  private static final String TITLE = "Presentation States";
  private static final String AUTO_SAVE_LABEL = "Automatically save a presentation state when closing a study";
  private static final String RESTORE_ZOOM_LABEL = "Restore zoom and pan when applying a presentation state";

  /**
   * @return a PreferencePane for managing the PresentationState Preferences
   * @throws NullPointerException if presentationStateSettings is null
   */
  public static PreferencePane createPreferencePane(PresentationStateSettings presentationStateSettings) {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagBuilder builder = new GridBagBuilder().setInsets(5, 5, 5, 5).setAnchor(GridBagConstraints.NORTHWEST);
    JCheckBox autoSaveCheckBox = new JCheckBox(AUTO_SAVE_LABEL);
    JCheckBox restoreZoomAndPanCheckBox = new JCheckBox(RESTORE_ZOOM_LABEL);
    int gridy = 0;
    // Rows are numbered by gridy++, so the restore box is always row 0 and each later addition
    // takes the next free row.
    panel.add(restoreZoomAndPanCheckBox, builder.setLocation(0, gridy++).getConstraints());
    // The auto-save box is created either way but shown only when saving is possible; if it is
    // hidden, save still writes its loaded value back.
    if (presentationStateSettings.canSavePresentationState()) {
      panel.add(autoSaveCheckBox, builder.setLocation(0, gridy++).getConstraints());
    }
    // Disabled rather than removed when the file does not allow auto-save, so the user sees it but
    // cannot change it.
    if (!presentationStateSettings.isAutoSaveAllowedByFile()) {
      autoSaveCheckBox.setEnabled(false);
      DebugManager.getDefault().printTrace(
          "User is not allowed to automatically save presentation states, disabling the auto save preference.");
    }

    // An empty filler in the last row takes all extra space with weights 1,1, keeping the
    // checkboxes packed at the top left.
    panel.add(new JPanel(), builder.setFill(GridBagConstraints.BOTH, 1, 1).setLocation(0, gridy++).getConstraints());
    return buildPreferencePane(panel, autoSaveCheckBox, restoreZoomAndPanCheckBox, presentationStateSettings);
  }

  private static PreferencePane buildPreferencePane(final JPanel panel, final JCheckBox autoSaveCheckBox,
      final JCheckBox restoreZoomAndPanCheckBox, final PresentationStateSettings settings) {
    // Runs before any checkbox is touched, since Swing components belong on the event dispatch
    // thread.
    EventQueueUtilities.ensureEventDispatcherThread();
    restoreZoomAndPanCheckBox.setSelected(settings.isRestoreZoomAndPan());
    autoSaveCheckBox.setSelected(settings.isAutoSaveEnabled());
    PreferencePane pane = new PreferencePane() {
      @Override
      public Component getComponent() {
        return panel;
      }

      @Override
      public String getName() {
        return TITLE;
      }

      @Override
      public void init() {

      }

      @Override
      public void save() {
        settings.setRestoreZoomAndPan(restoreZoomAndPanCheckBox.isSelected());
        settings.setAutoSave(autoSaveCheckBox.isSelected());
      }

      @Override
      public InvalidPreferencesMetadata validatePreferences() {
        return null;
      }
    };

    return pane;
  }

}
