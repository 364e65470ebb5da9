/*
 * Lets other code read which dictations are open; the returned Guava ImmutableSet cannot be
 * changed by the reader.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

/**
 * Interface for retrieving currently opened dictations.
 */
public interface MultiMethodDictationSystemOpenedDictationsTracker
{
    ImmutableSet<UniversalWorkflowItemId> getOpenedDictations();
}
