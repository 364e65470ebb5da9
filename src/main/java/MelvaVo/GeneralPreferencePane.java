/*
 * buildContents creates the controls from the stored appearance preferences, and applyChanges
 * writes them back. applyChanges reads the check boxes directly, so buildContents must run first.
 * The offline-in-front box is created only when the pane is not compact, and the slice-thickness
 * spinner only when advanced visualization is enabled. Each stays null otherwise, which is how
 * applyChanges knows to skip it.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Preference panel with the general options of the viewer: tooltips, the error list and the
 * retrieval of offline images; with advanced visualization, the thickest slice a reformat may
 * have. The compact form (templates) leaves out the offline retrieval dialog's placement, a
 * setting of the workstation.
 */
public class GeneralPreferencePane extends ConfigPanel
{
    private static final String TOOLTIP_LABEL = "Show tooltips";
    private static final String ERROR_LIST_LABEL = "Open the error list when an error occurs";
    private static final String PROMPT_OFFLINE_LABEL = "Ask before retrieving offline images";
    private static final String OFFLINE_IN_FRONT_LABEL = "Show the offline retrieval window in front";
    private static final String SLICE_THICKNESS_LABEL = "Maximum slice thickness for reformat (mm)";

    /**
     * Fixed at construction; when true, the offline-in-front option is not built.
     */
    private final boolean compact;
    private final boolean advancedEnabled;

    /**
     * Null until buildContents runs.
     */
    private JCheckBox tooltipCheckBox;
    private JCheckBox errorListCheckBox;
    private JCheckBox promptOfflineCheckBox;
    private JCheckBox offlineInFrontCheckBox;
    private JSpinner sliceThicknessSpinner;

    public GeneralPreferencePane(PreferenceNodeInterface node, boolean compact, boolean advancedEnabled)
    {
        super("General", node);
        this.compact = compact;
        this.advancedEnabled = advancedEnabled;
    }

    /** {@inheritDoc} */
    @Override
    public void buildContents()
    {
        tooltipCheckBox = addCheckBox(TOOLTIP_LABEL, AppearancePreferenceStore.isTooltipEnabled(getNode()));
        errorListCheckBox = addCheckBox(ERROR_LIST_LABEL, AppearancePreferenceStore.isErrorMessageListDialogPopup(getNode()));
        promptOfflineCheckBox = addCheckBox(PROMPT_OFFLINE_LABEL,
            AppearancePreferenceStore.isPromptBeforeRetrieveOfflineImages(getNode()));
        if (!compact)
        {
            offlineInFrontCheckBox = addCheckBox(OFFLINE_IN_FRONT_LABEL,
                AppearancePreferenceStore.isShowRetrievingOfflineDataDialogInFront(getNode()));
        }
        if (advancedEnabled)
        {
            // The stored value must lie between 0.1 and 1000, because SpinnerNumberModel rejects a
            // starting value outside its bounds; the arrows step by 0.5.
            sliceThicknessSpinner = new JSpinner(new SpinnerNumberModel(
                AppearancePreferenceStore.getMaximumSliceThicknessForReformat(getNode()), 0.1, 1000.0, 0.5));
            addLabeledRow(SLICE_THICKNESS_LABEL, sliceThicknessSpinner, null);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void applyChanges()
    {
        // Every shown option is written on each apply; the options not shown keep their values.
        AppearancePreferenceStore.setTooltipEnabled(getNode(), tooltipCheckBox.isSelected());
        AppearancePreferenceStore.setErrorMessageListDialogPopup(getNode(), errorListCheckBox.isSelected());
        AppearancePreferenceStore.setPromptBeforeRetrieveOfflineImages(getNode(), promptOfflineCheckBox.isSelected());
        // Null for a compact pane, so the stored value is left unchanged.
        if (offlineInFrontCheckBox != null)
        {
            AppearancePreferenceStore.setShowRetrievingOfflineDataDialogInFront(getNode(), offlineInFrontCheckBox.isSelected());
        }
        if (sliceThicknessSpinner != null)
        {
            // The spinner holds a Number, which is narrowed to float for storage.
            AppearancePreferenceStore.setMaximumSliceThicknessForReformat(getNode(),
                ((Number) sliceThicknessSpinner.getValue()).floatValue());
        }
    }

    private JCheckBox addCheckBox(String label, boolean selected)
    {
        // Components are added in call order, so the options appear in the order buildContents
        // creates them.
        JCheckBox checkBox = new JCheckBox(label);
        checkBox.setSelected(selected);
        addComponent(checkBox);
        return checkBox;
    }
}
