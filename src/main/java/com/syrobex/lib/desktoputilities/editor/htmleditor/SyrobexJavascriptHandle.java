/*
 * Wraps the JavaScript object returned by require('EditorMain') inside a JavaFX WebEngine and
 * exposes its editing, caret, selection, spell-check and section functions as Java methods. Each
 * public call packs one JS call into an anonymous JavascriptExecutable and runs it through
 * executeJavascript, which requires the JavaFX application thread, logs calls that run long and
 * turns any failure into a RuntimeException. Results come back as plain objects and are cast to
 * Boolean, String, EditorTextContent, or a JSObject whose startIndex and endIndex members become
 * an EditorTextRange. Java objects placed on the page's window are recorded by name so dispose can
 * remove them again; createHandle builds a handle from an engine.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor;

import StringUtilities.StringCheck;
import StringUtilities.StringJoin;

import TimeUtilities.StopWatch;

import com.google.common.collect.Lists;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.editor.EditorTextRange;
import com.syrobex.lib.desktoputilities.editor.htmleditor.text.EditorText;
import com.syrobex.lib.desktoputilities.editor.htmleditor.text.EditorTextContent;
import com.syrobex.lib.desktoputilities.editor.htmleditor.text.TextType;
import com.syrobex.lib.desktoputilities.editor.htmleditor.utils.HtmlEditorLogger;
import com.syrobex.lib.desktoputilities.editor.htmleditor.utils.SpellCheckerBridge;

import java.util.LinkedList;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.scene.web.WebEngine;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import org.w3c.dom.Text;

public class SyrobexJavascriptHandle implements JavascriptHandle
{
    /**
     * Target of every mEditorJavaScript.call below; it is the object the page's
     * require('EditorMain') returned.
     */
    private final JSObject mEditorJavaScript;
    /**
     * Names set on window by setJavascriptMember, in insertion order; a name set twice is recorded
     * twice.
     */
    private final LinkedList mJavascriptMembers = Lists.newLinkedList();
    private final WebEngine mWebEngine;

    /**
     * Matches one \n or one \r, so a Windows \r\n pair is removed as two separate matches.
     */
    private static final String NEW_LINE_REGEX = "(\\n|\\r)";

    public SyrobexJavascriptHandle(JSObject editorJavaScript, WebEngine webEngine)
    {
        mEditorJavaScript = editorJavaScript;
        mWebEngine = webEngine;
    }

    public JSObject getJSObject()
    {
        return mEditorJavaScript;
    }

    public WebEngine getWebEngine()
    {
        return mWebEngine;
    }

    @Override
    public void checkDocumentSpelling()
    {
        executeJavascript(new JavascriptExecutable("checkDocumentSpelling")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("checkDocumentSpelling");
            }
        });
    }

    @Override
    public void setCaretPosition(final Text node, final int offset)
    {
        executeJavascript(new JavascriptExecutable("setCaretPosition", node.toString(), offset + "")
        {
            @Override
            public Object call() throws Exception
            {
                // Clamps only the upper end: for a text node "abc" an offset of 5 becomes 3, while
                // a negative offset is passed through unchanged.
                int len = node.getTextContent().length();
                if (offset > len)
                {
                    HtmlEditorLogger.printTrace("Tried to set caret position beyond text node, set position to " +
                            "end of node instead.");
                    return mEditorJavaScript.call("setCaretPositionInNode", node, len);

                }
                return mEditorJavaScript.call("setCaretPositionInNode", node, offset);
            }
        });
    }

    @Override
    public void setCaretPosition(final int startIndex)
    {
        executeJavascript(new JavascriptExecutable("setCaretPosition", startIndex + "")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("setCaretPosition", startIndex);
            }
        });
    }

    @Override
    public boolean removeMisspelledTagInCurrentNode()
    {
        // The JS function must return a boolean; a null result would throw NullPointerException
        // when the cast Boolean is unboxed. The same holds for every boolean-returning method
        // below.
        return (Boolean) executeJavascript(new JavascriptExecutable("removeMisspelledTagInCurrentNode")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("removeMisspelledTagInCurrentNode");
            }
        });
    }

    @Override
    public void setBodyContent(String htmlContent)
    {
        // Line breaks are removed before the HTML reaches the page, e.g. "<p>a</p>\r\n<p>b</p>"
        // becomes "<p>a</p><p>b</p>"; a null argument throws NullPointerException in replaceAll.
        final String strippedHtml = stripNewLines(htmlContent);

        executeJavascript(new JavascriptExecutable("setBodyContent", strippedHtml)
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("setBodyContent", strippedHtml);
            }
        });
    }

    @Override
    public EditorTextRange insertHtmlAtCursor(String htmlContent)
    {
        // Blank input returns NULL_RANGE without touching the page.
        if (StringCheck.isStringBlank(htmlContent))
        {
            return EditorTextRange.NULL_RANGE;
        }

        final String finalHtmlToCutPasteAtCursor = htmlContent;
        Object insertionIndexes = executeJavascript(new JavascriptExecutable("insertHtmlAtCursor",
                htmlContent)
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("insertHtmlAtCursor", finalHtmlToCutPasteAtCursor);
            }
        });
        // A null result from the page is also reported as NULL_RANGE rather than failing.
        if (insertionIndexes == null)
        {
            return EditorTextRange.NULL_RANGE;
        }
        JSObject jsObject = (JSObject) insertionIndexes;
        // Casting an Object to int first casts it to Integer, so both members must come back as
        // Integer or a ClassCastException is thrown.
        return new EditorTextRange((int) jsObject.getMember("startIndex"), (int) jsObject.getMember("endIndex"));
    }

    @Override
    public void removeAllSpellCheckTags()
    {
        executeJavascript(new JavascriptExecutable("removeAllSpellCheckTags")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("removeAllSpellCheckTags");
            }
        });
    }

    @Override
    public boolean isCaretAtEndOfDocument()
    {
        return (Boolean) executeJavascript(new JavascriptExecutable("isCaretAtEndOfDocument")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("isCaretAtEndOfDocument");
            }
        });
    }

    @Override
    public void handlePossibleConcatenation()
    {
        executeJavascript(new JavascriptExecutable("handlePossibleConcatenation")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("handlePossibleConcatenation");
            }
        });
    }


    @Override
    public void printDomTree()
    {
        executeJavascript(new JavascriptExecutable("printDomTree")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("printAllBodyNodes");
            }
        });
    }

    @Override
    public String getBodyContent()
    {
        return (String) executeJavascript(new JavascriptExecutable("getBodyContent")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("getHtmlFromBody");
            }
        });
    }

    @Override
    public boolean executeCommand(final String commandName, final String parameter)
    {
        return (Boolean) executeJavascript(new JavascriptExecutable("executeCommand", commandName, parameter)
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("executeCommand", commandName, parameter);
            }
        });
    }

    @Override
    public boolean queryCommandState(final String commandName)
    {
        return (Boolean) executeJavascript(new JavascriptExecutable("queryCommandState", commandName)
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("queryCommandState", commandName);
            }
        });
    }

    @Override
    public TextType getCurrentTextType()
    {
        String textTypeAsText = (String) executeJavascript(new JavascriptExecutable("getCurrentTextType")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("getCurrentTextType");
            }
        });
        // The page reports the type as a string, which TextType.typeForString turns into the enum
        // value.
        return TextType.typeForString(textTypeAsText);
    }

    @Override
    public EditorTextRange replaceTextInRange(final String textContent, final EditorTextRange range)
    {
        // Shares replaceStringInRange with replaceHtmlInRange; the last argument is the name of
        // the JS function to call.
        return replaceStringInRange(textContent, range, "replaceText");
    }

    @Override
    public EditorTextRange replaceHtmlInRange(final String htmlContent, final EditorTextRange range)
    {
        return replaceStringInRange(htmlContent, range, "replaceHtml");
    }

    private EditorTextRange replaceStringInRange(final String newContent, final EditorTextRange range, final String replaceMethod)
    {
        // Blank replacement content leaves the document alone and hands back the same range object
        // it was given.
        if (StringCheck.isStringBlank(newContent))
        {
            return range;
        }
        // The label is the JS function name, so timing and failure logs show replaceText or
        // replaceHtml.
        JSObject indexJsObject = (JSObject) executeJavascript(new JavascriptExecutable(replaceMethod)
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call(replaceMethod, newContent, range.getStart(), range.getEnd());
            }
        });
        // Unlike insertHtmlAtCursor, the result is used without a null check, so the JS function
        // must return an object with integer startIndex and endIndex members.
        return new EditorTextRange((int) indexJsObject.getMember("startIndex"),
                (int) indexJsObject.getMember("endIndex"));
    }

    @Override
    public void deleteText(final EditorTextRange ableToBeDeleted)
    {
        executeJavascript(new JavascriptExecutable("deleteText")
        {
            @Override
            public Object call() throws Exception
            {
                // Passes the range's start and end indexes as two separate numeric arguments.
                return mEditorJavaScript.call("deleteText", ableToBeDeleted.getStart(), ableToBeDeleted.getEnd());
            }
        });
    }

    @Override
    public EditorTextContent getEditorTextContent()
    {
        // The page must hand back an object that is already an EditorTextContent, or the cast
        // throws ClassCastException.
        return (EditorTextContent) executeJavascript(new JavascriptExecutable("getEditorTextContent")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("getEditorTextContent");
            }
        });
    }

    @Override
    public void removeParagraphParent()
    {
        executeJavascript(new JavascriptExecutable("fixNestedParagraphs")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("fixNestedParagraphs");
            }
        });
    }

    @Override
    public void disableDragAndDropOnSections()
    {
        executeJavascript(new JavascriptExecutable("disableDragAndDropOnSections")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("disableDragAndDropOnSections");
            }
        });
    }

    @Override
    public void displayWarningNextToSection(final String warningContent, final EditorText section)
    {
        // Identity comparison against the NULL_TEXT sentinel; for it the page is never called.
        if (section == EditorText.NULL_TEXT)
        {
            return;
        }
        executeJavascript(new JavascriptExecutable("displayWarningNextToSection")
        {
            @Override
            public Object call() throws Exception
            {
                // The page locates the section by the index from section.getIndex(), not by the
                // EditorText object.
                return mEditorJavaScript.call("displayWarningNextToSection", warningContent, section.getIndex());
            }
        });
    }

    @Override
    public void displayWarningNextToCurrentSection(final String warningContent)
    {
        executeJavascript(new JavascriptExecutable("displayWarningNextToCurrentSection")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("displayWarningNextToCurrentSection", warningContent);
            }
        });
    }

    @Override
    public String getSelectedHtml()
    {
        return (String) executeJavascript(new JavascriptExecutable("getSelectedHtml")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("getSelectedHtml");
            }
        });
    }

    @Override
    public void deleteSelection()
    {
        executeJavascript(new JavascriptExecutable("deleteSelectedText")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("deleteSelectedText");
            }
        });
    }

    @Override
    public void insertTextAtCursor(final String text)
    {
        executeJavascript(new JavascriptExecutable("insertTextAtCursor", text)
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("insertTextAtCursor", text);
            }
        });
    }

    @Override
    public void selectNextSection()
    {
        executeJavascript(new JavascriptExecutable("selectNextSection")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("selectNextSection");
            }
        });
    }

    @Override
    public void selectPreviousSection()
    {
        executeJavascript(new JavascriptExecutable("selectPreviousSection")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("selectPreviousSection");
            }
        });
    }

    @Override
    public void toggleSection()
    {
        executeJavascript(new JavascriptExecutable("toggleSection")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("toggleSection");
            }
        });
    }

    @Override
    public boolean setTextSelection(final EditorTextRange range)
    {
        // Timing warnings and failure logs for this call carry the label selectCurrentWord, while
        // the JS function called is setTextSelectionForRange.
        return (boolean) executeJavascript(new JavascriptExecutable("selectCurrentWord")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("setTextSelectionForRange", range.getStart(), range.getEnd());
            }
        });
    }

    @Override
    public boolean handleEnterPressed()
    {
        return (boolean) executeJavascript(new JavascriptExecutable("handleEnterPressed")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("handleEnterPressed");
            }
        });
    }

    @Override
    public boolean toggleUnorderedList()
    {
        return (boolean) executeJavascript(new JavascriptExecutable("toggleUnorderedList")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("toggleUnorderedList");
            }
        });
    }

    @Override
    public boolean handleBackSpace()
    {
        return (boolean) executeJavascript(new JavascriptExecutable("handleBackSpace")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("handleBackSpace");
            }
        });
    }

    @Override
    public boolean handleDelete()
    {
        return (boolean) executeJavascript(new JavascriptExecutable("handleDelete")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("handleDelete");
            }
        });
    }
    @Override
    public boolean handleCtrlLeft()
    {
        return (boolean) executeJavascript(new JavascriptExecutable("handleCtrlLeft")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("handleCtrlLeft");
            }
        });
    }

    @Override
    public void trimSelection()
    {
        executeJavascript(new JavascriptExecutable("trimSelection")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("trimSelection");
            }
        });
    }

    @Override
    public void setSpellChecker(final SpellCheckerBridge spellCheckerBridge)
    {
        executeJavascript(new JavascriptExecutable("setSpellChecker")
        {
            @Override
            public Object call() throws Exception
            {
                // Hands the Java object itself to the page, which can then call its public methods
                // from JavaScript.
                return mEditorJavaScript.call("setSpellChecker", spellCheckerBridge);
            }
        });
    }

    @Override
    public void setEditorKeyListener(final EditorKeyListener editorKeyListener)
    {
        executeJavascript(new JavascriptExecutable("setEditorKeyListener")
        {
            @Override
            public Object call() throws Exception
            {
                return mEditorJavaScript.call("setEditorKeyListener", editorKeyListener);
            }
        });
    }

    @Override
    public void setJavascriptMember(String name, Object javaObject)
    {
        try
        {
            // The window object is fetched fresh on every call rather than cached; WebEngine must
            // be used on the JavaFX application thread, though this method skips the check in
            // executeJavascript.
            JSObject window = (JSObject) mWebEngine.executeScript("window");
            window.setMember(name, javaObject);
            // The name is recorded only after setMember succeeds, so a failed set is never removed
            // later.
            mJavascriptMembers.add(name);
        }
        catch (JSException e)
        {
            // The JSException is logged and swallowed; the caller is not told the member is
            // missing.
            HtmlEditorLogger.printException("Failed to initialize: " + name, e);
        }
    }

    @Override
    public void removeJavascriptMember(String name)
    {
        try
        {
            // LinkedList.remove(Object) drops only the first matching entry; a name never recorded
            // returns here without touching the page.
            boolean javascriptRemoved = mJavascriptMembers.remove(name);
            if (!javascriptRemoved)
            {
                return;
            }
            JSObject window = (JSObject) mWebEngine.executeScript("window");
            window.removeMember(name);
        }
        catch (JSException e)
        {
            HtmlEditorLogger.printException("Failed to remove: " + name, e);
        }
    }

    @Override
    public void dispose()
    {
        // After this the tracking list is empty, so later removeJavascriptMember calls for those
        // names do nothing.
        removeAllJavascriptMembers();
    }

    private void removeAllJavascriptMembers()
    {
        // With nothing recorded, the window object is not even fetched.
        if (mJavascriptMembers.size() == 0)
        {
            return;
        }
        HtmlEditorLogger.printTrace("removing all javascript members");
        JSObject window = (JSObject) mWebEngine.executeScript("window");
        // pop takes from the head, so members leave in the order they were added; a JSException
        // here is not caught, ends the loop and leaves the remaining names in the list.
        while (mJavascriptMembers.size() > 0)
        {
            window.removeMember((String) mJavascriptMembers.pop());
        }
    }

    private Object executeJavascript(JavascriptExecutable javascriptExecutable)
    {
        // Checked before anything runs, so a call from the wrong thread fails at once with
        // IllegalStateException and nothing reaches the page.
        if (!Platform.isFxApplicationThread())
        {
            throw new IllegalStateException("Calling a method on the JavascriptHandle must be done on the JFxThread.");
        }
        Object returnObject = null;

        StopWatch stopWatch = new StopWatch();
        try
        {
            stopWatch.start();
            returnObject = javascriptExecutable.call();

            // The threshold is 100 in whatever unit getCumulativeTime reports; only calls that
            // return normally are checked, since a throwing call goes straight to the catch block.
            if (stopWatch.getCumulativeTime() > 100)
            {
                HtmlEditorLogger.printWarning("finished executing " + javascriptExecutable.mMethodName
                        + " took [" + stopWatch.getCumulativeTimeUiString() + "]");
            }

        }
        catch (Exception e)
        {
            // The failure is logged with the label, then rethrown unchecked with the original as
            // its cause, so no public method declares a checked exception.
            HtmlEditorLogger.printException("Failed to execute: " + javascriptExecutable.mMethodName, e);
            throw new RuntimeException(e);
        }
        return returnObject;
    }


    public static JavascriptHandle createHandle(WebEngine engine) throws EditorException
    {
        JSObject mainJsObject = null;
        try
        {
            // Runs a script in the loaded page, so the page must already have defined require and
            // the EditorMain module.
            mainJsObject = (JSObject) engine.executeScript("require('EditorMain')");
        }
        catch (JSException e)
        {
            // Script errors become a checked EditorException, so callers must handle a page that
            // failed to provide the module.
            throw new EditorException("Exception while trying to instantiate an Syrobex Javascript Handle", e);
        }

        // A null result is also rejected, so every handle built here holds a non-null JS object.
        if (mainJsObject == null)
        {
            throw new EditorException("Unexpected error while trying to instantiate an Syrobex Javascript Handle");
        }

        return new SyrobexJavascriptHandle(mainJsObject, engine);
    }

    private static String stripNewLines(String htmlContent)
    {
        return htmlContent.replaceAll(NEW_LINE_REGEX, "");
    }

    /**
     * Raw Callable, so call() returns Object and each caller casts the result. The method name and
     * argument strings are only a label for logs; call() uses the values captured by the anonymous
     * subclass.
     */
    public static abstract class JavascriptExecutable implements Callable
    {
        private final String mMethodName;
        private final String[] mArguments;

        public JavascriptExecutable(String methodName, String... arguments)
        {
            mMethodName = methodName;
            // Varargs with no arguments give an empty array, not null; mArguments is null only
            // when null is passed explicitly.
            mArguments = arguments;
        }

        public String getArgumentsString()
        {
            // A null array yields an empty string; otherwise the arguments are joined with quote,
            // comma, space, quote between them.
            return (mArguments == null) ? "" : StringJoin.arrayJoin(mArguments, "\", \"");
        }
    }

}
