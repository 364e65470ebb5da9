/*
 * Hosts a WebView whose loaded HTML page serves as a rich-text editor, and routes editing,
 * clipboard, key and section requests from Java into page script through a JavascriptHandle. The
 * handle, spell checker and load listener start as NOOP placeholders; only after loadHtmlPage
 * starts the load and the engine reports SUCCEEDED does handleLoadComplete swap in the real
 * handle, key listener, spell checker and text builder. Edits that alter content end by notifying
 * the shared EditorListeners. Calls guarded by checkState(!mIsDisposed) throw
 * IllegalStateException once dispose has run, and Section text is protected unless TOGGLE_SECTION
 * is among the enabled commands.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor;

import StringUtilities.StringCheck;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.editor.EditorListener;
import com.syrobex.lib.desktoputilities.editor.EditorTextRange;
import com.syrobex.lib.desktoputilities.editor.dictionaries.DictionaryProvider;
import com.syrobex.lib.desktoputilities.editor.htmleditor.text.JavascriptEditorTextBuilder;
import com.syrobex.lib.desktoputilities.editor.htmleditor.text.TextType;
import com.syrobex.lib.desktoputilities.editor.htmleditor.utils.Console;
import com.syrobex.lib.desktoputilities.editor.htmleditor.utils.HtmlEditorContentListener;
import com.syrobex.lib.desktoputilities.editor.htmleditor.utils.HtmlEditorLogger;
import com.syrobex.lib.desktoputilities.editor.htmleditor.utils.HtmlEditorUtilities;
import com.syrobex.lib.desktoputilities.quicktext.ShortcutQuickTextProvider;
import javafx.scene.control.SkinBase;
import com.sun.webkit.WebPage;
import com.sun.webkit.event.WCFocusEvent;
import com.sun.javafx.webkit.Accessor;

import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker.State;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.web.WebView;

import org.w3c.dom.html.HTMLDocument;
import org.w3c.dom.html.HTMLElement;

/**
 * Skin for CustomHtmlEditor that lays out a single WebView and keeps the Java-side editor state
 * (load status, dirty baseline, section rules) in step with the page.
 */
public class CustomHtmlEditorSkin extends SkinBase
{

    /**
     * Handed unchanged to the spell check controller as its checking frequency when that
     * controller is built after load.
     */
    private static final long SPELL_CHECKING_FREQUENCY = 2000L;
    private final WebView mWebView;
    private final WebPage mWebPage;
    private final ShortcutQuickTextProvider mQuickTextShortcutProvider;
    private final EditorListeners mEditorListeners;
    /**
     * Read only when the real spell check controller is created in handleLoadComplete; calls to
     * setSpellCheckingOn before that reach the NOOP placeholder instead.
     */
    private final boolean mIntialSpellCheckerOn;
    private final DictionaryProvider mDictionaryProvider;
    /**
     * True only when TOGGLE_SECTION is enabled; when false, inserts, pastes, mutating commands and
     * Enter are refused inside Section text, and drag and drop on sections is disabled after
     * setContent.
     */
    private final boolean mModifySectionsEnabled;
    /**
     * Shared singleton, so ownership of the system clipboard is tracked across every editor
     * instance.
     */
    private final EditorClipboard mEditorClipboard = EditorClipboard.instance();
    private final String mEditorName;
    private final List mEnabledCommands;
    private final String mEditorHtmlPage;
    /**
     * Receives the outcome of the pending load; reset to NOOP after any failure, cancel or
     * completion so a later state change cannot notify it twice.
     */
    private WebEngineLoadCompleteListener mLoadedListener = WebEngineLoadCompleteListener.NOOP_LISTENER;
    /**
     * Placeholder until a successful load replaces it, so calls made before loading go to the NOOP
     * handle.
     */
    private JavascriptHandle mJavaScriptHandle = JavascriptHandle.NOOP_HANDLE;
    private SpellCheckController mEditorSpellChecker = SpellCheckController.NOOP_SPELL_CHECK_CONTROLLER;
    /**
     * Baseline for isDirty; null until setContent first runs, and taken from the page after the
     * write rather than from the argument.
     */
    private String mInitialEditorContent;
    /**
     * Set only after a successful load and never cleared, which makes a second loadHtmlPage call
     * report failure.
     */
    private boolean mIsInitialized = false;
    private boolean mIsDisposed = false;


