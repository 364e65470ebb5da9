package MelvaVo;

import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * Listens for changes to the filter type field and notifies the given renderOptions.
 */
public class FilterTypeListener implements ItemListener {

  private final RenderOptions renderOptions;
  /**
   * The parent panel.
   */
  private final RenderOptionsPanel panel;

  public FilterTypeListener(RenderOptionsPanel panel, RenderOptions renderOptions) {
    this.panel = panel;
    this.renderOptions = renderOptions;
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    // The event source must be a JComboBox holding FilterType items, or the casts fail.
    JComboBox filterBox = (JComboBox) e.getSource();
    // Item events fire on both deselection and selection, so this can run twice per change, each
    // time with the current selection.
    renderOptions.setFilterType((VolumeRenderParameters.FilterType) filterBox.getSelectedItem());
  }

}
