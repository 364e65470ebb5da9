package MelvaVo;

/**
 * DialogUtils calls this when OK is pressed, passing the checkbox state.
 */
public interface SmartTooltipCallback
{
    /**
     * Update the preference indicating whether or not the user wants to suppress a given smart tooltip in the future
     */
    void setDontShowAgain(boolean dontShowAgain);
}
