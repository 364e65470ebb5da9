/*
 * Task callback for setting the fallback template: errors are shown through the panel's error
 * display, and handleFinally refreshes the named template in the manager.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

public class SetFallbackTemplateCallback
  extends TemplatePanel.TaskCallback
{
  public final TemplatePanel panel;

  public final RoamingTemplateIdentifier identifier;


  public SetFallbackTemplateCallback(TemplatePanel templatePanel, RoamingTemplateIdentifier roamingTemplateIdentifier)
  {
    templatePanel.super();
    panel = templatePanel;
    identifier = roamingTemplateIdentifier;
  }


  @Override
  public void handleException(Exception exception)
  {
    TemplatePanel.showError(panel, "Cannot set fallback template: " + ExceptionFormatter.getTemplateErrorMessage(exception), exception);
  }


  /**
   * Does nothing on success; the refresh is left to handleFinally.
   */
  @Override
  public void handleSuccess(Object object)
  {
  }


  @Override
  public void handleFinally()
  {
    TemplatePanel.getTemplateManager(panel).refreshTemplate(identifier);
  }
}
