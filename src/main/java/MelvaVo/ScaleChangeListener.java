/*
 * Whenever the slider changes, multiplies its integer position by a fixed factor and writes the
 * result to both the panel's spinner and the render options' scale.
 */
package MelvaVo;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ScaleChangeListener implements ChangeListener {

  private final Double m_factor;
  private final RenderOptions m_renderOptions;
  private final RenderOptionsPanel m_renderOptionsPanel;

  public ScaleChangeListener(RenderOptionsPanel renderOptionsPanel, Double factor, RenderOptions renderOptions) {
    m_renderOptionsPanel = renderOptionsPanel;
    m_factor = factor;
    m_renderOptions = renderOptions;
  }

  @Override
  public void stateChanged(ChangeEvent pEvt) {
    // Example: slider at 25 with factor 0.5 gives 12.5 for the spinner and the scale.
    double value = m_renderOptionsPanel.getSlider().getValue() * m_factor;
    m_renderOptionsPanel.getSpinner().setValue(value);
    m_renderOptions.setScale(value);
  }

}
