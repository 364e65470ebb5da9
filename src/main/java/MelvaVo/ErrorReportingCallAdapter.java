package MelvaVo;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.CallAdapter;

/**
 * A call adapter that logs a failed call with the message it was made with; subclasses handle the
 * result.
 */
public class ErrorReportingCallAdapter extends CallAdapter
{
    private final String message;

    public ErrorReportingCallAdapter(String message)
    {
        this.message = message;
    }

    @Override
    public void handleException(Exception e)
    {
        // The exception is only logged with the call's message and is not rethrown.
        DebugManager.getDefault().printException(message, e);
    }
}
