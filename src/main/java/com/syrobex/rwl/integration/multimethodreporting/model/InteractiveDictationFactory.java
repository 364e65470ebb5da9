/*
 * Creates an interactive dictation from a parent path; each implementation chooses the concrete
 * kind.
 */
package com.syrobex.rwl.integration.multimethodreporting.model;

import java.io.File;

public interface InteractiveDictationFactory {

	InteractiveDictation createInteractiveDictation(File parentPath);
}
