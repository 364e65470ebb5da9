/*
 * Forwards each action event it receives to the render options panel's reset.
 */
package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listens for button clicks in the panel.
 */
public class ButtonActionListener implements ActionListener {

  /**
   * The panel.
   */
  private final RenderOptionsPanel m_renderOptionsPanel;

  public ButtonActionListener(RenderOptionsPanel renderOptionsPanel) {
    m_renderOptionsPanel = renderOptionsPanel;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The event's source and details are ignored, so every action leads to the same reset.
    m_renderOptionsPanel.reset();
  }

}
