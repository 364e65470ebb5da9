/*
 * Popup menu that lets the user choose whether the mouse wheel moves through the series in all
 * viewports or only in the current one. The two choices are radio items in one group; picking one
 * writes that mode through DatasetNavigationPreferences, using the display settings and name
 * formatter the menu was built with. The item matching the stored mode is preselected, with the
 * current viewport as the fallback when none is stored. Instances come only from createWheelMenu,
 * which takes both inputs from an ImageView.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.logging.DebugManager;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class WheelActionMenu extends JPopupMenu {
  private static final String NAVIGATE_LABEL = "Navigate through";
  private static final String ALL_VIEWPORTS_LABEL = "Series in all viewports";
  private static final String CURRENT_VIEWPORT_LABEL = "Series in current viewport";
  private ButtonGroup modeGroup;

  private WheelActionMenu(final DisplaySettings context, final NameFormatter formatter) {
    buildMenu(context, formatter);
  }

  private void buildMenu(final DisplaySettings context, final NameFormatter formatter) {
    add(createHeaderLabel());
    addSeparator();

    JRadioButtonMenuItem buttonTop = new JRadioButtonMenuItem(ALL_VIEWPORTS_LABEL);
    bindItem(buttonTop, WheelSeriesMode.SERIES_IN_ALL_VIEWPORTS, context, formatter);
    JRadioButtonMenuItem buttonBottom = new JRadioButtonMenuItem(CURRENT_VIEWPORT_LABEL);
    bindItem(buttonBottom, WheelSeriesMode.SERIES_IN_CURRENT_VIEWPORT, context, formatter);

    // The group keeps the two items mutually exclusive.
    modeGroup = new ButtonGroup();
    modeGroup.add(buttonTop);
    modeGroup.add(buttonBottom);
    add(buttonTop);
    add(buttonBottom);

    // Selected after the listeners are attached; setSelected fires no action event, so
    // preselecting does not write the preference back.
    WheelSeriesMode currentMode = readWheelMode(context, formatter);
    switch (currentMode) {
      case SERIES_IN_CURRENT_VIEWPORT:
        buttonBottom.setSelected(true);
        break;
      case SERIES_IN_ALL_VIEWPORTS:
        buttonTop.setSelected(true);
        break;
      // Any other mode leaves both items unselected and is only traced.
      default:
        DebugManager.getDefault().printTrace("Unknown mouse wheel action " + currentMode + ", ignoring menu selection.");
    }
  }

  private WheelSeriesMode readWheelMode(final DisplaySettings context, final NameFormatter formatter) {
    WheelSeriesMode mode = DatasetNavigationPreferences.getNavigationType(context, formatter);
    if (mode != null) {
      return mode;
    }
    return WheelSeriesMode.SERIES_IN_CURRENT_VIEWPORT;
  }

  private void bindItem(JRadioButtonMenuItem button, final WheelSeriesMode type, final DisplaySettings context, final NameFormatter formatter) {
    button.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Written on every click, including a click on the item that is already selected.
        DatasetNavigationPreferences.setNavigationType(context, type, formatter);
      }
    });
  }

  private JLabel createHeaderLabel() {
    JLabel label = new JLabel(NAVIGATE_LABEL);
    label.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
    label.setFont(label.getFont().deriveFont(Font.BOLD));
    return label;
  }

  public static JPopupMenu createWheelMenu(ImageView imageView) {
    // The formatter is chosen by the dataset's modality, and the settings come from the view's
    // current object.
    NameFormatter formatter = ModalityRegistry.forModality(imageView.getDataset().getModality());
    return new WheelActionMenu(imageView.getCurrentObject().getContext().getDisplaySettings(), formatter);
  }

}
