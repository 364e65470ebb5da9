/*
 * Action handler base that runs executeAction and passes any Throwable to ExceptionNotifier
 * instead of letting it escape. close does nothing by default.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public abstract class OsxAwareAction implements ActionEventHandler
{

    public abstract void executeAction(ActionEvent actionevent);

    @Override
    public void handle(ActionEvent event)
    {
        try
        {
            executeAction(event);
        }
        catch (Throwable x)
        {
            ExceptionNotifier.notifyException(event, "Uncaught exception in event handler", x);
        }
    }

    public void close()
    {
    }
}
