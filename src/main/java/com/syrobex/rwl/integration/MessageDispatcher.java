/*
 * Contract for writing a message built by a DictationMessageFactory to a file location, with a
 * File-typed CallListener.
 */
package com.syrobex.rwl.integration;

import com.syrobex.tools.lib.concurrent.CallListener;

import java.io.File;

public interface MessageDispatcher {
	void writeMessage(File messageLocation, DictationMessageFactory messageFactory, CallListener<File> callListener);
}
