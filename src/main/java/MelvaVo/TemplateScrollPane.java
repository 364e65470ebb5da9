/*
 * Scroll pane that uses an OverlayViewport bound to itself.
 */
package MelvaVo;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class TemplateScrollPane
  extends JScrollPane
{
  public final TemplatePanel panel;


  public TemplateScrollPane(TemplatePanel templatePanel, Component view)
  {
    super(view);
    panel = templatePanel;
  }


  @Override
  public JViewport createViewport()
  {
    // JScrollPane's constructor calls this before panel is assigned, so panel is still null here.
    return new OverlayViewport(this);
  }
}
