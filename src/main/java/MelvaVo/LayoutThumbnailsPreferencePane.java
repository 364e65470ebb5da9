/*
 * Preference pane with one check box that edits the duplicate-thumbnails setting of its preference
 * node. buildContents must run before applyChanges, because the check box field is only assigned
 * in createCheckBox.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

import javax.swing.JCheckBox;

public class LayoutThumbnailsPreferencePane extends ConfigPanel {

    private JCheckBox thumbnailStripCheckBox;

    public LayoutThumbnailsPreferencePane(PreferenceNodeInterface node) {
        super(PreferencesMessages.getMessage("LayoutThumbnailsPreferencePane.PreferencesPane.Title"), node);
    }

    @Override
    public void buildContents() {
        createCheckBox();
    }

    @Override
    public void applyChanges() {
        AppearancePreferenceStore.setDuplicateThumbnails(getNode(), thumbnailStripCheckBox.isSelected());

    }

    private void createCheckBox() {
        thumbnailStripCheckBox = new JCheckBox("Show different thumbnail strip on each monitor.");
        // Starts from the stored value, so applying without user changes writes the same setting
        // back.
        thumbnailStripCheckBox.setSelected(AppearancePreferenceStore.isDuplicateThumbnails(getNode()));
        addComponent(thumbnailStripCheckBox);

    }

}
