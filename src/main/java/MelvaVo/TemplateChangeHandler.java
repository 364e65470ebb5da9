/*
 * Template-load callback that marks the panel busy and opens the editor on the panel's own
 * template id in the application preferences context, using only the loaded attributes; the loaded
 * template object itself is not passed.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;

public class TemplateChangeHandler
  extends TemplatePanel.TemplateLoadCallback
{
  public final TemplatePanel panel;


  public TemplateChangeHandler(TemplatePanel templatePanel)
  {
    templatePanel.super();
    panel = templatePanel;
  }


  @Override
  public void onLoaded(RoamingTemplate template, RoamingTemplateAttributes attributes)
  {
    TemplatePanel.getBusyState(panel).setBusy(true);
    TemplatePanel.getEditor(panel).open(PreferencesAccess.APPLICATION_CONTEXT, TemplatePanel.getTemplateId(panel), attributes, TemplatePanel.getSaveAction(panel), TemplatePanel.getCloseAction(panel));
  }
}
