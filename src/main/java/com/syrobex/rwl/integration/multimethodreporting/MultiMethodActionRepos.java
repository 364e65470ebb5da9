/*
 * Maps multi-method actions to Swing Actions and builds Actions that forward button press state to
 * a DictationWorkflowListener. Registering a listener fills the four transport actions (RECORD,
 * PLAYBACK, FWD, REWIND) with newly built Actions, replacing any earlier entries for those keys.
 * Other keys can be registered directly with their own Action.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.external.MultiMethodReportingUtils.MultiMethodAction;
import com.syrobex.rwl.integration.multimethodreporting.external.SpeechMikeButtonEvent;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.DictationWorkflowListener;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class MultiMethodActionRepos
{
    /**
     * Keyed by MultiMethodAction with Action values. Each key holds one Action, and a later
     * registration replaces the earlier one.
     */
    private final Map mMapping = new HashMap();
    /**
     * The only actions createAction accepts; the list is fixed and unmodifiable.
     */
    private static final List VALID_WORKFLOW_ACTION = Collections.unmodifiableList(
        Arrays.asList(new MultiMethodAction[] {MultiMethodAction.RECORD,
                                               MultiMethodAction.PLAYBACK,
                                               MultiMethodAction.FWD,
                                               MultiMethodAction.REWIND}));

    /**
     * Returns true and logs a warning when a non-null Action was already stored for the key, and
     * false otherwise.
     */
    public boolean register(final MultiMethodAction key, final Action action)
    {
        final Action previous = (Action)mMapping.put(key, action);
        final boolean override = previous != null;
        if (override)
        {
            DebugUtilities.printWarning("Overriding action: " + key + ", from " + previous + " to " + action);
        }
        return override;
    }

    /**
     * Always returns true. A second call builds four new Actions and replaces all four entries,
     * logging a warning for each.
     */
    public boolean register(final DictationWorkflowListener workflowListener)
    {
        for (final Iterator i = VALID_WORKFLOW_ACTION.iterator(); i.hasNext();)
        {
            final MultiMethodAction action = (MultiMethodAction)i.next();
            register(action, createAction(action, workflowListener));
        }
        return true;
    }

    /**
     * Returns null when nothing is registered for the action.
     */
    public Action get(final MultiMethodAction action)
    {
        return (Action)mMapping.get(action);
    }

    /**
     * Validation happens here, so an action outside VALID_WORKFLOW_ACTION or a null listener fails
     * with IllegalArgumentException when the Action is built, not when it fires.
     */
    public static Action createAction(
        final MultiMethodAction actionParm, final DictationWorkflowListener workfflowListener)
    {
        if (!VALID_WORKFLOW_ACTION.contains(actionParm))
        {
            throw new IllegalArgumentException(String.format(
                "Action %s is not a valid action for the workflowListener.", actionParm));
        }
        if (workfflowListener == null)
        {
            throw new IllegalArgumentException("The WorkflowListener cannot be null.");
        }
        return new AbstractAction()
        {
            @Override
            public void actionPerformed(final ActionEvent actionEvent)
            {
                // Each case passes SpeechMikeButtonEvent.isPressed(actionEvent) to the matching
                // handler. For example, a RECORD event that counts as pressed calls
                // handleRecordButton(true).
                switch (actionParm)
                {
                    case RECORD:
                        workfflowListener.handleRecordButton(SpeechMikeButtonEvent.isPressed(actionEvent));
                        break;
                    case PLAYBACK:
                        workfflowListener.handlePlayButton(SpeechMikeButtonEvent.isPressed(actionEvent));
                        break;
                    case FWD:
                        workfflowListener.handleFastForwardButton(SpeechMikeButtonEvent.isPressed(actionEvent));
                        break;
                    case REWIND:
                        workfflowListener.handleFastRewindButton(SpeechMikeButtonEvent.isPressed(actionEvent));
                        break;
                    // This case cannot be reached, because createAction rejects any action outside
                    // the four cases above.
                    default:
                }
            }

            @Override
            public String toString()
            {
                // The action name appears in this text, which the override warning in register
                // prints for both the old and new Action.
                return "DictationWorkflowListener handler for action: " + actionParm;
            }
        };
    }

}
