/*
 * Shows two navigation options as checkboxes and keeps them in step with the preference node.
 * buildContents creates each box already ticked from its stored value, and applyChanges writes
 * both current states back through AppearancePreferenceStore. applyChanges reads the checkbox
 * fields, so buildContents must have run first.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

import javax.swing.JCheckBox;

/**
 * Preference panel with the image navigation options.
 */
public class ImageNavigationPanel extends ConfigPanel
{    
    private static final String LINK_ORDER_LABEL =
        "Use Order Linking for Image Navigation";    
    private static final String CHRONOLOGICAL_LABEL =
        "Chronologically order series containing multi-frame images";

    /**
     * Both boxes are null until buildContents runs.
     */
    private JCheckBox linkOrderCheckBox;
    private JCheckBox chronologicalCheckBox;

    public ImageNavigationPanel(PreferenceNodeInterface pni)
    {
        super("Image Navigation", pni);
    }

    /** {@inheritDoc} */
    @Override
    public void buildContents()
    {       
        initLinkOrderOption();
        initChronologicalOption();
    }

    /** {@inheritDoc} */
    @Override
    public void applyChanges()
    {        
        // Both values are written on every apply, whether or not the user changed them.
        AppearancePreferenceStore.setUseOrderLinkingForImageNavigation(
            getNode(), linkOrderCheckBox.isSelected());
        AppearancePreferenceStore.setUseOrderDatasetsChronologically(
        		getNode(), chronologicalCheckBox.isSelected());
    }

    /**
     * Create and layout the link order checkbox
     */
    private void initLinkOrderOption()
    {
        linkOrderCheckBox = new JCheckBox(LINK_ORDER_LABEL);
        // The box starts from the stored preference, so an untouched box writes back the same
        // value.
        boolean isEditable = AppearancePreferenceStore.isUseOrderLinkingForImageNavigation(getNode());
        linkOrderCheckBox.setSelected(isEditable);
        addComponent(linkOrderCheckBox);
    }
    
    /**
     * Create and layout the chronologically ordered checkbox
     */
    private void initChronologicalOption()
    {
        chronologicalCheckBox = new JCheckBox(CHRONOLOGICAL_LABEL);
        boolean isEditable = AppearancePreferenceStore.isUseOrderDatasetsChronologically(getNode());
        chronologicalCheckBox.setSelected(isEditable);
        addComponent(chronologicalCheckBox);
    }
}
