/*
 * Task callback for deleting a template: errors go to the panel's error display, and handleFinally
 * removes entry index from the template manager.
 */
package MelvaVo;

public class DeleteTemplateCallback
  extends TemplatePanel.TaskCallback
{
  public final TemplatePanel panel;

  public final int index;


  public DeleteTemplateCallback(TemplatePanel templatePanel, int index)
  {
    // TaskCallback is an inner class, so it is built on templatePanel as its enclosing instance.
    templatePanel.super();
    panel = templatePanel;
    this.index = index;
  }


  @Override
  public void handleException(Exception exception)
  {
    TemplatePanel.showError(panel, "Cannot delete template: " + ExceptionFormatter.getTemplateErrorMessage(exception), exception);
  }


  @Override
  public void handleFinally()
  {
    TemplatePanel.getTemplateManager(panel).removeTemplate(index);
  }
}
