/*
 * A unit of work run on the connection thread, which may throw XMPPException.
 */
package MelvaVo;

import org.jivesoftware.smack.XMPPException;

public interface ConnectionTask {
    void execute() throws XMPPException;
}