    /**
     * Constructor.
     * 
     * @param editor the control for which the skin is constructed
     */
    public CustomHtmlEditorSkin(CustomHtmlEditor editor, ShortcutQuickTextProvider shortcutQuickTextProvider,
            DictionaryProvider dictionaryProvider, boolean isSpellCheckingOn, List enabledCommands, String editorName,
            String htmlEditorPage)
    {
        super(editor);
        new CustomHtmlEditorBehavior(editor, enabledCommands);
        mDictionaryProvider = dictionaryProvider;
        mEnabledCommands = enabledCommands;
        mEditorHtmlPage = htmlEditorPage;
        mWebView = new WebView();
        mWebView.setContextMenuEnabled(false);
        // The internal WebPage is kept for focus event dispatch, DOM access in setContentEditable
        // and disposal.
        mWebPage = Accessor.getPageFor(mWebView.getEngine());
        mWebPage.setEncoding("UTF-8");
        mInitialEditorContent = null;
        mQuickTextShortcutProvider = shortcutQuickTextProvider;
        mEditorListeners = new EditorListeners();
        // Fixed at construction; changing the enabled commands later does not change section
        // protection.
        mModifySectionsEnabled = enabledCommands.contains(EditorCommand.TOGGLE_SECTION);
        mIntialSpellCheckerOn = isSpellCheckingOn;
        mEditorName = editorName;
        // Builds the layout and listeners only; no page is loaded until loadHtmlPage is called.
        initialize();
    }


    public final String getHTMLText()
    {
        // Before a successful load this asks the NOOP handle rather than the page.
        return mJavaScriptHandle.getBodyContent();
    }


    public final void loadHtmlPage(WebEngineLoadCompleteListener listener)
    {
        // A disposed skin cannot load; a load that already succeeded is refused below so page
        // state and the installed handle are not replaced.
        Preconditions.checkState(!mIsDisposed);
        if (mIsInitialized) {
            HtmlEditorLogger.printErrorWithPrefix(
                    "Cannot re-load the html once it has been loaded. Please use HtmlBasedEditor.resetContent() instead.",
                    mEditorName);
            listener.failed();
            return;
        }
        mLoadedListener = listener;
        // The page path is resolved with getClass().getResource, so a relative path is looked up
        // in this class's package on the classpath.
        String pageUrl = getClass().getResource(mEditorHtmlPage).toExternalForm();

        // Loading is asynchronous; the listener is told the result later by the load-state
        // listener set up in setupChangeListeners.
        mWebView.getEngine().load(pageUrl);
    }


    public boolean handleCommand(EditorCommand command)
    {
        Preconditions.checkState(!mIsDisposed);
        // Disabled commands are ignored and report false without touching the page.
        if (!mEnabledCommands.contains(command)) {
            return false;
        }
        if (!canHandleCommand(command)) {
            mJavaScriptHandle
                    .displayWarningNextToCurrentSection("The Sections of the template cannot be edited. "
                            + "They are defined in the document model.");
            return false;
        }
        String commandName = command.getCommandName();
        // Flips the command's current state: if queryCommandState says bold is on, the argument
        // passed is "false", and if off, "true".
        return executeCommand(commandName, Boolean.toString(!getCommandState(commandName)));
    }


    /**
     * Allows a command when sections are modifiable, when it does not mutate text, or when the
     * caret is not in Section text; only a mutating command inside a locked Section is refused.
     */
    private boolean canHandleCommand(EditorCommand command)
    {
        if (mModifySectionsEnabled) {
            return true;
        }

        if (!command.isMutatingCommand()) {
            return true;
        }
        return mJavaScriptHandle.getCurrentTextType() != TextType.Section;
    }


    public void debugDom()
    {
        Preconditions.checkState(!mIsDisposed);
        HtmlEditorLogger.printTraceWithPrefix(HtmlEditorUtilities.formatHtmlForLogging(getHTMLText()), mEditorName);
    }


    public void insertTextAtCursor(String contentToInsert)
    {
        Preconditions.checkState(!mIsDisposed);
        // Blank input is ignored and listeners are not notified.
        if (StringCheck.isStringBlank(contentToInsert)) {
            return;
        }
        if (!canInsertConent()) {
            mJavaScriptHandle
                    .displayWarningNextToCurrentSection("The Sections of the template cannot be edited. "
                            + "They are defined in the document model.");
            return;
        }
        mJavaScriptHandle.insertTextAtCursor(contentToInsert);
        fireContentChanged();
    }


    public void insertHtmlAtCursor(String html)
    {
        Preconditions.checkState(!mIsDisposed);
        if (StringCheck.isStringBlank(html)) {
            return;
        }
        if (!canInsertConent()) {
            mJavaScriptHandle
                    .displayWarningNextToCurrentSection("The Sections of the template cannot be edited. "
                    + "They are defined in the document model.");
            return;
        }
        mJavaScriptHandle.insertHtmlAtCursor(html);
        fireContentChanged();
    }


