/*
 * Wraps a JavaFX CustomHtmlEditor in a Swing JFXPanel and exposes it as an Editor. The constructor
 * builds the JavaFX editor on the FX thread and loads the base page. It then records the HTML of
 * the blank document, which resetContent restores and isDocumentEmpty compares against. Mutating
 * calls post work with Platform.runLater and return before it runs. Reads block the caller on the
 * FX thread for up to 30 s. Content passes through ReportRisConverter on the way in (setContent)
 * and the way out (getContent). A static key dispatcher rewrites typed newlines for every JFXPanel
 * in the application.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor;

import GuiUtilities.Event.EventQueueUtilities;

import StringUtilities.StringCheck;

import com.google.common.annotations.VisibleForTesting;
import com.syrobex.lib.desktoputilities.editor.DefaultEditorWrapper;
import com.syrobex.lib.desktoputilities.editor.Editor;
import com.syrobex.lib.desktoputilities.editor.EditorContent;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.editor.EditorListener;
import com.syrobex.lib.desktoputilities.editor.TableConfiguration;
import com.syrobex.lib.desktoputilities.editor.TextRange;
import com.syrobex.lib.desktoputilities.editor.dictionaries.DictionaryProvider;
import com.syrobex.lib.desktoputilities.editor.htmleditor.utils.HtmlEditorLogger;
import com.syrobex.lib.desktoputilities.editor.htmleditor.utils.HtmlEditorUtilities;
import com.syrobex.lib.desktoputilities.preferences.DesktopUtilitiesPreferenceUtils;
import com.syrobex.lib.desktoputilities.quicktext.ShortcutQuickTextProvider;
import com.syrobex.lib.desktoputilities.util.JavaFxUtils;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;

import javax.swing.JComponent;

public class HtmlBasedEditor implements Editor {

  /**
   * Upper wait for blocking reads (getRawContent, isDirty) that run on the FX thread.
   */
  private static final int JFX_TIMEOUT_IN_SEC = 30;

  /**
   * Not final because initFX assigns it on the FX thread. The latch in init makes that write
   * visible to the constructing thread.
   */
  private CustomHtmlEditor mEditor;
  private final DisposableJFXPanel mEditorPanel;
  private final ReportRisConverter mReportRisConverter;
  private final String mEditorName;
  /**
   * Raw HTML of the blank document, captured by initHtml without passing through the converter.
   */
  private final AtomicReference mEmptyEditorContent;
  private final PreferenceNodeInterface mRootPreferenceNode;

  static {
    // Workaround for JavaFX bug (RT-20887) and BZ40868
    DebugUtilities.printTrace("Installing custom key event dispatcher to workaround " +
        "JavaFX bug (RT-20887) and BZ40868.");
    // Registered once when the class loads, and sees every key event in the application. Only
    // events whose focus owner is a JFXPanel go to processKeyEvent. Returning false lets normal
    // dispatch continue.
    DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
        new KeyEventDispatcher() {
          public boolean dispatchKeyEvent(KeyEvent e) {
            if (DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof JFXPanel) {
              return processKeyEvent(e);
            }
            return false;
          }
        }
    );

  }

  // JFXPanel that can detach itself from its parent container
  private abstract static class DisposableJFXPanel extends JFXPanel {
    public abstract void dispose();
  }

  public HtmlBasedEditor(final ShortcutQuickTextProvider quickTextProvider,
                         final DictionaryProvider dictionaryProvider,
                         final PreferenceNodeInterface rootPreferenceNode,
                         final ReportRisConverter reportRisConverter,
                         final List enabledCommands,
                         final String editorName,
                         final String editorHtmlFile) {
    mReportRisConverter = reportRisConverter;
    mEditorName = editorName;
    // dispose must be called on the Swing event thread. A panel with no parent is left as is.
    mEditorPanel = new DisposableJFXPanel() {

      @Override
      public void dispose() {
        EventQueueUtilities.ensureEventDispatcherThread();
        if (getParent() != null) {
          getParent().remove(this);
        }
      }
    };
    mEmptyEditorContent = new AtomicReference();
    mRootPreferenceNode = rootPreferenceNode;
    // Blocks the constructor, so it must not run on the FX thread. init waits for a runLater task
    // that could not start while that thread is blocked, so the constructor would sit out the 20 s
    // wait.
    init(quickTextProvider, dictionaryProvider, enabledCommands, editorName, editorHtmlFile);
  }

  private void init(final ShortcutQuickTextProvider quickTextProvider,
                    final DictionaryProvider dictionaryProvider,
                    final List enabledCommands,
                    final String editorName,
                    final String editorHtmlFile) {
    final CountDownLatch latch = new CountDownLatch(1);
    // The preference is read on the calling thread and passed into initFX as a plain value.
    final boolean autoSpellCheckerOn = DesktopUtilitiesPreferenceUtils.getSpellCheckEnabledPreference(mRootPreferenceNode);
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        initFX(quickTextProvider, dictionaryProvider, autoSpellCheckerOn, enabledCommands, editorName, editorHtmlFile);
        latch.countDown();
      }
    });
    try {
      // Waits at most 20 s for initFX to build the editor and attach the scene.
      latch.await(20, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      throw new RuntimeException("No editor for you!", e);
    }
    try {
      // Runs after the editor exists because initHtml calls mEditor through the load listener.
      initHtml();
    } catch (EditorException e) {
      throw new RuntimeException("Unable to load base editor content", e);
    }
  }

  private void initFX(final ShortcutQuickTextProvider quickTextProvider,
                      final DictionaryProvider dictionaryProvider,
                      final boolean autoSpellCheckerOn,
                      final List enabledCommands,
                      final String editorName,
                      final String editorHtmlFile) {
    mEditor = new CustomHtmlEditor(quickTextProvider, dictionaryProvider, autoSpellCheckerOn, enabledCommands, editorName, editorHtmlFile);
    Scene scene = new Scene(mEditor);
    mEditorPanel.setScene(scene);
  }

  public void addEditorListener(final EditorListener listener) {
    mEditor.addEditorListener(listener);
  }

  public JComponent getComponent() {
    return mEditorPanel;
  }

  @Override
  public void resetContent() throws EditorException {
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        mEditor.setContent(new EditorContent((String) mEmptyEditorContent.get()));
      }
    });
  }

  private void initHtml() throws EditorException {
    final CountDownLatch load = new CountDownLatch(1);
    final AtomicBoolean isLoaded = new AtomicBoolean(false);
    // All three callbacks release the latch, so a cancelled or failed load ends the wait at once.
    // Only loaded() marks success.
    final WebEngineLoadCompleteListener loadListener = new WebEngineLoadCompleteListener() {
      @Override
      public void loaded() {
        HtmlEditorLogger.printTraceWithPrefix("Content successfully loaded.", mEditorName);
        // A single empty paragraph is put in before the baseline is read. The recorded empty
        // content is therefore that paragraph as the editor renders it.
        mEditor.setContent(HtmlEditorUtilities.buildEditorContent("<P><BR/></P>"));
        isLoaded.set(true);
        load.countDown();
      }

      @Override
      public void cancelled() {
        HtmlEditorLogger.printTraceWithPrefix("Content load cancelled during initialization.", mEditorName);
        load.countDown();
      }

      @Override
      public void failed() {
        HtmlEditorLogger.printTraceWithPrefix("Content failed to load during initialization.", mEditorName);
        load.countDown();
      }
    };
    JavaFxUtils.invokeNowOrLater(new Runnable() {
      @Override
      public void run() {
        mEditor.loadHtmlPage(loadListener);
      }
    });
    try {
      load.await(20, TimeUnit.SECONDS);
      // Covers a cancelled load, a failed load and the 20 s timeout alike. init turns this
      // exception into a RuntimeException.
      if (!isLoaded.get()) {
        throw new EditorException("No editor for you! Can't reset base editor content");
      }
      // Read after loaded() has set the blank paragraph, so it captures the editor's own form of
      // an empty document.
      String rawContent = getRawContent();
      mEmptyEditorContent.set(rawContent);
    } catch (InterruptedException e) {
      throw new EditorException("No editor for you! Can't reset base editor content", e);
    }
  }

  @Override
  public EditorContent getReport() {
    return null;
  }

  @Override
  public void setTemplate(final EditorContent editorContent) {
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        // The template is set as given, without ReportRisConverter, unlike setContent.
        mEditor.setContent(editorContent);
      }
    });
  }

  @Override
  public void setContent(final EditorContent newContent) {
    Platform.runLater(new Runnable() {
      public void run() {
        try {
          final String convertedContent;
          // Null content or an empty string falls back to the same blank paragraph initHtml uses.
          // Other text is converted to the editor format first.
          if (newContent != null && !StringCheck.isStringEmpty(newContent.getContent())) {
            convertedContent = mReportRisConverter.convertToEditorFormat(newContent.getContent());
          } else {
            convertedContent = "<P><BR/></P>";
          }
          mEditor.setContent(new EditorContent(convertedContent));
        } catch (ReportRisConverterException e) {
          // Runs inside the FX task. The error text shows in the editor, and the exception is
          // thrown on the FX thread, not to the caller of setContent, which has already returned.
          mEditor.setContent(new EditorContent("Failed to convert report content. Please contact your PACS administrator."));
          throw new IllegalStateException("Error while trying to convert the editor content.", e);
        }
      }
    });
  }

  @Override
  public EditorContent getContent() throws EditorException {
    try {
      // Blocks for the raw HTML, then converts it to the RIS format. Converter errors become
      // EditorException.
      String convertedContent = mReportRisConverter.convertToRisFormat(getRawContent());
      return new EditorContent(convertedContent);
    } catch (ReportRisConverterException e) {
      throw new EditorException("Error while converting raw content.", e);
    }
  }

  @Override
  public EditorContent getContent(final TextRange range) {
    return null;
  }

  @Override
  public void replaceContent(final TextRange range, final EditorContent content) {

  }

  @Override
  public TextRange insertContent(final EditorContent content, final boolean moveToEndOfNewFragment) {
    // The insertion happens later on the FX thread, so no range is known when this method returns
    // null.
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        mEditor.insertContent(content, moveToEndOfNewFragment);
      }
    });
    return null;
  }

  @Override
  public void insertText(final String text) {
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        mEditor.insertText(text);
      }
    });
  }

  @Override
  public void setTextSize(DefaultEditorWrapper.TextSize size) {

  }

  @Override
  public void setEnabled(final boolean enabled) {
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        // Re-enabling restores spell checking from the stored preference. Disabling always turns
        // it off, and it is switched before the editor's disabled state changes.
        if (enabled) {
          boolean spellCheckEnabledPreference = DesktopUtilitiesPreferenceUtils.getSpellCheckEnabledPreference(mRootPreferenceNode);
          mEditor.setAutomaticSpellCheck(spellCheckEnabledPreference);
        } else {
          mEditor.setAutomaticSpellCheck(false);
        }
        mEditor.setDisable(!enabled);
      }
    });
  }

  @Override
  public void toggleBold() {
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        mEditor.toggleBold();
      }
    });
  }

  @Override
  public void toggleUnderline() {
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        mEditor.toggleUnderline();
      }
    });
  }

  @Override
  public void toggleSubSection() {

  }

  @Override
  public void toggleItalic() {
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        mEditor.toggleItalic();
      }
    });
  }

  @Override
  public void toggleUnorderedList() {
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        mEditor.toggleUnorderedList();
      }
    });
  }

  @Override
  public void toggleOrderedList() {
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        mEditor.toggleOrderedList();
      }
    });
  }

  @Override
  public void toggleSection() {
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        mEditor.toggleSection();
      }
    });
  }

  public void toggleAutomaticSpellCheck() {
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        // Reads and flips the state on the FX thread, then stores it. The stored value is what
        // setEnabled(true) and the next editor's constructor pick up.
        boolean spellCheckOn = !mEditor.isAutomaticSpellCheck();
        mEditor.setAutomaticSpellCheck(spellCheckOn);
        DesktopUtilitiesPreferenceUtils.setSpellCheckEnabledPreference(mRootPreferenceNode, spellCheckOn);
      }
    });
  }

  @Override
  public void insertTable(final TableConfiguration configuration) {

  }

  @Override
  public void redo() {

  }

  @Override
  public void undo() {

  }

  @Override
  public void navigateToNextSection() {

  }

  @Override
  public void navigateToPreviousSection() {

  }

  @Override
  public void navigateToNextField() {

  }

  @Override
  public void navigateToPreviousField() {

  }

  @Override
  public boolean isCursorInField() {
    return false;
  }

  @Override
  public TextRange getCurrentRange() {
    return null;
  }

  @Override
  public TextRange getCurrentFieldRange() {
    return null;
  }

  @Override
  public TextRange getContentRange() {
    return null;
  }

  @Override
  public void selectRange(final TextRange range) {

  }

  @Override
  public void setAdditionalContextMenuItems(final List items) {

  }

  @Override
  public boolean isDocumentEmpty() {
    // Compares raw HTML text with the baseline. Any difference, even in markup alone, counts as
    // not empty.
    return StringCheck.stringsEqual((String) mEmptyEditorContent.get(), getRawContent());
  }

  @Override
  public boolean isSelectionAtStartOfDocument() {
    return false;
  }

  @Override
  public boolean isStartOfDocument(final TextRange range) {
    return false;
  }

  @Override
  public boolean isEndOfDocument(final TextRange range) {
    return false;
  }

  @Override
  public void fieldSafeDelete(final boolean value) {

  }

  @Override
  public boolean isDirty() {
    // Blocks the caller for up to 30 s while mEditor.isDirty runs on the FX thread.
    return (boolean) JavaFxUtils.invokeAndWaitNoThrow(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        return mEditor.isDirty();
      }
    }, JFX_TIMEOUT_IN_SEC, TimeUnit.SECONDS);
  }

  @Override
  public void dispose() {
    HtmlEditorLogger.printTraceWithPrefix("About to dispose HtmlBasedEditor.", mEditorName);
    // The FX editor and the Swing panel are each disposed on their own thread. The two queued
    // tasks have no ordering between them.
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        mEditor.dispose();
      }
    });

    EventQueueUtilities.invokeNowOrLater(new Runnable() {
      @Override
      public void run() {
        mEditorPanel.dispose();
      }
    });
  }

  @VisibleForTesting
  public CustomHtmlEditor getEditor() {
    return mEditor;
  }

  public String getRawContent() {
    // On the FX thread the text is read directly, which avoids waiting on a task queued to the
    // same thread.
    if (Platform.isFxApplicationThread()) {
      return mEditor.getHtmlText();
    } else {
      return JavaFxUtils.invokeAndWaitNoThrow(new Callable<String>() {
        @Override
        public String call() {
          return mEditor.getHtmlText();
        }
      }, JFX_TIMEOUT_IN_SEC, TimeUnit.SECONDS);
    }
  }

  @VisibleForTesting
  public static boolean processKeyEvent(KeyEvent e) {
    // For example, a KEY_TYPED event with '\n' reaches the panel as '\r'. KEY_PRESSED and
    // KEY_RELEASED events pass unchanged, and false is always returned so dispatch continues.
    if (e.getID() == KeyEvent.KEY_TYPED && e.getKeyChar() == '\n') {
      e.setKeyChar('\r');
    }
    return false;
  }
}
