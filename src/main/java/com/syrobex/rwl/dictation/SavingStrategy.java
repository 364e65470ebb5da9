/*
 * One way of finishing an order: saveSomething performs the save and may fail with I/O, space,
 * file-access or report errors, and transitionToTransferring moves the dictation state into its
 * matching transferring phase.
 */
package com.syrobex.rwl.dictation;

import com.syrobex.rwl.dictation.transfermanager.FileAccessException;
import com.syrobex.rwl.dictation.transfermanager.OutOfSpaceException;
import com.syrobex.rwl.integration.multimethodreporting.exception.ReportTextProviderException;

import java.io.IOException;

public interface SavingStrategy {

	void saveSomething() throws IOException, OutOfSpaceException, FileAccessException, ReportTextProviderException;

	void transitionToTransferring(DictationState dictationState);

}
