/*
 * Callback that takes one CustomZipInputStream entry per visit call and may fail with IOException.
 */
package com.syrobex.tools.lib.io;

import java.io.IOException;

public interface CustomZipEntryVisitor {
	public void visit(CustomZipInputStream.CustomZipEntry entry) throws IOException;
}
