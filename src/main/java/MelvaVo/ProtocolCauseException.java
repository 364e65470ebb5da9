/*
 * A ProtocolException with a message and a cause; ProtocolException takes only a message, so
 * initCause attaches the cause.
 */
package MelvaVo;

import java.net.ProtocolException;

public class ProtocolCauseException extends ProtocolException
{
    public ProtocolCauseException(final String message, final Exception initCause) {
        super(message);
        this.initCause(initCause);
    }
}
