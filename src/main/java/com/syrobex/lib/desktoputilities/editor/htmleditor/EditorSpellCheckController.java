/*
 * Keeps the web editor's spelling marks current by re-checking the whole document on a background
 * timer. The constructor registers a listener that sets a content-changed flag and binds the
 * spell-checker bridge to the page script. It then starts a java.util.Timer whose task calls
 * checkSpellingIfNecessary every spellCheckFrequency milliseconds. That method clears the flag and
 * runs the document check on the JavaFX thread. setOn switches the bridge, the per-keystroke
 * handlers and the spelling tags together. createSpellCheckController returns
 * NOOP_SPELL_CHECK_CONTROLLER when the dictionary has no words.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor;

import com.google.common.annotations.VisibleForTesting;
import com.syrobex.lib.desktoputilities.editor.EditorListener;
import com.syrobex.lib.desktoputilities.editor.EditorListenerAdapter;
import com.syrobex.lib.desktoputilities.editor.GenericSpellChecker;
import com.syrobex.lib.desktoputilities.editor.JazzyBasedSpellChecker;
import com.syrobex.lib.desktoputilities.editor.dictionaries.DictionaryProvider;
import com.syrobex.lib.desktoputilities.editor.htmleditor.utils.EditorEventHandlers;
import com.syrobex.lib.desktoputilities.editor.htmleditor.utils.HtmlEditorContentListener;
import com.syrobex.lib.desktoputilities.editor.htmleditor.utils.HtmlEditorLogger;
import com.syrobex.lib.desktoputilities.editor.htmleditor.utils.SpellCheckerBridge;
import com.syrobex.lib.desktoputilities.util.JavaFxUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class EditorSpellCheckController implements SpellCheckController {

  /**
   * Bounds how long the timer thread blocks in checkSpellingIfNecessary waiting for the JavaFX
   * thread.
   */
  private static final int SPELL_CHECKING_TIMEOUT = 20; // in seconds
  private static final String SPELL_CHECKER_MEMBER_NAME = "spellChecker";

  /**
   * Starts false whatever the constructor argument is. That way setOn(true) from start is a real
   * change and installs the handlers, while setOn(false) finds nothing to undo and returns.
   */
  private final AtomicBoolean mAutoSpellCheckerOn;
  private final JavascriptHandle mJavascriptHandle;
  private final EditorListeners mEditorListeners;
  /**
   * Set by the content listener and by setOn(true), and cleared atomically by the timer task.
   */
  private final AtomicBoolean mContentHasChanged;
  private final EditorListener mListener;
  private final SpellCheckerBridge mSpellCheckerBridge;
  private final WordTypedEventHandler mWordTypedSpellCheckHandler;
  private final KeyUpEventHandler mCharacterDeletedSpellCheckHandler;
  private final HtmlEditorContentListener mEditorContentListener;
  /**
   * The thread created by new Timer() is not a daemon thread. It runs until cancel() is called.
   */
  private final Timer mSpellCheckingTimer = new Timer();
  /**
   * Timer period in milliseconds. Timer.schedule throws IllegalArgumentException if it is zero or
   * negative.
   */
  private final long mSpellCheckFrequency;

  private EditorSpellCheckController(final boolean autoSpellCheckOn,
                                     final JavascriptHandle javascriptHandle,
                                     final EditorListeners editorListeners,
                                     final HtmlEditorContentListener editorContentListener,
                                     final SpellCheckerBridge spellCheckerBridge,
                                     final long spellCheckFrequency) {
    mEditorListeners = editorListeners;
    mEditorContentListener = editorContentListener;
    mSpellCheckFrequency = spellCheckFrequency;
    mAutoSpellCheckerOn = new AtomicBoolean(false);
    mJavascriptHandle = javascriptHandle;
    mContentHasChanged = new AtomicBoolean(false);
    mListener = createEditorListener(mContentHasChanged);
    // Content-change events arrive on the Swing thread through EditorListeners, so the flag may be
    // set slightly after the edit.
    mEditorListeners.addListener(mListener);
    mSpellCheckerBridge = spellCheckerBridge;
    mWordTypedSpellCheckHandler = EditorEventHandlers.createSpellingCheckHandler(javascriptHandle);
    mCharacterDeletedSpellCheckHandler = EditorEventHandlers.createCharacterDeletedEventHandler(javascriptHandle);
    mJavascriptHandle.setSpellChecker(mSpellCheckerBridge);
    // Must come last, after every field is assigned, because the timer task may run at once on
    // another thread and reads these fields.
    start(autoSpellCheckOn);
  }

  @Override
  public void setOn(final boolean on) {
    // Succeeds only when the state actually changes. A second setOn(true) returns here, so the
    // handlers are never added twice.
    if (!mAutoSpellCheckerOn.compareAndSet(!on, on)) {
      return;
    }
    mSpellCheckerBridge.setSpellCheckingOn(on);
    if (on) {
      addAllSpellCheckListeners();
      // Forces a full check on the next tick, so text edited while spell checking was off gets
      // marked.
      mContentHasChanged.set(true);
    } else {
      mJavascriptHandle.removeAllSpellCheckTags();
      removeAllSpellCheckListeners();
    }
  }

  @Override
  public boolean isOn() {
    return mAutoSpellCheckerOn.get();
  }

  @Override
  public void cancel() {
    mSpellCheckingTimer.cancel();
    removeAllSpellCheckListeners();
  }

  private void addAllSpellCheckListeners() {
    mEditorContentListener.addWordTypedHandler(mWordTypedSpellCheckHandler);
    mEditorContentListener.addKeyUpHandler(mCharacterDeletedSpellCheckHandler);
  }

  private void removeAllSpellCheckListeners() {
    mEditorContentListener.removeWordTypedHandler(mWordTypedSpellCheckHandler);
    mEditorContentListener.removeKeyUpHandler(mCharacterDeletedSpellCheckHandler);
  }

  /**
   * Delay 0 runs the first tick immediately on the timer thread, then repeats spaced by
   * mSpellCheckFrequency. Because setOn runs after scheduling, that first tick can still see the
   * feature off and skip.
   */
  private void start(boolean on) {
    mSpellCheckingTimer.schedule(new TimerTask() {
      public void run() {
        checkSpellingIfNecessary();
      }
    }, 0, mSpellCheckFrequency);
    setOn(on);
  }

  @VisibleForTesting
  public void checkSpellingIfNecessary() {
    // Tested before the flag, so edits made while off keep the flag set rather than consuming it.
    if (!mAutoSpellCheckerOn.get()) {
      HtmlEditorLogger.printDebug("skipping spell check since auto spell check is turned off");
      return;
    }
    // Cleared before the check runs. An edit made during a check sets the flag again, and the next
    // tick checks once more.
    if (!mContentHasChanged.compareAndSet(true, false)) {
      HtmlEditorLogger.printDebug("skipping spell check since the content has not changed.");
      return;
    }
    try {
      // Blocks the timer thread for up to 20 s. A slow check delays later ticks, because Timer
      // spaces each run from the previous one. A failed or timed-out check leaves the flag
      // cleared, so nothing is re-checked until the next edit.
      JavaFxUtils.invokeAndWait(new Runnable() {
        @Override
        public void run() {
          mJavascriptHandle.checkDocumentSpelling();
        }
      }, SPELL_CHECKING_TIMEOUT, TimeUnit.SECONDS);
    } catch (ExecutionException e) {
      HtmlEditorLogger.printException("Error while spell checking", e);
    } catch (InterruptedException e) {
      HtmlEditorLogger.printException("Interrupted while spell checking", e);
    } catch (TimeoutException e) {
      HtmlEditorLogger.printException("Spell checking took longer than: " + SPELL_CHECKING_TIMEOUT + " seconds.", e);
    }
  }

  /**
   * An empty word list yields the no-op checker. Any other list gets a Jazzy-based checker over
   * the provider.
   */
  private static GenericSpellChecker createSpellChecker(DictionaryProvider dictionaryProvider) {
    if (dictionaryProvider.getWordList().isEmpty()) {
      return GenericSpellChecker.NOOP_SPELL_CHECKER;
    } else {
      return new JazzyBasedSpellChecker(dictionaryProvider);
    }
  }

  /**
   * Only onContentChanged is overridden, so the other editor events pass through the adapter
   * without effect.
   */
  private static EditorListener createEditorListener(final AtomicBoolean contentHasChanged) {
    return new EditorListenerAdapter() {
      @Override
      public void onContentChanged() {
        contentHasChanged.set(true);
      }
    };
  }

  public static SpellCheckController createSpellCheckController(final boolean autoSpellCheckOn,
                                               final JavascriptHandle javascriptHandle,
                                               final EditorListeners editorListeners,
                                               final HtmlEditorContentListener editorContentListener,
                                               final DictionaryProvider dictionaryProvider,
                                               long spellCheckFrequency) {
    // With no words, a disabled bridge around the no-op checker is bound to the page's
    // spellChecker member. The shared no-op controller is returned, so no timer thread or handlers
    // are created.
    if (dictionaryProvider.getWordList().isEmpty()) {
      HtmlEditorLogger.printWarning("No words provided for spell checking, spell cheking has been disabled");
      javascriptHandle.setJavascriptMember(SPELL_CHECKER_MEMBER_NAME, new SpellCheckerBridge(GenericSpellChecker.NOOP_SPELL_CHECKER, false));
      return NOOP_SPELL_CHECK_CONTROLLER;
    } else {
      // The bridge starts in the autoSpellCheckOn state. The constructor's setOn then sets it
      // again only when autoSpellCheckOn is true.
      return createSpellCheckController(autoSpellCheckOn, javascriptHandle, editorListeners, editorContentListener, new SpellCheckerBridge(createSpellChecker(dictionaryProvider), autoSpellCheckOn), spellCheckFrequency);
    }
  }

  /**
   * Takes a ready-made bridge and skips the dictionary check, so a controller with a timer is
   * always built.
   */
  @VisibleForTesting
  public static SpellCheckController createSpellCheckController(final boolean autoSpellCheckOn,
                                               final JavascriptHandle javascriptHandle,
                                               final EditorListeners editorListeners,
                                               final HtmlEditorContentListener editorContentListener,
                                               final SpellCheckerBridge spellCheckerBridge,
                                               final long spellCheckFrequency) {
      return new EditorSpellCheckController(autoSpellCheckOn, javascriptHandle, editorListeners, editorContentListener, spellCheckerBridge, spellCheckFrequency);
  }

}
