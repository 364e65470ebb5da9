/*
 * Abstraction over an external dictation system: its display name, opening an order, counting open
 * dictations, and a per-order lock query.
 */
package com.syrobex.rwl.integration;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

public interface ThirdPartyDictationInterface {

	abstract String getName();

	abstract void openDictation(UniversalWorkflowItemId id);

	abstract int getNumberOfOpenDictations();

	abstract boolean isLocked(UniversalWorkflowItemId universalItemId);

}
