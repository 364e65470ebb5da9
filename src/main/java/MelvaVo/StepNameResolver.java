package MelvaVo;

import java.util.Arrays;
import java.util.List;

/**
 * The registry of the smart mammography steps: the eight LayoutType ids.
 */
public class StepNameResolver
{
    private static final List SMART_STEPS = Arrays.asList(new LayoutType[] {
            LayoutType.FOUR_BY_TWO_ML_XCCL_PRIORS, LayoutType.FOUR_BY_TWO_SPOT_VIEWS,
            LayoutType.FOUR_BY_TWO_SPOT_VIEWS_PRIORS, LayoutType.FOUR_BY_TWO_MAG_VIEWS,
            LayoutType.FOUR_BY_TWO_MAG_VIEWS_PRIORS, LayoutType.TWO_BY_ONE_ADDITIONAL_VIEWS,
            LayoutType.FOUR_BY_TWO_ADDITIONAL_VIEWS, LayoutType.SCAN_DOC_VIEW });

    /**
     * @return the step of the id, supported when a step builder is registered for it; null for an
     *         id that is no smart step
     */
    public static StepNameInfo resolve(LayoutType type)
    {
        if (!SMART_STEPS.contains(type))
        {
            return null;
        }
        // A new registry is built on each call, so support is checked afresh every time.
        boolean supported = new StepBuilderRegistry().canBuild(ProtocolStepDefinition.forDefinition(type));
        return new StepNameInfo(type, supported);
    }

    public static StepNameInfo resolveName(LayoutType type)
    {
        return resolve(type);
    }

    public static boolean isSmart(ProtocolStepDefinition step)
    {
        // A step counts as smart when its definition is one of the listed ids, whether or not it
        // is supported.
        return resolve(step.getDefinition()) != null;
    }
}
