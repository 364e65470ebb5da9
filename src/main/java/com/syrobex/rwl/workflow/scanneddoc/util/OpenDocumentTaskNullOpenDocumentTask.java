/*
 * An OpenDocumentTask that ignores every request: openDocument returns without using the file or
 * the prompt interface.
 */
package com.syrobex.rwl.workflow.scanneddoc.util;

import com.syrobex.datamodels.scanneddocument.ScannedFileInfo;
import com.syrobex.lib.desktoputilities.util.ui.UserPromptInterface;

public class OpenDocumentTaskNullOpenDocumentTask
  implements OpenDocumentTask
{
	 @Override
	 public void openDocument(ScannedFileInfo filePtr, UserPromptInterface uiManager) {}
}
