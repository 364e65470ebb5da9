/*
 * Template-load callback for starting a new template from a loaded one: it takes the loaded
 * template's name, derives a label from it and the names in the panel's template list through
 * UniqueNameUtils, marks the panel busy and opens the editor with that label.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;

import java.util.List;

public class TemplateSelectHandler
  extends TemplatePanel.TemplateLoadCallback
{
  public final TemplatePanel panel;


  public TemplateSelectHandler(TemplatePanel templatePanel)
  {
    templatePanel.super();
    panel = templatePanel;
  }


  @Override
  public void onLoaded(RoamingTemplate template, RoamingTemplateAttributes attributes)
  {
    String templateName = template.getRoamingTemplateIdentifier().getTemplateName();
    List names = TemplatePanel.getTemplateList(panel).getNames();
    String uniqueName = UniqueNameUtils.generateUniqueLabel(templateName, names);
    TemplatePanel.getBusyState(panel).setBusy(true);
    TemplatePanel.getEditor(panel).open(template, attributes, TemplatePanel.getSaveAction(panel), uniqueName, TemplatePanel.getCloseAction(panel));
  }
}
