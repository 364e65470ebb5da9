/*
 * Describes a volume measurement structured-report template as a fixed tree of item descriptions,
 * and reads values back out of a filled-in instance by item id. The root numeric item 1 holds the
 * value and units. Item 2, one or more outline coordinates, hangs from item 1, and image items 3
 * and 4 both hang from item 2. Each getter passes an SrTemplateInstance and ids from this tree to
 * SrTemplateUtils or to the instance, so those ids must stay in step with the constructor.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;
import com.syrobex.datamodels.dicom.sr.RelationshipType;
import com.syrobex.datamodels.dicom.sr.ValueType;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.ItemDescription;
import com.syrobex.datamodels.dicom.sr.template.RequirementType;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils;
import com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity;

import java.util.List;

public class VolumeMeasurementTemplate extends DefaultSrTemplate {

	/**
	 * Single shared instance; the constructor is private, so no other instance can be made.
	 */
	public static final VolumeMeasurementTemplate VolumeMeasurement = new VolumeMeasurementTemplate();

	private VolumeMeasurementTemplate() {
		// In each item call the first number is the item's id and the second matches the id of the
		// item it is nested in, with 0 for the root; items 3 and 4 are both arguments of item 2's
		// call.
		super(
				"1402",
				"VolumeMeasurement",
				SrTemplateUtils.item(1, 0, ValueType.NUM, CodeSequences.VOLUME_MEASUREMENTS, ValueMultiplicity.ONE,
						RequirementType.Mandatory,
						SrTemplateUtils.item(2, 1, RelationshipType.INFERRED_FROM, ValueType.SCOORD,
								CodeSequences.PerimiterOutline, ValueMultiplicity.ONE_TO_N,
								RequirementType.UserOption,
								SrTemplateUtils.item(3, 2, RelationshipType.R_SELECTED_FROM, ValueType.IMAGE,
										ValueMultiplicity.ONE, RequirementType.MandatoryConditional, new ItemDescription[0]),
						SrTemplateUtils.item(4, 2, RelationshipType.SELECTED_FROM, ValueType.IMAGE, ValueMultiplicity.ONE,
								RequirementType.MandatoryConditional, new ItemDescription[0]))));
	}

	public Double getMeasurement(final SrTemplateInstance srTemplateInstance) {
		return SrTemplateUtils.getDouble(srTemplateInstance, 1);
	}

	public CodeSequence getUnits(final SrTemplateInstance srTemplateInstance) {
		return SrTemplateUtils.getUnits(srTemplateInstance, 1);
	}

	public List getMeasurementContentItems(final SrTemplateInstance srTemplateInstance) {
		return srTemplateInstance.getContent(1);
	}

	/**
	 * Gets the content items of the perimeter outline (SCOORD) item.
	 */
	public List getGraphicData(final SrTemplateInstance srTemplateInstance) {
		return srTemplateInstance.getContent(2);
	}

	public ReferencedImageIdentifier getReferencedImageIdentifier(final SrTemplateInstance srTemplateInstance) {
		// Passes both image item ids, 3 and 4, so either image child of the outline can supply the
		// reference.
		return SrTemplateUtils.getReferencedImageIdentifier(srTemplateInstance, 3, 4);
	}

}
