/*
 * Routes protocol step creation by layout type through a fixed map from LayoutType to the
 * StepFactory that builds that layout. canBuild and buildStep look up a ProtocolStepDefinition's
 * definition in the map. isApplicable and createStep cast the incoming KeyedSet to
 * ProtocolStepDefinition and delegate to them.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

import java.util.Map;

public class StepBuilderRegistry implements StepFactory {

	/**
	 * Array entries alternate key then value, giving eight layout types. Each value must be a
	 * StepFactory, since buildStep casts it.
	 */
	private static final Map stepBuilders = CollectionUtilities.finalMap(new Object[] {
			LayoutType.FOUR_BY_TWO_ML_XCCL_PRIORS, MammographyHangingRules.createRuleSet(),
			LayoutType.FOUR_BY_TWO_SPOT_VIEWS, MammographySpotViewFactory.createLeftViewBuilder(),
			LayoutType.FOUR_BY_TWO_SPOT_VIEWS_PRIORS, MammographySpotViewFactory.createRightViewBuilder(),
			LayoutType.FOUR_BY_TWO_MAG_VIEWS, MammographyViewFactory.createFirstViewRule(),
			LayoutType.FOUR_BY_TWO_MAG_VIEWS_PRIORS, MammographyViewFactory.createSecondViewRule(),
			LayoutType.TWO_BY_ONE_ADDITIONAL_VIEWS, MammographyProtocols.createProtocol(), 
			LayoutType.FOUR_BY_TWO_ADDITIONAL_VIEWS, StepFactoryProvider.createStepFactory(), 
			LayoutType.SCAN_DOC_VIEW, MammographyLayoutFactory.createProtocol()
	});

	public boolean canBuild(ProtocolStepDefinition protocolStepDefinition) {
		return stepBuilders.containsKey(protocolStepDefinition.getDefinition());
	}

	@Override
	public IntPoint createStep(KeyedSet keyedSet, AnatomicalOrientation anatomicalOrientation, int defaultStart) {
		return buildStep((ProtocolStepDefinition) keyedSet, anatomicalOrientation, defaultStart);
	}

	@Override
	public boolean isApplicable(final KeyedSet keyedSet) {
		return canBuild((ProtocolStepDefinition) keyedSet);
	}

	/**
	 * A definition with no entry throws IllegalStateException, so callers check canBuild first.
	 * The chosen factory receives the same definition, orientation and default start.
	 */
	public IntPoint buildStep(ProtocolStepDefinition protocolStepDefinition,
			AnatomicalOrientation orientation, int defaultStart) {
		if (!stepBuilders.containsKey(protocolStepDefinition.getDefinition())) {
			throw new IllegalStateException("No step builder registered for "
					+ protocolStepDefinition.getDefinition());
		}

		StepFactory stepFactory = (StepFactory) stepBuilders.get(protocolStepDefinition.getDefinition());
		return stepFactory.createStep(protocolStepDefinition, orientation, defaultStart);
	}

}
