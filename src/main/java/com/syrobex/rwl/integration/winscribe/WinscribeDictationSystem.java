/*
 * Plugs WinScribe into the third-party dictation framework through a WinscribeInterface. startUp
 * connects and then logs the author on. openDictationHook records the one item currently open, and
 * closing prompts, completion and discard act only when the given id matches it. Completion or
 * discard sends a COMPLETE or CANCEL end action as a task while a non-modal dialog is shown, waits
 * up to 30 seconds, and forgets the current item on success. Closing the system disconnects after
 * the superclass has closed.
 */
package com.syrobex.rwl.integration.winscribe;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import Notification.Notifier;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.desktoputilities.workflow.CloseCommand;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata.ClosingContext;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dictation.AsynchronousDictationSystemUtilities.AudioPanel;
import com.syrobex.rwl.dictation.AudioPanelMode;
import com.syrobex.rwl.dictation.DictationFinalizer;
import com.syrobex.rwl.dictation.DictationSystemBuilder;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemPreferences;
import com.syrobex.rwl.dictation.DictationSystemUtilities;
import com.syrobex.rwl.dictation.NextOrderCommand;
import com.syrobex.rwl.dictation.transfermanager.NoAudioTransferManager;
import com.syrobex.rwl.integration.ThirdPartyDictationSynchronizationStrategy;
import com.syrobex.rwl.integration.ThirdPartyDictationSystem;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.CancellationException;
import com.syrobex.tools.lib.concurrent.ExecutionException;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.worklist.integration.WorklistAuditSender;
import com.syrobex.worklist.integration.WorklistErrorList;

