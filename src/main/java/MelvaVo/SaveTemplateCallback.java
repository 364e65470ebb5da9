/*
 * Task callback for saving a roaming template to the server: failures are reported through the
 * panel's error display with a template-specific message, and handleFinally asks the template
 * manager to refresh the entry for the saved template's identifier.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.RoamingTemplate;

public class SaveTemplateCallback
  extends TemplatePanel.TaskCallback
{
  public final TemplatePanel panel;

  public final RoamingTemplate template;


  public SaveTemplateCallback(TemplatePanel templatePanel, RoamingTemplate roamingTemplate)
  {
    templatePanel.super();
    panel = templatePanel;
    template = roamingTemplate;
  }


  @Override
  public void handleException(Exception exception)
  {
    TemplatePanel.showError(panel, "Cannot save template on server: " + ExceptionFormatter.getTemplateErrorMessage(exception), exception);
  }


  @Override
  public void handleFinally()
  {
    TemplatePanel.getTemplateManager(panel).refreshTemplate(template.getRoamingTemplateIdentifier());
  }
}
