/*
 * Builds a fixed catalog of mammography layout step definitions and exposes it as a
 * FilterableList. Each group of definitions is filed under three categories: priors or no prior,
 * the view set (standard, additional, implant displaced) and the layout shape. create adds every
 * group to an OptionTreeBuilder, builds it once, and wraps the result. All list methods delegate
 * to the wrapped catalog, and filtering by a category narrows the steps to that category.
 * buildViewSets derives four 4x1 arrangements from a single view key by switching its laterality
 * and prior kind.
 */
package MelvaVo;

import static DataStructures.CollectionUtilities.finalList;
import static DataStructures.CollectionUtilities.flattenArray;
import static MelvaVo.StepDefinitionBuilder.*;
import static MelvaVo.MammographyViewKeys.*;
import static com.syrobex.viewer.layout.protocol.mammography.catalog.MammographyStepCatalogCategory.*;

import com.syrobex.datamodels.dicom.ImageLaterality;
import com.syrobex.viewer.layout.protocol.mammography.catalog.MammographyStepCatalogCategory;

import java.util.List;

public class MammographyProtocolCatalog implements FilterableList {
	/**
	 * The built catalog. Every read and filter on this object is forwarded to it.
	 */
	private final FilterableList catalog;

	/**
	 * Private, so instances come only from create.
	 */
	private MammographyProtocolCatalog(FilterableList catalog) {
		this.catalog = catalog;
	}

	@Override
	public List getEntries() {
		return catalog.getEntries();
	}

	/**
	 * Delegates to the wrapped catalog's withFilter, so the result holds only the steps filed
	 * under the given category.
	 */
	public FilterableList getStepsFor(MammographyStepCatalogCategory category) {
		return catalog.withFilter(category);
	}

	@Override
	public List getFilteredEntries() {
		return catalog.getFilteredEntries();
	}

