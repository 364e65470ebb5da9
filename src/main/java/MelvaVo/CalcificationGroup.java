/*
 * Holds a CAD finding for one image coded as an individual calcification, plus a list of
 * calcifications fixed at construction; the getter returns that stored list.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.CodeSequences;

import java.util.Collections;
import java.util.List;

public class CalcificationGroup extends CadSingleImageFinding {

  private final List calcifications;

  public CalcificationGroup(
      PresentationCode presentationCode,
      ImageModel componentDescriptor,
      OutlineAnchor anchor,
      List calcifications) {
    super(
        CodeSequences.IndividualCalcification,
        presentationCode,
        componentDescriptor,
        anchor);

    // A null list is replaced by an empty list, so callers need no null check.
    this.calcifications = calcifications != null
        ? CollectionUtilities.finalList(calcifications)
        : Collections.emptyList();
  }

  public List getCalcifications() {
    return calcifications;
  }
}
