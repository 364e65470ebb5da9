/*
 * Turns dictation device button presses into changes on the streamer state of the dictation last
 * given to setDictation. Until one is given, every handler returns false. Each handler returns
 * true when it changed the streamer state and false when it ignored the press. Record presses
 * either toggle recording or follow the button while held, a choice fixed at construction. Play
 * also needs an interactive dictation, while the scrub buttons only need a streamer state.
 */
package com.syrobex.rwl.integration.multimethodreporting.external;

import com.syrobex.lib.desktoputilities.audio.ScrubState;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.DictationWorkflowListener;
import com.syrobex.rwl.integration.multimethodreporting.model.MultiMethodReportingDictation;

/**
 * Routes dictation device buttons to the streamer state of the current dictation.
 */
public final class ControllerDictationWorkflowListener implements DictationWorkflowListener
{
  private MultiMethodReportingDictation mDictation = null;

  private final boolean mAllowClickToRecord;

  /**
   * @param allowClickToRecord
   *          whether a record button press toggles recording instead of recording while held
   */
  public ControllerDictationWorkflowListener(final boolean allowClickToRecord)
  {
    mAllowClickToRecord = allowClickToRecord;
  }

  public void setDictation(final MultiMethodReportingDictation dictation)
  {
    mDictation = dictation;
  }

  @Override
  public boolean handleRecordButton(final boolean isDown)
  {
    if (mDictation == null)
    {
      DebugUtilities.printDebug("No dictation has been set, ignoring record button");
      return false;
    }
    // A dictation without a streamer state has nothing to record on, so the press is reported as
    // unhandled.
    if (mDictation.getStreamerState() == null) return false;

    if (mAllowClickToRecord)
    {
      handleClickToRecord(isDown);
    }
    else
    {
      // In hold-to-record mode a live dictation declines the press and returns false, leaving the
      // streamer state untouched.
      if (mDictation.isLive())
        return false;

      handlePushToRecord(isDown);
    }
    return true;
  }

  @Override
  public boolean handlePlayButton(final boolean isDown)
  {
    if (mDictation == null) return false;
    if (!ensureInteractive("play")) return false;

    mDictation.getStreamerState().setPlay(isDown);
    return true;
  }

  @Override
  public boolean handleFastForwardButton(final boolean isDown)
  {
    return handleScrub(ScrubState.FAST_FORWARD, isDown);
  }

  @Override
  public boolean handleFastRewindButton(final boolean isDown)
  {
    return handleScrub(ScrubState.REWIND, isDown);
  }

  private void handleClickToRecord(final boolean isDown)
  {
    if (isDown)
    {
      // Only the press acts, so one press and release pair flips recording once: if recording is
      // on, the press turns it off.
      mDictation.getStreamerState().setRecord(!mDictation.getStreamerState().isRecording());
    }
  }

  private void handlePushToRecord(final boolean isDown)
  {
    mDictation.getStreamerState().setRecord(isDown);
  }

  private boolean handleScrub(final ScrubState state, final boolean isDown)
  {
    if (mDictation == null || mDictation.getStreamerState() == null) return false;
    // Any release sets OFF, whichever scrub button it comes from, so pressing fast forward and
    // then releasing rewind also stops fast forward.
    mDictation.getStreamerState().setScrub(isDown ? state : ScrubState.OFF);
    return true;
  }

  private boolean ensureInteractive(final String buttonName)
  {
    // A non-interactive dictation is declined without logging; only an interactive dictation that
    // lacks a streamer state is logged as an error.
    if (mDictation == null || !mDictation.isInteractive()) return false;
    if (mDictation.getStreamerState() == null)
    {
      DebugUtilities.printError("No streamer state for the current dictation, not handling " + buttonName + " button.");
      return false;
    }
    return true;
  }
}