    /**
     * Unlike canHandleCommand there is no mutating check, because every insertion changes text.
     */
    private boolean canInsertConent()
    {
        if (mModifySectionsEnabled) {
            return true;
        } else {
            return mJavaScriptHandle.getCurrentTextType() != TextType.Section;
        }
    }


    /**
     * Replaces the whole body; afterwards isDirty is false because the baseline is read back from
     * the page after the write.
     */
    public void setContent(String newContent)
    {
        Preconditions.checkState(!mIsDisposed);
        mJavaScriptHandle.setBodyContent(newContent);
        // Section drag and drop is disabled again after each replacement, since the new body
        // brings fresh section elements.
        if (!mModifySectionsEnabled) {
            mJavaScriptHandle.disableDragAndDropOnSections();
        }
        mInitialEditorContent = getHTMLText();
        fireContentChanged();
    }


    public void selectNextSection()
    {
        Preconditions.checkState(!mIsDisposed);
        mJavaScriptHandle.selectNextSection();
    }


    public void selectPreviousSection()
    {
        Preconditions.checkState(!mIsDisposed);
        mJavaScriptHandle.selectPreviousSection();
    }


    /**
     * Ignored when sections are locked, and also while the caret sits in an unordered or ordered
     * list.
     */
    public void toggleSection()
    {
        Preconditions.checkState(!mIsDisposed);
        if (!mModifySectionsEnabled) {
            return;
        }
        if (getCommandState("insertUnorderedList") || getCommandState("insertOrderedList")) {
            return;
        }
        mJavaScriptHandle.toggleSection();
        fireContentChanged();
    }


    public void setSpellCheckingOn(boolean on)
    {
        Preconditions.checkState(!mIsDisposed);
        mEditorSpellChecker.setOn(on);
    }


    public boolean isSpellCheckingOn()
    {
        Preconditions.checkState(!mIsDisposed);
        return mEditorSpellChecker.isOn();
    }


    public void setCarretPosition(int position)
    {
        Preconditions.checkState(!mIsDisposed);
        mJavaScriptHandle.setCaretPosition(position);
    }


    /**
     * Compares the baseline from setContent with the current body; before any setContent the
     * baseline is null, so the result depends on how StringCheck.stringsEqual treats null.
     */
    public boolean isDirty()
    {
        Preconditions.checkState(!mIsDisposed);
        return !StringCheck.stringsEqual(mInitialEditorContent, getHTMLText());
    }


    /**
     * Not guarded by checkState; the flag is set first so a load completing later is ignored by
     * handleLoadComplete.
     */
    @Override
    public void dispose()
    {
        mIsDisposed = true;
        // The spell checker is cancelled and listeners cleared before the handle goes, so no check
        // or notification runs against a disposed page.
        mEditorSpellChecker.cancel();
        mEditorListeners.clearListeners();
        mJavaScriptHandle.dispose();
        if (mWebPage != null) {
            mWebPage.dispose();
        }
        // super.dispose runs only while the skin still has its control.
        if (getSkinnable() != null) {
            super.dispose();
        }
    }


    public void printDomTree()
    {
        Preconditions.checkState(!mIsDisposed);
        mJavaScriptHandle.printDomTree();
    }


    public void paste()
    {
        Preconditions.checkState(!mIsDisposed);

        // Content is raw text when this editor put it on the clipboard, otherwise text formatted
        // by EditorClipboard for plain-text sources; an empty clipboard does nothing.
        String clipboardContent = mEditorClipboard.getClipboardContents();
        if (StringCheck.isStringEmpty(clipboardContent)) {
            return;
        }
        if (!canInsertConent()) {
            mJavaScriptHandle
                    .displayWarningNextToCurrentSection("The Sections of the template cannot be edited. "
                            + "They are defined in the document model.");
            return;
        }

        // The range of inserted content is passed to listeners before the content-change notice.
        EditorTextRange pastedTextRange = mJavaScriptHandle.insertHtmlAtCursor(clipboardContent);
        mEditorListeners.onAfterPaste(pastedTextRange);
        mEditorListeners.onContentChanged();
    }


    public void copy()
    {
        Preconditions.checkState(!mIsDisposed);

        // Selected HTML is copied, so a paste back into an editor returns the markup unchanged
        // while EditorClipboard still owns the clipboard.
        String selectedContent = mJavaScriptHandle.getSelectedHtml();
        if (StringCheck.isStringEmpty(selectedContent)) {
            return;
        }
        mEditorClipboard.setClipboardContents(selectedContent);
    }


