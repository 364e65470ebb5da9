/*
 * A single shared launcher that passes each file to RuntimeUtilities.openFile. The private
 * constructor keeps INSTANCE the only instance, and any exception propagates to the caller.
 */
package com.syrobex.rwl.workflow.scanneddoc.util;

import com.syrobex.tools.lib.RuntimeUtilities;

import java.io.File;

/**
* Uses RuntimeUtilities to open a file.
*
* @see RuntimeUtilities#openFile(File)
*/
public class OpenDocumentTaskImplDefaultSystemFileLauncher
  implements OpenDocumentTaskImplFileLauncher
{

public static OpenDocumentTaskImplFileLauncher INSTANCE = new OpenDocumentTaskImplDefaultSystemFileLauncher();

private OpenDocumentTaskImplDefaultSystemFileLauncher() {

}

@Override
public void launch(File file)
       throws Exception {
   RuntimeUtilities.openFile(file);
}
}
