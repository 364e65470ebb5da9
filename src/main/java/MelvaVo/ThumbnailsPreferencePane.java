/*
 * Preference pane with one checkbox that links viewports to thumbnails and two radio buttons that
 * choose a horizontal or vertical studies list. buildContents creates the controls and loads their
 * state from AppearancePreferenceStore. applyChanges writes that state back, so buildContents must
 * run first.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

public class ThumbnailsPreferencePane extends ConfigPanel {
   private JCheckBox selectedViewportCheckBox;
   private JRadioButton horizontalStudiesRadio;
   private JRadioButton verticalStudiesRadio;

   public ThumbnailsPreferencePane(PreferenceNodeInterface pni) {
      super(Messages.getMessage("GeneralThumbnailsPreferencePane.Thumbnails.PreferencesPane.Title"), pni);
   }

   @Override
   public void buildContents() {
      this.initViewportOption();
      this.initStudiesListOptions();
   }

   @Override
   public void applyChanges() {
      AppearancePreferenceStore.setLinkViewportsToThumbnails(this.getNode(), this.selectedViewportCheckBox.isSelected());
      // Only the vertical flag is stored, so choosing horizontal saves false.
      AppearancePreferenceStore.setShowVerticalThumbnailNavigator(this.getNode(), this.verticalStudiesRadio.isSelected());
   }

   private void initViewportOption() {
      this.selectedViewportCheckBox = new JCheckBox("Show thumbnail for selected viewport.");
      this.selectedViewportCheckBox.setSelected(AppearancePreferenceStore.isLinkViewportsToThumbnails(this.getNode()));
      this.addComponent(this.selectedViewportCheckBox);
   }

   private void initStudiesListOptions() {
      this.addSection("Studies List");
      // The group keeps the two radio buttons mutually exclusive.
      ButtonGroup group = new ButtonGroup();
      this.horizontalStudiesRadio = new JRadioButton("Horizontal Studies List");
      this.verticalStudiesRadio = new JRadioButton("Vertical Studies List");
      group.add(this.horizontalStudiesRadio);
      group.add(this.verticalStudiesRadio);
      this.addComponent(this.horizontalStudiesRadio);
      this.addComponent(this.verticalStudiesRadio);
      // Exactly one radio button starts selected: a stored true selects vertical and false selects
      // horizontal.
      boolean verticalSelected = AppearancePreferenceStore.isShowVerticalThumbnailNavigator(this.getNode());
      this.verticalStudiesRadio.setSelected(verticalSelected);
      this.horizontalStudiesRadio.setSelected(!verticalSelected);
   }
}
