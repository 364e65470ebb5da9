/*
 * Forwards final list selections to the panel; events still adjusting are skipped, and while the
 * panel reports an update in progress, null is applied instead of the selected template.
 */
package MelvaVo;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TemplateSelectionListener
  implements ListSelectionListener
{
  public final TemplatePanel panel;


  public TemplateSelectionListener(TemplatePanel templatePanel)
  {
    panel = templatePanel;
  }


  @Override
  public void valueChanged(ListSelectionEvent event)
  {
    if (event.getValueIsAdjusting()) {
      return;
    }
    
    TemplatePanel.applySelection(panel, !TemplatePanel.isUpdating(panel) ? TemplatePanel.getSelectedTemplate(panel) : null);
  }
}
