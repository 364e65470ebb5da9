package com.syrobex.rwl.integration.multimethodreporting.external;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodActionRepos;
import com.syrobex.rwl.integration.multimethodreporting.SpeechMikeButtonMapping;

import java.util.Map;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Connective implementation of the {@link SpeechMikeButtonMapping} interface that maps speechmike button events to
 * the actions of an action repository, using the supplied configuration.
 */
public class SpeechMikeButtonMappingConnector implements SpeechMikeButtonMapping
{
  /**
   * Raw map; its values are cast to MultiMethodAction, so any other value type fails on lookup.
   */
  private final Map mSpeechmikeConfiguration;
  private final MultiMethodActionRepos mActionRepos;

  /**
   * Construct a SpeechMikeButtonMappingConnector
   * 
   * @param actionRepos
   *          the action repository
   * @param speechmikeConfiguration
   *          the mapping of button events to multi method actions
   */
  public SpeechMikeButtonMappingConnector(final MultiMethodActionRepos actionRepos, final Map speechmikeConfiguration)
  {
    mActionRepos = actionRepos;
    mSpeechmikeConfiguration = speechmikeConfiguration;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean handle(final SpeechMikeButtonEvent e)
  {
    DebugUtilities.printTrace("Handling: " + e + " received");
    // Button events missing from the configuration map to null and are reported as unhandled.
    final MultiMethodReportingUtils.MultiMethodAction multiMethodAction =
        (MultiMethodReportingUtils.MultiMethodAction) mSpeechmikeConfiguration.get(e);

    if (multiMethodAction == null)
    {
      DebugUtilities.printTrace("No MultiMethodAction associated with: " + e);
      return false;
    }

    // A configured action can still be absent from the repository; that case is reported as
    // unhandled too.
    final Action action = mActionRepos.get(multiMethodAction);

    if (action == null)
    {
      DebugUtilities.printTrace("No Action register for: " + multiMethodAction);
      return false;
    }

    DebugUtilities.printTrace("Speechmike: " + e + " is triggering: " + multiMethodAction + "[" + action + "]");

    // Run the action on the event dispatch thread.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run()
      {
        // The enabled state is read when the action runs rather than when the button is pressed,
        // because it may change in between.
        if (!action.isEnabled())
        {
          DebugUtilities.printTrace("Speechmike: " + e + " is triggering: " + multiMethodAction + "[" + action + "]"
              + " but action is disabled, action not executed.");
          return;
        }
        action.actionPerformed(e);
      }
    });
    // Returns true once the action is queued, even if it turns out to be disabled when it runs.
    return true;
  }

}