	/**
	 * pickRight goes straight to the OptionTreeBuilder and is not read anywhere else here. Each
	 * call builds a new catalog from scratch.
	 */
	public static MammographyProtocolCatalog create(boolean pickRight) {
		final OptionTreeBuilder builder = new OptionTreeBuilder(pickRight);
		// Sixteen entries. The twelve unnamed definition4x2 entries all use the same eight
		// standard keys, the four MLO/CC views and their Default counterparts, in different
		// orders. For example, the first lists the four Default keys before the four current ones,
		// and the second lists them the other way round. The last four entries are named variants
		// that group by breast side.
		builder.addValuesForTriple(PRIORS, STANDARD_VIEWS, FOUR_VIEWS,
				definition4x2(rightMloDefault, leftMloDefault, rightCcDefault, leftCcDefault, rightMlo, leftMlo, rightCc, leftCc),
				definition4x2(rightMlo, leftMlo, rightCc, leftCc, rightMloDefault, leftMloDefault, rightCcDefault, leftCcDefault),
				definition4x2(rightCcDefault, leftCcDefault, rightMloDefault, leftMloDefault, rightCc, leftCc, rightMlo, leftMlo),
				definition4x2(rightCc, leftCc, rightMlo, leftMlo, rightCcDefault, leftCcDefault, rightMloDefault, leftMloDefault),
				definition4x2(rightMloDefault, rightMlo, leftMlo, leftMloDefault, rightCcDefault, rightCc, leftCc, leftCcDefault),
				definition4x2(rightMlo, rightMloDefault, leftMloDefault, leftMlo, rightCc, rightCcDefault, leftCcDefault, leftCc),
				definition4x2(rightCcDefault, rightCc, leftCc, leftCcDefault, rightMloDefault, rightMlo, leftMlo, leftMloDefault),
				definition4x2(rightCc, rightCcDefault, leftCcDefault, leftCc, rightMlo, rightMloDefault, leftMloDefault, leftMlo),
				definition4x2(rightMlo, leftMlo, rightMloDefault, leftMloDefault, rightCc, leftCc, rightCcDefault, leftCcDefault),
				definition4x2(rightMloDefault, leftMloDefault, rightMlo, leftMlo, rightCcDefault, leftCcDefault, rightCc, leftCc),
				definition4x2(rightCc, leftCc, rightCcDefault, leftCcDefault, rightMlo, leftMlo, rightMloDefault, leftMloDefault),
				definition4x2(rightCcDefault, leftCcDefault, rightCc, leftCc, rightMloDefault, leftMloDefault, rightMlo, leftMlo),
				definitionNamed("LMLO-LCC left priors left", leftMloDefault, leftMlo, rightMloDefault, rightMlo, leftCcDefault, leftCc, rightCcDefault, rightCc),

				definitionNamed("RMLO-RCC left priors left", rightMloDefault, rightMlo, leftMloDefault, leftMlo, rightCcDefault, rightCc, leftCcDefault, leftCc),

				definitionNamed("LMLO-LCC left priors right", leftMlo, leftMloDefault, rightMlo, rightMloDefault, leftCc, leftCcDefault, rightCc, rightCcDefault),

				definitionNamed("RMLO-RCC left priors right", rightMlo, rightMloDefault, leftMlo, leftMloDefault, rightCc, rightCcDefault, leftCc, leftCcDefault));

		// Eighteen entries: four from buildViewSets for MLO, four for CC, then ten explicit 4x1
		// definitions. Passing a right-side key to buildViewSets still yields both sides, because
		// it overrides the laterality.
		builder.addCollectionForTriple(PRIORS, STANDARD_VIEWS, TWO_VIEWS, flattenArray(
				buildViewSets(rightMlo),
				buildViewSets(rightCc),
				finalList(new KeyedSet[]{
						definition4x1(rightMlo, rightMloDefault, rightCc, rightCcDefault),
						definition4x1(rightMloDefault, rightMlo, rightCcDefault, rightCc),
						definition4x1(leftMlo, leftMloDefault, leftCc, leftCcDefault),
						definition4x1(leftMloDefault, leftMlo, leftCcDefault, leftCc),
						definition4x1(rightCc, rightCcDefault, rightMlo, rightMloDefault),
						definition4x1(rightCcDefault, rightCc, rightMloDefault, rightMlo),
						definition4x1(leftCc, leftCcDefault, leftMlo, leftMloDefault),
						definition4x1(leftCcDefault, leftCc, leftMloDefault, leftMlo),

						definition4x1(rightMloDefault, rightMlo, rightCc, rightCcDefault),
						definition4x1(leftMloDefault, leftMlo, leftCc, leftCcDefault)})));

		// Eight pairs, each standard view with its Default key, in both orders.
		builder.addValuesForTriple(PRIORS, STANDARD_VIEWS, ONE_VIEW,
				pairDefinition(rightMlo, rightMloDefault),
				pairDefinition(rightMloDefault, rightMlo),
				pairDefinition(leftMlo, leftMloDefault),
				pairDefinition(leftMloDefault, leftMlo),
				pairDefinition(rightCc, rightCcDefault),
				pairDefinition(rightCcDefault, rightCc),
				pairDefinition(leftCc, leftCcDefault),
				pairDefinition(leftCcDefault, leftCc));

		// In this group the additional views come from fixed LayoutType definitions, not from key
		// lists.
		builder.addValuesForTriple(PRIORS, ADDITIONNAL_VIEWS, FOUR_BY_TWO,
				definitionOf(LayoutType.FOUR_BY_TWO_ML_XCCL_PRIORS),
				definitionOf(LayoutType.FOUR_BY_TWO_SPOT_VIEWS_PRIORS),
				definitionOf(LayoutType.FOUR_BY_TWO_MAG_VIEWS_PRIORS),
				definitionOf(LayoutType.FOUR_BY_TWO_ADDITIONAL_VIEWS));
		// Sixteen entries, four for each of the four view kinds given to buildViewSets.
		builder.addCollectionForTriple(PRIORS, ADDITIONNAL_VIEWS, FOUR_BY_ONE, flattenArray(
				buildViewSets(rightMl),
				buildViewSets(rightLm),
				buildViewSets(rightXccl),
				buildViewSets(rightMloAt)));
		// One pair of the cleavage view key with its Default key, plus one fixed layout.
		builder.addValuesForTriple(PRIORS, ADDITIONNAL_VIEWS, TWO_BY_ONE,
				pairDefinition(bothCcCv, bothCcDefault),
				definitionOf(LayoutType.TWO_BY_ONE_ADDITIONAL_VIEWS));

		// Ten definition4x2 entries built from the implant displaced (Id) keys, arranged in the
		// same way as the standard four-view group.
		builder.addValuesForTriple(PRIORS, IMPLANT_DISPLACED, FOUR_VIEWS,
				definition4x2(rightMloIdDefault, leftMloIdDefault, rightCcIdDefault, leftCcIdDefault, rightMloId, leftMloId, rightCcId, leftCcId),
				definition4x2(rightMloId, leftMloId, rightCcId, leftCcId, rightMloIdDefault, leftMloIdDefault, rightCcIdDefault, leftCcIdDefault),
				definition4x2(rightCcIdDefault, leftCcIdDefault, rightMloIdDefault, leftMloIdDefault, rightCcId, leftCcId, rightMloId, leftMloId),
				definition4x2(rightCcId, leftCcId, rightMloId, leftMloId, rightCcIdDefault, leftCcIdDefault, rightMloIdDefault, leftMloIdDefault),
				definition4x2(rightMloIdDefault, rightMloId, leftMloId, leftMloIdDefault, rightCcIdDefault, rightCcId, leftCcId, leftCcIdDefault),
				definition4x2(rightMloId, rightMloIdDefault, leftMloIdDefault, leftMloId, rightCcId, rightCcIdDefault, leftCcIdDefault, leftCcId),
				definition4x2(rightMloId, leftMloId, rightMloIdDefault, leftMloIdDefault, rightCcId, leftCcId, rightCcIdDefault, leftCcIdDefault),
				definition4x2(rightMloIdDefault, leftMloIdDefault, rightMloId, leftMloId, rightCcIdDefault, leftCcIdDefault, rightCcId, leftCcId),
				definition4x2(rightCcId, leftCcId, rightCcIdDefault, leftCcIdDefault, rightMloId, leftMloId, rightMloIdDefault, leftMloIdDefault),
				definition4x2(rightCcIdDefault, leftCcIdDefault, rightCcId, leftCcId, rightMloIdDefault, leftMloIdDefault, rightMloId, leftMloId));

		// Eighteen entries: two definition2x2 entries, one per breast, then sixteen definition4x1
		// entries.
		builder.addValuesForTriple(PRIORS, IMPLANT_DISPLACED, TWO_VIEWS,
				definition2x2(leftMloIdDefault, leftCcIdDefault, leftMloId, leftCcId),
				definition2x2(rightMloIdDefault, rightCcIdDefault, rightMloId, rightCcId),
				definition4x1(rightMloId, leftMloId, rightMloIdDefault, leftMloIdDefault),
				definition4x1(rightMloIdDefault, leftMloIdDefault, rightMloId, leftMloId),
				definition4x1(rightCcId, leftCcId, rightCcIdDefault, leftCcIdDefault),
				definition4x1(rightCcIdDefault, leftCcIdDefault, rightCcId, leftCcId),
				definition4x1(rightCcIdDefault, rightCcId, leftCcId, leftCcIdDefault),
				definition4x1(rightCcId, rightCcIdDefault, leftCcIdDefault, leftCcId),

				definition4x1(rightMloIdDefault, rightMloId, leftMloId, leftMloIdDefault),
				definition4x1(rightMloId, rightMloIdDefault, leftMloIdDefault, leftMloId),
				definition4x1(rightMloId, rightMloIdDefault, rightCcId, rightCcIdDefault),
				definition4x1(rightMloIdDefault, rightMloId, rightCcIdDefault, rightCcId),
				definition4x1(leftMloId, leftMloIdDefault, leftCcId, leftCcIdDefault),
				definition4x1(leftMloIdDefault, leftMloId, leftCcIdDefault, leftCcId),

				definition4x1(rightCcId, rightCcIdDefault, rightMloId, rightMloIdDefault),
				definition4x1(rightCcIdDefault, rightCcId, rightMloIdDefault, rightMloId),
				definition4x1(leftCcId, leftCcIdDefault, leftMloId, leftMloIdDefault),
				definition4x1(leftCcIdDefault, leftCcId, leftMloIdDefault, leftMloId));

		// Eight pairs, each implant displaced view with its Default key, in both orders.
		builder.addValuesForTriple(PRIORS, IMPLANT_DISPLACED, ONE_VIEW,
				pairDefinition(rightMloId, rightMloIdDefault),
				pairDefinition(rightMloIdDefault, rightMloId),
				pairDefinition(leftMloId, leftMloIdDefault),
				pairDefinition(leftMloIdDefault, leftMloId),
				pairDefinition(rightCcId, rightCcIdDefault),
				pairDefinition(rightCcIdDefault, rightCcId),
				pairDefinition(leftCcId, leftCcIdDefault),
				pairDefinition(leftCcIdDefault, leftCcId));

		// The no-prior groups use only the current keys. Here the four standard views are arranged
		// as 4x1 and as 2x2, with MLO first or CC first.
		builder.addValuesForTriple(NO_PRIOR, STANDARD_VIEWS, FOUR_VIEWS,
				definition4x1(rightMlo, leftMlo, rightCc, leftCc),
				definition4x1(rightCc, leftCc, rightMlo, leftMlo),
				definition2x2(rightMlo, leftMlo, rightCc, leftCc),
				definition2x2(rightCc, leftCc, rightMlo, leftMlo));
		// Six pairs: right with left for the same view, and MLO with CC on the same side.
		builder.addValuesForTriple(NO_PRIOR, STANDARD_VIEWS, TWO_VIEWS,
				pairDefinition(rightMlo, leftMlo),
				pairDefinition(rightCc, leftCc),
				pairDefinition(leftMlo, leftCc),
				pairDefinition(rightMlo, rightCc),
				pairDefinition(rightCc, rightMlo),
				pairDefinition(leftCc, leftMlo));

		builder.addValuesForTriple(NO_PRIOR, ADDITIONNAL_VIEWS, FOUR_BY_TWO,
				definitionOf(LayoutType.FOUR_BY_TWO_SPOT_VIEWS),
				definitionOf(LayoutType.FOUR_BY_TWO_MAG_VIEWS),
				definitionOf(LayoutType.FOUR_BY_TWO_ADDITIONAL_VIEWS));

		// The bothCcCv key is paired with blankUnpaired here, so that view fills a pair on its
		// own.
		builder.addValuesForTriple(NO_PRIOR, ADDITIONNAL_VIEWS, TWO_BY_ONE,
				pairDefinition(rightMl, leftMl),
				pairDefinition(rightLm, leftLm),
				pairDefinition(rightXccl, leftXccl),
				pairDefinition(rightXccm, leftXccm),
				pairDefinition(rightCc, rightMl),
				pairDefinition(leftCc, leftMl),
				pairDefinition(rightCc, rightLm),
				pairDefinition(leftCc, leftLm),
				pairDefinition(bothCcCv, blankUnpaired),
				definitionOf(LayoutType.TWO_BY_ONE_ADDITIONAL_VIEWS));

		builder.addValuesForTriple(NO_PRIOR, ADDITIONNAL_VIEWS, FOUR_BY_ONE,
				definition4x1(rightMl, leftMl, rightXccl, leftXccl),
				definition4x1(rightLm, leftLm, rightXccl, leftXccl));

		builder.addValuesForTriple(NO_PRIOR, ADDITIONNAL_VIEWS, NON_UNIFORM,
				definitionOf(LayoutType.SCAN_DOC_VIEW));

		// Eight views, combining the standard and implant displaced keys in one 4x2 layout, with
		// MLO first or CC first.
		builder.addValuesForTriple(NO_PRIOR, IMPLANT_DISPLACED, EIGHT_VIEWS,
				definition4x2(rightMlo, leftMlo, rightCc, leftCc, rightMloId, leftMloId, rightCcId, leftCcId),
				definition4x2(rightCc, leftCc, rightMlo, leftMlo, rightCcId, leftCcId, rightMloId, leftMloId));
		builder.addValuesForTriple(NO_PRIOR, IMPLANT_DISPLACED, FOUR_VIEWS,
				definition4x1(rightMloId, leftMloId, rightCcId, leftCcId),
				definition4x1(rightCcId, leftCcId, rightMloId, leftMloId),
				definition2x2(rightMloId, leftMloId, rightCcId, leftCcId),
				definition2x2(rightCcId, leftCcId, rightMloId, leftMloId));
		builder.addValuesForTriple(NO_PRIOR, IMPLANT_DISPLACED, TWO_VIEWS,
				pairDefinition(rightMloId, leftMloId),
				pairDefinition(rightCcId, leftCcId),
				pairDefinition(leftMloId, leftCcId),
				pairDefinition(rightMloId, rightCcId),
				pairDefinition(rightCcId, rightMloId),
				pairDefinition(leftCcId, leftMloId));
		// build runs only after every group has been added.
		return new MammographyProtocolCatalog(builder.build());
	}

