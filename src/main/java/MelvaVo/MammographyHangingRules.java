/*
 * Hanging-protocol rules for the FOUR_BY_TWO_ML_XCCL_PRIORS layout. createRuleSet returns a
 * StepFactory that accepts only that layout, verifies the view, and delegates to forOrientation.
 * forOrientation builds two 4x2 step definitions and passes them, with the orientation and step,
 * to MammographyViewUtil.createProtocol. The two definitions differ only in the first, second,
 * fifth and sixth views, ML in one and LM in the other; the XCCL slots are the same in both.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

import java.util.List;

public class MammographyHangingRules
{
	public static StepFactory createRuleSet()
	{
		return new StepFactory<ProtocolStepDefinition>()
		{
			@Override
			public boolean isApplicable(ProtocolStepDefinition displays)
			{
				// Applies only to displays whose definition is exactly LayoutType.FOUR_BY_TWO_ML_XCCL_PRIORS.
				return LayoutType.FOUR_BY_TWO_ML_XCCL_PRIORS == displays.getDefinition();
			}

			@Override
			public IntPoint createStep(
				ProtocolStepDefinition displays,
				AnatomicalOrientation obliquity,
				int step)
			{
				// Rejects a definition that does not match the layout before any rules are built.
				MammographyViewUtil.verifyView(LayoutType.FOUR_BY_TWO_ML_XCCL_PRIORS, displays);
				return forOrientation(obliquity, step);
			}
		};
	}

	/**
	 * Builds both definitions anew on every call; nothing is cached between steps.
	 */
	private static IntPoint buildRules(AnatomicalOrientation orientation, int step)
	{
		List ruleSets = CollectionUtilities.finalList(
				StepDefinitionBuilder.withViews4x2(
						MammographyViewKeys.rightMlDefault,
						MammographyViewKeys.leftMlDefault,
						MammographyViewKeys.rightXcclDefault,
						MammographyViewKeys.leftXcclDefault,
						MammographyViewKeys.rightMl,
						MammographyViewKeys.leftMl,
						MammographyViewKeys.rightXccl,
						MammographyViewKeys.leftXccl)
					.setBackupViews(MammographyViewKeys.rightMlDefault, new MammographyViewChronologyKey[] { MammographyViewKeys.rightMloDefault, })
					.setBackupViews(MammographyViewKeys.leftMlDefault, new MammographyViewChronologyKey[] { MammographyViewKeys.leftMloDefault, })
					.setBackupViews(MammographyViewKeys.rightXcclDefault, new MammographyViewChronologyKey[] { MammographyViewKeys.rightCcDefault, })
					.setBackupViews(MammographyViewKeys.leftXcclDefault, new MammographyViewChronologyKey[] { MammographyViewKeys.leftCcDefault, })
					.buildProtocol(),
				StepDefinitionBuilder.withViews4x2(
						MammographyViewKeys.rightLmDefault,
						MammographyViewKeys.leftLmDefault,
						MammographyViewKeys.rightXcclDefault,
						MammographyViewKeys.leftXcclDefault,
						MammographyViewKeys.rightLm,
						MammographyViewKeys.leftLm,
						MammographyViewKeys.rightXccl,
						MammographyViewKeys.leftXccl)
					.setBackupViews(MammographyViewKeys.rightLmDefault, new MammographyViewChronologyKey[] { MammographyViewKeys.rightMloDefault, })
					.setBackupViews(MammographyViewKeys.leftLmDefault, new MammographyViewChronologyKey[] { MammographyViewKeys.leftMloDefault, })
					.setBackupViews(MammographyViewKeys.rightXcclDefault, new MammographyViewChronologyKey[] { MammographyViewKeys.rightCcDefault, })
					.setBackupViews(MammographyViewKeys.leftXcclDefault, new MammographyViewChronologyKey[] { MammographyViewKeys.leftCcDefault, })
					.buildProtocol()
				);
		return MammographyViewUtil.createProtocol(ruleSets, orientation, step);
	}

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private MammographyHangingRules()
	{
	}

	public static IntPoint forOrientation(
		AnatomicalOrientation orientation,
		int step)
	{
		return buildRules(orientation, step);
	}
}
