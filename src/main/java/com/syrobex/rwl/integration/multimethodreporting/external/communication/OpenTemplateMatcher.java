/*
 * An action that hands a list of template previews to IvCommunicator.openTemplateMatcher and
 * answers null.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import java.io.Serializable;
import java.util.List;

public class OpenTemplateMatcher implements IvAction {
    private final List mTemplatePreviews;

    public OpenTemplateMatcher(List templatePreviews) {
        // Stores the caller's list reference without copying or checking it; null is accepted.
        mTemplatePreviews = templatePreviews;
    }

    @Override
    public Serializable doIt(IvCommunicator toCallOn) throws Throwable {
        toCallOn.openTemplateMatcher(mTemplatePreviews);
        return null;
    }

    @Override
    public Serializable doIt(Object toCallOn) throws Throwable {
        return doIt((IvCommunicator) toCallOn);
    }

}