import java.awt.Dimension;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class WinscribeDictationSystem extends ThirdPartyDictationSystem {

  public static final String WINSCRIBE_NAME = "WinScribe";

  /**
   * Maximum wait for an end action in executeWinscribeAction: 30000 ms, that is 30 seconds.
   */
  private static final int COMMUNICATION_TIMEOUT_MS = 30000;

  /**
   * The only button offered by the progress dialog.
   */
  private static final String CANCEL_OPTION = "Cancel";

  public static final DictationSystemBuilder WINSCRIBE_BUILDER = createBuilder();

  private final String mServiceUrl;
  private final String mWinscribeUsername;
  private final String mWinscribeApplicationPath;
  private final WinscribeInterface mWinScribeCommunicator;
  /**
   * Item last passed to openDictationHook. It is null before that and again after a successful
   * complete or discard, and it gates confirmClosingHook and executeWinscribeAction.
   */
  private UniversalWorkflowItemId mCurrentlyOpenedItemId;

  public WinscribeDictationSystem(WorklistDataService worklistDataService, WorklistAuditSender auditSender,
      Notifier notifier, WorklistErrorList errorList, LocalOrderStateTracker orderStateTracker, String serviceUrl,
      String winscribeUsername, String winscribeApplicationPath, NextOrderCommand nextOrderCommand,
      PreferenceNodeInterface preferenceNode, DictationSystemPreferences preferences,
      ThirdPartyDictationSynchronizationStrategy synchronizationStrategy, WinscribeInterface winscribeCommunicator,
      SessionIdTracker sessionIdTracker) {
    // The finalizer is built on NoAudioTransferManager.
    super(
        WINSCRIBE_NAME,
        worklistDataService,
        errorList,
        orderStateTracker,
        nextOrderCommand,
        preferenceNode,
        preferences,
        new DictationFinalizer(new NoAudioTransferManager(worklistDataService, auditSender, notifier)),
        synchronizationStrategy,
        sessionIdTracker);

    mServiceUrl = serviceUrl;
    mWinscribeUsername = winscribeUsername;
    mWinscribeApplicationPath = winscribeApplicationPath;
    mCurrentlyOpenedItemId = null;
    mWinScribeCommunicator = winscribeCommunicator;
  }

  /**
   * Connect must come first because authorLogon goes through the invokers that connect sets up.
   * Each failure is rewrapped with its own message and keeps the original as its cause.
   */
  final void startUp() throws WinscribeException {
    try {
      DebugManager.getDefault().printTrace("Staring WinScribe System ");
      mWinScribeCommunicator.connect();
    } catch (WinscribeException e) {
      throw new WinscribeException("WinScribe COM interface is not available. Verify that WinScribe is installed", e);
    }
    try {
      DebugManager.getDefault().printTrace(
          "Starting up WinScribe dictation system with the following parameters:" + "\n" + "ServiceUrl: "
              + mServiceUrl + "\n" + "WinscribeUsername:" + mWinscribeUsername + "\n" + "WinscribeApplicationPath:"
              + mWinscribeApplicationPath);
      // Arguments go as URL, application path, username, matching the interface order rather than
      // the field order.
      mWinScribeCommunicator.authorLogon(mServiceUrl, mWinscribeApplicationPath, mWinscribeUsername);
    } catch (WinscribeException e) {
      throw new WinscribeException("Unable to launch WinScribe", e);
    }
    DebugManager.getDefault().printTrace("WinScribe dictation system started.");
  }

  @Override
  public void threadSafeCloseDictationSystem() {
    super.threadSafeCloseDictationSystem();
    // Runs after the superclass has closed, and never throws.
    mWinScribeCommunicator.disconnect();
  }

  @Override
  public void openDictationHook(UniversalWorkflowItemId itemId) {
    // Only one item is tracked, so opening another replaces this one.
    mCurrentlyOpenedItemId = itemId;
    DebugManager.getDefault().printTrace(
        "Received itemId " + itemId.toString() + ". Marking this one as the current one in WinScribe dication system.");
  }

  @Override
  public List confirmClosingHook(UniversalWorkflowItemId itemId, boolean isSigned) {
    // Only the open item gets closing metadata. For example, with item A open, closing B yields an
    // empty list and so no prompt.
    if (mCurrentlyOpenedItemId != null && mCurrentlyOpenedItemId.equals(itemId)) {
      return Collections.singletonList(new ClosingMetadata(getClosingContext(),
          DictationSystemUtilities.createUnsavedDictationMessage(isSigned), createCloseCommand(itemId)));
    } else {
      return Collections.emptyList();
    }
  }

  @Override
  public void signalMarkAsCompleted(UniversalWorkflowItemId itemId) {
    // Also reached from the close command's save.
    executeWinscribeAction(itemId, createCompleteDictationCallable(), "complete");
  }

  /**
   * Discard sends CANCEL, save sends COMPLETE through signalMarkAsCompleted, and cancel leaves
   * WinScribe untouched.
   */
  public CloseCommand createCloseCommand(final UniversalWorkflowItemId itemId) {
    return new CloseCommand() {

      @Override
      public void discard() {
        executeWinscribeAction(itemId, createDiscardDictationCallable(), "cancel");
      }

      @Override
      public void save() {
        signalMarkAsCompleted(itemId);
      }

      @Override
      public void cancel() {
        // nothing to do
      }
    };
  }

  private void executeWinscribeAction(UniversalWorkflowItemId itemId, Callable callable, String action) {
    // Acts only on the open item. Any other id, or no open item, falls through to the error log at
    // the end.
    if (mCurrentlyOpenedItemId != null && mCurrentlyOpenedItemId.equals(itemId)) {
      Object[] options = new Object[]{CANCEL_OPTION};
      JOptionPane optionPanel = new JOptionPane(
          "Connecting to WinScribe to " + action + " the current dictation.",
          JOptionPane.PLAIN_MESSAGE,
          JOptionPane.DEFAULT_OPTION,
          DesktopUtilitiesGuiCache.loadImage("server_from_client.png"),
          options,
          options[0]);
      JDialog messagePanel = optionPanel.createDialog("WinScribe Communication");
      DebugManager.getDefault().printTrace("Invoked '" + action + "' dictation through CloseCommand for: " + itemId.toString());

      // Starts the end-action callable with no listener before the dialog is shown.
      TaskController task = CallableUtilities.execute(
          callable, CallListener.NULL_LISTENER, Invoker.EVENT_THREAD_INVOKER);
      // Non-modal so that setVisible returns at once and this thread goes on to wait; a modal
      // dialog would block here until dismissed.
      messagePanel.setModal(false);
      messagePanel.setAlwaysOnTop(true);
      messagePanel.setVisible(true);
      // Paints the dialog right away so its message appears before the blocking wait below.
      forceUIUpdate(messagePanel);
      try {
        // Waits at most COMMUNICATION_TIMEOUT_MS. On success the current item is cleared, so a
        // second complete or discard for the same id is refused.
        task.get(COMMUNICATION_TIMEOUT_MS);
        DebugManager.getDefault().printTrace("'" + action + "' command was successful.");
        mCurrentlyOpenedItemId = null;
      } catch (CancellationException e) {
        throw new IllegalStateException("Unexpected Exception", e);
      } catch (ExecutionException e) {
        // On a failed call the item stays current, so the action can be tried again.
        handleException(action, e);
      } catch (TimeoutException e) {
        // On a timeout the item stays current too, after the error is logged and shown.
        handleException(action, e);
      } catch (InterruptedException e) {
        // Restores the interrupt flag before turning the interrupt into an unchecked exception.
        Thread.currentThread().interrupt();
        throw new IllegalStateException("Unexpected Exception", e);
      } finally {
        // Hides the dialog on every path, including the thrown ones.
        messagePanel.setVisible(false);
      }
    } else {
      // Logs the mismatch and returns: no dialog is shown and nothing is sent.
      DebugManager.getDefault().printError("WinScribe was asked to " + action + " " + itemId.toString()
          + " but the current item ID is " + mCurrentlyOpenedItemId + ". Doing nothing.");
    }
  }

  /**
   * Logs the full exception but shows the user only a generic message naming the action.
   */
  private void handleException(String action, Exception e) {
    DebugManager.getDefault().printException("Unable to " + action + " dictation in WinScribe", e);
    showMessage(action);
  }

  private static void showMessage(String action) {
    MultiMonitorOptionDialog.showMessageDialog(
        null,
        "Unable to " + action + " the dictation in WinScribe.\n"
            + "Make sure that WinScribe was able to " + action + " the dictation.",
        "WinScribe Communication Error",
        JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Paints the whole root pane synchronously instead of waiting for a queued repaint.
   */
  private void forceUIUpdate(JDialog dialog) {
    Dimension size = dialog.getRootPane().getSize();
    dialog.getRootPane().paintImmediately(0, 0, size.width, size.height);
  }

  @Override
  public AudioPanel buildAddendumPanel(UniversalWorkflowItemId originalItemId, boolean forceEnabled) {
    // The addendum panel has no controls: each call to getComponent returns a new empty JPanel.
    return new AudioPanel() {

      @Override
      public AudioPanelMode getAudioPanelMode() {
        return AudioPanelMode.ADDENDUM;
      }

      @Override
      public JComponent getComponent() {
        return new JPanel();
      }
    };
  }

  @Override
  public ClosingContext getClosingContext() {
    return ClosingContext.WINSCRIBE;
  }

  private Callable createDiscardDictationCallable() {
    return new Callable() {
      @Override
      public Object call() throws Exception {
        cancelDictation();
        return null;
      }
    };
  }

  private Callable createCompleteDictationCallable() {
    return new Callable() {

      @Override
      public Object call() throws Exception {
        completeDictation();
        return null;
      }
    };
  }

  private void completeDictation() throws WinscribeException {
    performAction(WinscribeInterface.ACTION_COMPLETE);
  }

  private void cancelDictation() throws WinscribeException {
    performAction(WinscribeInterface.ACTION_CANCEL);
  }

  /**
   * Every end action goes through the communicator, which wraps any failure as a
   * WinscribeException.
   */
  private void performAction(String action) throws WinscribeException {
    mWinScribeCommunicator.sendEndAction(action);
  }

  private static DictationSystemBuilder createBuilder() {
    return new WinscribeDictationSystemBuilder(DictationSystemFactoryDictationSystemEnum.WINSCRIBE);
  }
}
