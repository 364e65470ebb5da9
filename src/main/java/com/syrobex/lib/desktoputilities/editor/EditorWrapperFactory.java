/*
 * Declares a factory for EditorWrapper instances whose creation may fail with EditorException.
 */
package com.syrobex.lib.desktoputilities.editor;

public interface EditorWrapperFactory
{
   EditorWrapper createEditorWrapper() throws EditorException;
}
