package MelvaVo;

/**
 * Names the kind of a background transfer a pending task belongs to, as its result sink: the
 * direction label ("Send to") and the action name ("Send"). Tasks are matched by sink identity.
 */
public class TransferActionDescriptor
{
    private final String directionLabel;
    private final String actionName;

    /**
     * Tasks match by identity, not equality, so two descriptors with the same strings are still
     * different kinds.
     */
    public TransferActionDescriptor(String directionLabel, String actionName)
    {
        this.directionLabel = directionLabel;
        this.actionName = actionName;
    }

    @Override
    public String toString()
    {
        // E.g. "Send (Send to)".
        return actionName + " (" + directionLabel + ")";
    }

    public String getActionName()
    {
        return actionName;
    }
}