	/**
	 * Only the view part of viewKey is used, because both laterality and kind are overwritten.
	 * Example with rightMlo: the right and left current MLO keys, and the same two set to
	 * MG_DEFAULT_PRIOR. The four orders are defaults then currents, currents then defaults, and
	 * two mirrored orders with the defaults or the currents on the outer slots.
	 */
	private static List buildViewSets(MammographyViewChronologyKey viewKey) {
		final MammographyViewChronologyKey rightPriorCurrent = withKind(withLaterality(viewKey, ImageLaterality.Right), PriorKeys.CURRENT);
		final MammographyViewChronologyKey leftPriorCurrent = withKind(withLaterality(viewKey, ImageLaterality.Left), PriorKeys.CURRENT);
		final MammographyViewChronologyKey rightPriorDefault = withKind(rightPriorCurrent, PriorKeys.MG_DEFAULT_PRIOR);
		final MammographyViewChronologyKey leftPriorDefault = withKind(leftPriorCurrent, PriorKeys.MG_DEFAULT_PRIOR);
		return finalList(new KeyedSet[]{
				definition4x1(rightPriorDefault, leftPriorDefault, rightPriorCurrent, leftPriorCurrent),
				definition4x1(rightPriorCurrent, leftPriorCurrent, rightPriorDefault, leftPriorDefault),
				definition4x1(rightPriorDefault, rightPriorCurrent, leftPriorCurrent, leftPriorDefault),
				definition4x1(rightPriorCurrent, rightPriorDefault, leftPriorDefault, leftPriorCurrent)});
	}

	/**
	 * g must be a MammographyStepCatalogCategory. Any other Labeled makes the cast throw
	 * ClassCastException.
	 */
	@Override
	public FilterableList withFilter(Labeled g) {
		return getStepsFor((MammographyStepCatalogCategory) g);
	}
}
