package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

import java.util.List;

/**
 * Static entry points for the mammography hanging protocol; the private constructor prevents
 * instances.
 */
public class MammographyHangingRules
{
	public static MammographyViewBuilder createRuleSet()
	{
		return new MammographyViewBuilder<MammographyDisplay>()
		{
			@Override
			public boolean isApplicable(MammographyDisplay displays)
			{
				// Applies only to displays whose definition is exactly LayoutType.MAMMOGRAPHY.
				return LayoutType.MAMMOGRAPHY == displays.getDefinition();
			}

			@Override
			public ProtocolLayout createStep(
				MammographyDisplay displays,
				AnatomicalOrientation obliquity,
				int step)
			{
				// The view is checked against the mammography layout before any step is built.
				HangingProtocols.verifyView(LayoutType.MAMMOGRAPHY, displays);
				return forOrientation(obliquity, step);
			}
		};
	}

	private static ProtocolLayout buildRules(AnatomicalOrientation orientation, int step)
	{
		// Two 4x2 rule sets in a fixed list. The first uses the ML default views and the second
		// the LM default views; both share the XCCL views. Each top-row default view gets exactly
		// one backup, an MLO or CC default view of the same side.
		List ruleSets = CollectionUtilities.finalList(
				ViewRuleBuilder.withViews4x2(
						MammographyViews.rightMlDefault,
						MammographyViews.leftMlDefault,
						MammographyViews.rightXcclDefault,
						MammographyViews.leftXcclDefault,
						MammographyViews.rightMl,
						MammographyViews.leftMl,
						MammographyViews.rightXccl,
						MammographyViews.leftXccl)
					.setBackupViews(MammographyViews.rightMlDefault, new MammographyViewEntry[] { MammographyViews.rightMloDefault, })
					.setBackupViews(MammographyViews.leftMlDefault, new MammographyViewEntry[] { MammographyViews.leftMloDefault, })
					.setBackupViews(MammographyViews.rightXcclDefault, new MammographyViewEntry[] { MammographyViews.rightCcDefault, })
					.setBackupViews(MammographyViews.leftXcclDefault, new MammographyViewEntry[] { MammographyViews.leftCcDefault, })
					.buildProtocol(),
				ViewRuleBuilder.withViews4x2(
						MammographyViews.rightLmDefault,
						MammographyViews.leftLmDefault,
						MammographyViews.rightXcclDefault,
						MammographyViews.leftXcclDefault,
						MammographyViews.rightLm,
						MammographyViews.leftLm,
						MammographyViews.rightXccl,
						MammographyViews.leftXccl)
					.setBackupViews(MammographyViews.rightLmDefault, new MammographyViewEntry[] { MammographyViews.rightMloDefault, })
					.setBackupViews(MammographyViews.leftLmDefault, new MammographyViewEntry[] { MammographyViews.leftMloDefault, })
					.setBackupViews(MammographyViews.rightXcclDefault, new MammographyViewEntry[] { MammographyViews.rightCcDefault, })
					.setBackupViews(MammographyViews.leftXcclDefault, new MammographyViewEntry[] { MammographyViews.leftCcDefault, })
					.buildProtocol()
				);
		ProtocolLayout rules = HangingProtocols.createProtocol(ruleSets, orientation, step);
		return rules;
	}

	private MammographyHangingRules()
	{
	}

	public static ProtocolLayout forOrientation(
		AnatomicalOrientation orientation,
		int step)
	{
		return buildRules(orientation, step);
	}
}