    public void cut()
    {
        Preconditions.checkState(!mIsDisposed);
        String selectedContent = mJavaScriptHandle.getSelectedHtml();
        if (StringCheck.isStringEmpty(selectedContent)) {
            return;
        }
        mEditorClipboard.setClipboardContents(selectedContent);
        // Deletion happens only after the selection is on the clipboard, and an empty selection
        // neither copies nor deletes.
        mJavaScriptHandle.deleteSelection();
        mEditorListeners.onContentChanged();
    }


    /**
     * Returns true when the event is consumed. Inside a locked Section every Enter event type is
     * consumed, but the warning is shown only on KEY_PRESSED so one keystroke warns once.
     * Otherwise only KEY_TYPED reaches the page script, and pressed or released events return
     * false.
     */
    public boolean handleEnterEvent(KeyEvent evt)
    {
        if (mJavaScriptHandle.getCurrentTextType() == TextType.Section && !mModifySectionsEnabled) {
            if (KeyEvent.KEY_PRESSED.equals(evt.getEventType())) {
                mJavaScriptHandle
                        .displayWarningNextToCurrentSection("The Sections of the template cannot be edited. "
                        + "They are defined in the document model.");
            }
            return true;
        }

        if (!KeyEvent.KEY_TYPED.equals(evt.getEventType())) {
            return false;
        }
        boolean handled = mJavaScriptHandle.handleEnterPressed();
        if (handled) {
            fireContentChanged();
        }
        return handled;
    }


    /**
     * Listeners are notified only when the script reports that the list was toggled.
     */
    public void toggleUnorderedList()
    {
        if (mJavaScriptHandle.toggleUnorderedList()) {
            fireContentChanged();
        }
    }


    /**
     * The script decides whether it handled the key; only a handled backspace notifies listeners,
     * and the return value tells the caller whether to consume the event.
     */
    public boolean handleBackSpaceEvent()
    {
        boolean handled = mJavaScriptHandle.handleBackSpace();
        if (handled) {
            fireContentChanged();
        }
        return handled;
    }


    /**
     * Same contract as handleBackSpaceEvent, for the Delete key.
     */
    public boolean handleDeleteEvent()
    {
        boolean handled = mJavaScriptHandle.handleDelete();
        if (handled) {
            fireContentChanged();
        }
        return handled;
    }


    /**
     * Fires no content change notice, whatever the script returns.
     */
    public boolean handleCtrlLeftEvent()
    {
        return mJavaScriptHandle.handleCtrlLeft();
    }


    @VisibleForTesting
    public EditorListener getEditorListeners()
    {
        return mEditorListeners;
    }


    /**
     * A one-cell grid whose column and row grow ALWAYS, so the WebView fills the whole skin.
     */
    private void initialize()
    {
        GridPane grid = new GridPane();
        grid.getStyleClass().add("custom-html-editor");

        getChildren().add(grid);

        grid.add(mWebView, 0, 0);

        ColumnConstraints horizontalConstraints = new ColumnConstraints();
        horizontalConstraints.setHgrow(Priority.ALWAYS);

        RowConstraints verticalConstraints = new RowConstraints();
        verticalConstraints.setVgrow(Priority.ALWAYS);

        grid.getColumnConstraints().add(horizontalConstraints);
        grid.getRowConstraints().add(verticalConstraints);

        setupChangeListeners();
        mWebView.setFocusTraversable(true);
    }


