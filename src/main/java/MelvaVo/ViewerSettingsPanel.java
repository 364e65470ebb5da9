/*
 * Holds the Swing controls for viewer display options and exposes them through getters so a
 * container can lay them out. loadSettings copies a SeriesViewDescription into the controls, and
 * saveSettings writes their current state back, translating between option values and the strings
 * shown in the combos.
 */
package MelvaVo;

import XmlSchema.ViewerLayoutProtocol.ColourMapMode;
import XmlSchema.ViewerLayoutProtocol.DragInterpolation;
import XmlSchema.ViewerLayoutProtocol.InitialCursorLocation;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class ViewerSettingsPanel
{
   /**
    * Order matters: element 0 stands for fast drag and element 1 for slow, and saveSettings maps
    * every selection other than element 0 to SLOW.
    */
   private static final String interpolationQualityLabels[] = { "Reduced image quality (faster)",
      "Better image quality (slower)" };
   /**
    * The selection is stored as these UI strings, so getUiString and getInstanceByLabel must agree
    * with them for load and save to round-trip.
    */
   private static final String cursorLocationLabels[] = InitialCursorLocation.getAllUiStrings();

   private JLabel interpolationLabel;
   private JComboBox interpolationCombo;
   private JLabel cursorLocationLabel;
   private JComboBox cursorLocationCombo;
   private JCheckBox textOverlayCheck;
   private JCheckBox orientationCheck;
   private JLabel colourMapLabel = new JLabel(" Grayscale/Color map mode ");
   /**
    * Unlike the other combos, this one holds ColourMapMode objects themselves, so loading selects
    * the mode directly and saving casts it back with no string mapping.
    */
   private JComboBox colourMapCombo = new JComboBox(ColourMapMode.getAllModes());

   public ViewerSettingsPanel()
   {
      interpolationCombo = new JComboBox(interpolationQualityLabels);
      interpolationLabel = new JLabel(" Image interpolation while dragging ");

      cursorLocationCombo = new JComboBox(cursorLocationLabels);
      cursorLocationLabel = new JLabel(" Initial image display location ");

      textOverlayCheck = new JCheckBox(" Show text overlay ");
      orientationCheck = new JCheckBox(" Show image orientation ");
   }

   public JLabel getColourMapLabel()
   {
      return colourMapLabel;
   }

   public JComboBox getColourMapCombo()
   {
      return colourMapCombo;
   }

   public JLabel getInterpolationLabel()
   {
      return interpolationLabel;
   }

   public JComboBox getInterpolationCombo()
   {
      return interpolationCombo;
   }

   public JLabel getCursorLocationLabel()
   {
      return cursorLocationLabel;
   }

   public JComboBox getCursorLocationCombo()
   {
      return cursorLocationCombo;
   }

   public JCheckBox getTextOverlayCheck()
   {
      return textOverlayCheck;
   }

   public JCheckBox getOrientationCheck()
   {
      return orientationCheck;
   }

   public void loadSettings(SeriesViewDescription options)
   {
      colourMapCombo.setSelectedItem(options.getColourMapMode());

      if (options.isFastDrag())
      {
         interpolationCombo.setSelectedItem(interpolationQualityLabels[0]);
      }
      else
      {
         interpolationCombo.setSelectedItem(interpolationQualityLabels[1]);
      }

      // If the string is not among the combo's items, setSelectedItem leaves the previous
      // selection in place, because this combo is not editable.
      cursorLocationCombo.setSelectedItem(options.getInitialCursorLocation().getUiString());

      textOverlayCheck.setSelected(options.isShowOverlay());

      orientationCheck.setSelected(options.isShowOrientation());
   }

   public void saveSettings(SeriesViewDescription options)
   {
      options.setColourMapMode((ColourMapMode) colourMapCombo.getSelectedItem());

      // The cast holds because this combo was built only from interpolationQualityLabels.
      if (((String) interpolationCombo.getSelectedItem()).equals(interpolationQualityLabels[0]))
      {
         options.setDragInterpolation(DragInterpolation.FAST);
      }
      else
      {
         options.setDragInterpolation(DragInterpolation.SLOW);
      }

      options.setInitialCursorLocation(InitialCursorLocation
            .getInstanceByLabel((String) cursorLocationCombo.getSelectedItem()));

      options.setShowOverlay(textOverlayCheck.isSelected());
      options.setShowOrientation(orientationCheck.isSelected());
   }
}
