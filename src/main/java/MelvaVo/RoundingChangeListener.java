package MelvaVo;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens for changes to the spinner value and moves the slider to the value divided by the rounding step.
 */
public class RoundingChangeListener implements ChangeListener {

  private final Double m_rounding;
  private final RenderOptionsPanel m_renderOptionPanel;

  public RoundingChangeListener(RenderOptionsPanel renderOptionsPanel, Double rounding) {
    m_renderOptionPanel = renderOptionsPanel;
    m_rounding = rounding;
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    Double spinnerValue = (Double) m_renderOptionPanel.getSpinner().getValue();
    // For example, a spinner value of 2.5 with rounding 0.5 moves the slider to 5. Results beyond
    // int range wrap when truncated by intValue.
    int value = new Long(Math.round(spinnerValue / m_rounding)).intValue();
    m_renderOptionPanel.getSlider().setValue(value);
  }

}
