/*
 * Describes one shared SR template for a calcification cluster. It has coded type and distribution
 * rows, a calcification count at row 3 or row 7, and included linear, area and volume measurement
 * templates. The scalar getters read rows by number, and the count falls back from row 3 to row 7.
 * The measurement getters return the sub-template instances recorded under the include rows, which
 * are then read with the included templates' own getters.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import static com.syrobex.datamodels.dicom.sr.ValueType.CODE;
import static com.syrobex.datamodels.dicom.sr.ValueType.NUM;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.SrTemplateInclude.INCLUDE;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.item;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.template;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE_TO_N;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.RequirementType;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils;

import java.util.List;

public class MammoCadCalcificationClusterTemplate extends DefaultSrTemplate {

  public static final MammoCadCalcificationClusterTemplate MammoCadCalcificationCluster =
      new MammoCadCalcificationClusterTemplate();

  private MammoCadCalcificationClusterTemplate() {
    // Row 1 allows several calcification types (ONE_TO_N), so it is read with getCodeSequences
    // into a list rather than as a single code.
    super("4010", "MammoCadCalcificationCluster", 
        item(1, 0, CODE, CodeSequences.CalcificationType, ONE_TO_N, RequirementType.MandatoryConditional),
        item(2, 0, CODE, CodeSequences.CalcificationDistribution, ONE, RequirementType.MandatoryConditional),
        item(3, 0, NUM, CodeSequences.NumberOfCalcifications, ONE, RequirementType.MandatoryConditional),
        template(4, 0, INCLUDE, LinearMeasurementTemplate.LinearMeasurement, ONE_TO_N, RequirementType.MandatoryConditional),
        template(5, 0, INCLUDE, AreaMeasurementTemplate.AreaMeasurement, ONE_TO_N, RequirementType.MandatoryConditional),
        template(6, 0, INCLUDE, VolumeMeasurementTemplate.VolumeMeasurement, ONE_TO_N, RequirementType.UserOption),
        item(7, 0, NUM, CodeSequences.NumberOfCalcifications, ONE, RequirementType.MandatoryConditional));
  }

  public List<CodeSequence> getCalcificationTypes(SrTemplateInstance instance) {
    return SrTemplateUtils.getCodeSequences(instance, 1);
  }

  public CodeSequence getCalcificationDistribution(SrTemplateInstance instance) {
    return SrTemplateUtils.getCodeSequence(instance, 2);
  }

  public Double getNumberOfCalcifications(SrTemplateInstance instance) {
    // Row 3 is used when it yields a number. Otherwise row 7, which declares the same concept
    // code, is read, so the result is null only when both rows yield null.
    Double number = SrTemplateUtils.getDouble(instance, 3);
    if (number != null) {
      return number;
    }

    return SrTemplateUtils.getDouble(instance, 7);
  }

  @SuppressWarnings("unchecked")
  public List<SrTemplateInstance> getLinearMeasurements(SrTemplateInstance instance) {
    // Each returned instance belongs to the included LinearMeasurement template and can be passed
    // to that template's getters, such as getMeasurementValue.
    return instance.getSubTemplateInstances(4);
  }

  @SuppressWarnings("unchecked")
  public List<SrTemplateInstance> getAreaMeasurements(SrTemplateInstance instance) {
    return instance.getSubTemplateInstances(5);
  }

  @SuppressWarnings("unchecked")
  public List<SrTemplateInstance> getVolumeMeasurements(SrTemplateInstance instance) {
    return instance.getSubTemplateInstances(6);
  }

}
