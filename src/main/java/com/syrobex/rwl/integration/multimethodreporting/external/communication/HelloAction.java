/*
 * A no-op action whose doIt leaves the MultiMethodReportingInterface untouched and returns null;
 * the untyped doIt casts its argument, so a target of another type raises ClassCastException.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.rwl.integration.multimethodreporting.MultiMethodReportingInterface;

import java.io.Serializable;

public class HelloAction implements ExternalApplicationAction {
    @Override
    public Serializable doIt(MultiMethodReportingInterface toCallOn) {
        // Nothing to do; the call itself is the greeting.
        return null;
    }

    @Override
    public Serializable doIt(Object toCallOn) throws Throwable {
        return doIt((MultiMethodReportingInterface) toCallOn);
    }
}
