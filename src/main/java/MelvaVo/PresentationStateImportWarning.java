/*
 * Shows a warning overlay when the paint attributes carry an applicable presentation-state
 * snapshot. canPaint builds the text from that snapshot's constraints and sets it before returning
 * true, so the text matches the most recent check. A missing, empty or inapplicable snapshot
 * returns false and leaves the text unchanged.
 */
package MelvaVo;

import com.syrobex.lib.rendering.dicompr.DisplayParametersConstraints;

public class PresentationStateImportWarning extends WarningOverlay
{
    @Override
    public boolean canPaint(Attributes attributes)
    {
        // The context entry is keyed by this class.
        ValueSnapshot presentationStateInfo = attributes.getContext(PresentationStateImportWarning.class);
        if (presentationStateInfo != null && presentationStateInfo.hasValue())
        {
            PresentationStateInfo psInfo = (PresentationStateInfo) presentationStateInfo.snapshot();
            if (psInfo.isApplicable())
            {
                DisplayParametersConstraints adjustments = psInfo.getConstraints();
                setText(buildWarningMessage(adjustments));
                return true;
            }
        }
        return false;
    }

    private static String buildWarningMessage(DisplayParametersConstraints adjustments)
    {
        String message;
        // The combined case is tested first. Otherwise a state with both the modality LUT ignored
        // and a forced scale-to-fit would match a single-flag branch and lose part of the message.
        if (adjustments.isModalityLutIgnored() && adjustments.isForcedScaleToFit())
        {
            message = "<html><body>Third-party presentation states imported with exceptions.<br>"
                    + "Manual window leveling and other adjustments may be required.</body></html>";
        }
        else if (adjustments.isModalityLutIgnored())
        {
            message = "<html><body>Third-party presentation states imported with exceptions.<br>"
                    + "Manual window leveling may be required.</body></html>";
        }
        else if (adjustments.isForcedScaleToFit())
        {
            message = "<html><body>Third-party presentation states imported with exceptions.<br>"
                    + "Manual adjustments may be required.</body></html>";
        }
        else
        {
            message = "<html><body>Third-party presentation states imported.<br>"
                    + "Manual adjustments may be required.</body></html>";
        }
        return message;
    }
}
