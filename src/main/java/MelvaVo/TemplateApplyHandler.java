/*
 * Template-load callback that, once a template and its attributes arrive, marks the panel busy and
 * opens the editor on that template with the panel's save and close actions.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;

public class TemplateApplyHandler
  extends TemplatePanel.TemplateLoadCallback
{
  public final TemplatePanel panel;


  public TemplateApplyHandler(TemplatePanel templatePanel)
  {
    templatePanel.super();
    panel = templatePanel;
  }


  @Override
  public void onLoaded(RoamingTemplate template, RoamingTemplateAttributes attributes)
  {
    TemplatePanel.getBusyState(panel).setBusy(true);
    TemplatePanel.getEditor(panel).open(template, attributes, TemplatePanel.getSaveAction(panel), TemplatePanel.getCloseAction(panel));
  }
}
