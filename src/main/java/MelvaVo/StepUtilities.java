/*
 * Answers a yes/no test on a step definition: StepNameResolver.isSmart for protocol step
 * definitions and isInvalid for mammography view sets.
 */
package MelvaVo;

public class StepUtilities
{
    public static boolean isSmartOrSimple(KeyedSet stepDefinition)
    {
        if (stepDefinition instanceof ProtocolStepDefinition) {
            return StepNameResolver.isSmart((ProtocolStepDefinition)stepDefinition);
        } else if (stepDefinition instanceof MammographyViewSet) {
            return ((MammographyViewSet)stepDefinition).isInvalid();
        } else {
            // Any other type throws; a null argument reaches getClass and throws
            // NullPointerException instead.
            throw new IllegalArgumentException("Argument must be a Smart of Simple step definition but was a: " + stepDefinition.getClass().getName());
        }
    }
}
