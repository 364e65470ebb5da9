/*
 * Wraps the AWT system clipboard for the HTML editor as one shared instance, and uses the
 * ClipboardOwner callback to track whether the text now on the clipboard was placed there by this
 * class.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor;

import StringUtilities.StringCheck;

import com.syrobex.lib.desktoputilities.editor.htmleditor.utils.HtmlEditorLogger;
import com.syrobex.lib.desktoputilities.editor.htmleditor.utils.HtmlEditorUtilities;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class EditorClipboard implements ClipboardOwner
{
    private static final String FAILURE_MESSAGE = "Failed to extract clipboard contents.";
    public static final EditorClipboard EDITOR_CLIPBOARD = new EditorClipboard();
    /**
     * True from setClipboardContents until another owner takes the clipboard and lostOwnership
     * runs; it decides whether reads return text raw or formatted.
     */
    private boolean mIsEditorClipboardOwner = false;


    private EditorClipboard()
    {

    }


    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
        mIsEditorClipboardOwner = false;
    }


    public void setClipboardContents(String clipboardContents)
    {
        // Empty text is ignored, leaving both the clipboard and the ownership flag unchanged.
        if (StringCheck.isStringEmpty(clipboardContents)) {
            return;
        }
        StringSelection stringSelection = new StringSelection(clipboardContents);
        Clipboard clipboard = getClipboard();
        clipboard.setContents(stringSelection, this);
        mIsEditorClipboardOwner = true;
    }


    /**
     * Returns "" when the clipboard offers no flavors or when reading string data fails. Text this
     * class wrote comes back unchanged; text from elsewhere goes through
     * HtmlEditorUtilities.formatPlainTextContents first.
     */
    public String getClipboardContents()
    {
        Clipboard clipboard = getClipboard();
        Transferable transferable = clipboard.getContents(null);
        if(transferable.getTransferDataFlavors().length == 0){
            return "";
        }
        try {
            String contents = (String) transferable.getTransferData(DataFlavor.stringFlavor);
            if (mIsEditorClipboardOwner) {
                return contents;
            }
            return HtmlEditorUtilities.formatPlainTextContents(contents);
        } catch (UnsupportedFlavorException e) {
            HtmlEditorLogger.printException(FAILURE_MESSAGE, e);
            return "";
        } catch (IOException e) {
            HtmlEditorLogger.printException(FAILURE_MESSAGE, e);
            return "";
        }
    }


    private Clipboard getClipboard()
    {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Clipboard clipboard = toolkit.getSystemClipboard();
        return clipboard;
    }


    /**
     * Every caller gets the same instance, so the ownership flag is shared by all editors.
     */
    public static EditorClipboard instance()
    {
        return EDITOR_CLIPBOARD;
    }
}
