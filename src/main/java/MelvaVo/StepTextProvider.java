/*
 * Labels protocol steps for display. A null set, or one for which StepUtilities.isSmartOrSimple is
 * false, reads Unknown. Mammography view sets use their display name, and protocol step
 * definitions use their resolved name. Any other visible class throws IllegalArgumentException.
 * Only null sets and protocol step definitions are enabled.
 */
package MelvaVo;

public class StepTextProvider implements ItemDescriber {

    @Override
    public String getLabel(KeyedSet keyedSet) {
        if (!isVisible(keyedSet))
            return "Unknown";
        else if (keyedSet instanceof MammographyViewSet)
            return ((MammographyViewSet) keyedSet).getDisplayName();
        else if (keyedSet instanceof ProtocolStepDefinition)
            return StepNameResolver.resolveName(((ProtocolStepDefinition) keyedSet).getDefinition()).getName();
        else
            throw new IllegalArgumentException("Unknown step definition class: " + keyedSet.getClass());
    }

    @Override
    public boolean isVisible(KeyedSet keyedSet) {
        return keyedSet != null && StepUtilities.isSmartOrSimple(keyedSet);
    }

    @Override
    public boolean isEnabled(KeyedSet keyedSet) {
        return keyedSet == null || keyedSet instanceof ProtocolStepDefinition;
    }
}
