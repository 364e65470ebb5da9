package com.syrobex.rwl.workflow.scanneddoc.util;

import java.io.File;

/**
 * Allows mocking of the way a local file is opened.
 */
public interface OpenDocumentTaskImplFileLauncher {

	 /**
	  * May throw any exception; OpenDocumentTaskImpl reports it to the user as a failure to open.
	  */
	 void launch(File file)
	       throws Exception;
}