    private void setupChangeListeners()
    {
        // Focus given to the control is passed on to the WebView; runLater moves the request to a
        // later turn of the FX thread, after the current focus change has been handled.
        getSkinnable().focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
                    final Boolean newValue)
            {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (newValue) {
                            mWebView.requestFocus();
                        }
                    }
                });
            }
        });
        // Mirrors WebView focus into the page as WebKit focus events, so the page's own focus
        // state follows the view.
        mWebView.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
            {
                if (newValue) {
                    mWebPage.dispatchFocusEvent(new WCFocusEvent(WCFocusEvent.FOCUS_GAINED, 0));
                } else {
                    mWebPage.dispatchFocusEvent(new WCFocusEvent(WCFocusEvent.FOCUS_LOST, 0));
                }
            }
        });
        mWebView.getEngine().getLoadWorker().stateProperty().addListener(new ChangeListener<State>() {
            @Override
            public void changed(ObservableValue ov, State oldState, State newState)
            {
                // FAILED and CANCELLED notify the listener then reset it; SUCCEEDED resets it in
                // handleLoadComplete's finally block.
                switch (newState) {
                case FAILED:
                    handleLoadFailed();
                    mLoadedListener = WebEngineLoadCompleteListener.NOOP_LISTENER;
                    break;
                case CANCELLED:
                    handleLoadCancelled();
                    mLoadedListener = WebEngineLoadCompleteListener.NOOP_LISTENER;
                    break;
                case SUCCEEDED:
                    handleLoadComplete();
                    break;
                default:
                    break;
                }
            }

        });
    }


    private void setupSpellChecking(HtmlEditorContentListener editorKeyListener)
    {
        mEditorSpellChecker = EditorSpellCheckController.createSpellCheckController(mIntialSpellCheckerOn,
                mJavaScriptHandle, mEditorListeners, editorKeyListener, mDictionaryProvider, SPELL_CHECKING_FREQUENCY);
    }


    public void addEditorListener(EditorListener editorListener)
    {
        mEditorListeners.addListener(editorListener);
    }


    @VisibleForTesting
    public WebView getWebView()
    {
        return mWebView;
    }


    /**
     * Runs on SUCCEEDED. Order matters: the body is made editable, the handle is created, console
     * and key listener are installed, the spell checker is built from that key listener, then the
     * text builder; only then is the listener told loaded and the skin marked initialized. On
     * EditorException the listener gets failed and mIsInitialized stays false, so loadHtmlPage may
     * be called again.
     */
    private void handleLoadComplete()
    {
        // A load finishing after dispose is logged and dropped without touching the disposed page.
        if (mIsDisposed) {
            HtmlEditorLogger.printTraceWithPrefix(
                    "Ignored a load complete event because editor has alreday been disposed", mEditorName);
            return;
        }
        setContentEditable(true);
        try {
            mJavaScriptHandle = SyrobexJavascriptHandle.createHandle(mWebView.getEngine());
            mJavaScriptHandle.setJavascriptMember("console", (new Console(mEditorName)));
            HtmlEditorContentListener editorKeyListener = new HtmlEditorContentListener(mQuickTextShortcutProvider,
                    mJavaScriptHandle, mEditorListeners, mModifySectionsEnabled);
            mJavaScriptHandle.setEditorKeyListener(editorKeyListener);
            setupSpellChecking(editorKeyListener);
            setupEditorTextBuilder();
            mLoadedListener.loaded();
            mIsInitialized = true;
        } catch (EditorException e) {
            mLoadedListener.failed();
            HtmlEditorLogger.printExceptionWithPrefix(
                    "Failed to construct JavascriptHandle for the Syrobex JS object.", e, mEditorName);
        } finally {
            mLoadedListener = WebEngineLoadCompleteListener.NOOP_LISTENER;
        }
    }


    /**
     * Exposes a JavascriptEditorTextBuilder to page script as the member named textBuilder.
     */
    private void setupEditorTextBuilder()
    {
        mJavaScriptHandle.setJavascriptMember("textBuilder", new JavascriptEditorTextBuilder(mJavaScriptHandle));
    }


    private void handleLoadCancelled()
    {
        mLoadedListener.cancelled();
    }


    private void handleLoadFailed()
    {
        mLoadedListener.failed();
    }


    /**
     * The HTML is captured before the command so a command that executes but leaves the HTML
     * identical sends no change notice; a command that fails to execute never notifies.
     */
    private boolean executeCommand(String command, String arguments)
    {
        String previousHtml = getHTMLText();

        boolean isCommandExecuted = mJavaScriptHandle.executeCommand(command, arguments);
        if (isCommandExecuted) {
            fireContentChangedIfNecessary(previousHtml);
        }

        return isCommandExecuted;
    }


    private void fireContentChangedIfNecessary(String previousHtml)
    {
        final String currentHtml = getHTMLText();
        if (!currentHtml.equals(previousHtml)) {
            fireContentChanged();
        }
    }


    private void fireContentChanged()
    {
        mEditorListeners.onContentChanged();
    }


    private boolean getCommandState(String command)
    {
        return mJavaScriptHandle.queryCommandState(command);
    }


    /**
     * Finds the first body element of the main frame's document and sets its contenteditable
     * attribute to "true" or "false".
     */
    private void setContentEditable(boolean enable)
    {
        HTMLDocument doc = (HTMLDocument) mWebPage.getDocument(mWebPage.getMainFrame());
        HTMLElement elem = (HTMLElement) doc.getDocumentElement();
        HTMLElement body = (HTMLElement) elem.getElementsByTagName("body").item(0);
        body.setAttribute("contenteditable", Boolean.toString(enable));
    }

}
