/*
 * Contract for actions run against an IvCommunicator; the default untyped overload casts its
 * argument and delegates.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import java.io.Serializable;

public interface IvAction extends Action {
    Serializable doIt(IvCommunicator toCallOn) throws Throwable;

    default Serializable doIt(Object callback) throws Throwable {
        return doIt((IvCommunicator) callback);
    }
}
