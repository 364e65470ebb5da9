package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

import java.util.Map;

/**
 * Sends each protocol step definition to a fixed table of builders keyed by layout type.
 */
public class StepBuilderRegistry implements StepFactory {

	/**
	 * Built once at class load, with every builder created eagerly. Each key is followed by its
	 * builder, and every value must be a StepFactory because buildStep casts to it.
	 */
	private static final Map stepBuilders = CollectionUtilities.finalMap(new Object[] {
			LayoutType.RULE_SET, MammographyHangingRules.createRuleSet(),
			LayoutType.LEFT_VIEW, MammographyViewFactory2.createLeftViewBuilder(),
			LayoutType.RIGHT_VIEW, MammographyViewFactory2.createRightViewBuilder(),
			LayoutType.FIRST_VIEW, MammographyViewFactory.createFirstViewRule(),
			LayoutType.SECOND_VIEW, MammographyViewFactory.createSecondViewRule(),
			LayoutType.PROTOCOL, MammographyProtocols.createProtocol(), 
			LayoutType.STEP_FACTORY, StepFactoryProvider.createStepFactory(), 
			LayoutType.LAYOUT, MammographyLayoutFactory.createProtocol()
	});

	public boolean canBuild(ProtocolStepDefinition protocolStepDefinition) {
		return stepBuilders.containsKey(protocolStepDefinition.getDefinition());
	}

	@Override
	public IntPoint createStep(KeyedSet keyedSet, AnatomicalOrientation anatomicalOrientation, int defaultStart) {
		// The key set must be a ProtocolStepDefinition, or the cast throws ClassCastException.
		return buildStep((ProtocolStepDefinition) keyedSet, anatomicalOrientation, defaultStart);
	}

	@Override
	public boolean isApplicable(final KeyedSet keyedSet) {
		return canBuild((ProtocolStepDefinition) keyedSet);
	}

	public IntPoint buildStep(ProtocolStepDefinition protocolStepDefinition,
			AnatomicalOrientation orientation, int defaultStart) {
		// An unregistered definition throws, so call canBuild first when that is not wanted.
		if (!stepBuilders.containsKey(protocolStepDefinition.getDefinition())) {
			throw new IllegalStateException("No step builder registered for "
					+ protocolStepDefinition.getDefinition());
		}

		StepFactory stepFactory = (StepFactory) stepBuilders.get(protocolStepDefinition.getDefinition());
		return stepFactory.createStep(protocolStepDefinition, orientation, defaultStart);
	}

}
