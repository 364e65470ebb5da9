package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DDict;

/**
 * Determines whether a DICOM tag is single-valued, multi-valued or a sequence, so that its data
 * can be parsed correctly.
 */
public class DicomTagMultiplicity {

  public static Multiplicity getTagMultiplicity(final int dicomTag) {
    // A negative tag is treated as single-valued without being looked up.
    if (dicomTag < 0) {
      return Multiplicity.SINGLE;
    }
    switch (dicomTag) {
    case 100:
    case 101:
    case 102:
    case 154:
    case 185:
    case 308:
    case 319:
    case 330:
    case 352:
    case 357:
    case 436:
    case 440:
    case 441:
    case 470:
    case 473:
    case 474:
    case 487:
    case 488:
    case 492:
    case 494:
    case 495:
    case 496:
    case 506:
    case 509:
    case 1165:
    case 1301:
    case 1313:
      return Multiplicity.MULTI;
    case 123:
    case 385:
    case 505:
    case 510:
    case 658:
    case 659:
    case 1211:
      return Multiplicity.SEQUENCE;
    default:
      // This custom entry is not in the library dictionary, so it is checked explicitly before the
      // fallback.
      if (dicomTag == CustomDDictEntries.PARTIAL_VIEW_CODE_SEQUENCE.getKey()) {
        return Multiplicity.SEQUENCE;
      }
      // This is a fall back if a specific multiplicity is not defined above
      if (DDict.getTypeCode(dicomTag) == 10) {
        return Multiplicity.SEQUENCE;
      }
      return Multiplicity.SINGLE;
    }
  }

  public static boolean isArray(final int dicomTag) {
    // This is true for sequences as well as multi-valued tags.
    return getTagMultiplicity(dicomTag) != Multiplicity.SINGLE;
  }

  public static boolean isSequence(final int dicomTag) {
    return getTagMultiplicity(dicomTag) == Multiplicity.SEQUENCE;
  }

  /**
   * The multiplicity of a DICOM tag.
   */
  public static class Multiplicity {

    private String mName;

    private Multiplicity(String name) {
      mName = name;
    }

    public static Multiplicity SINGLE = new Multiplicity("Single-valued");

    public static Multiplicity MULTI = new Multiplicity("Multi-valued");

    public static Multiplicity SEQUENCE = new Multiplicity("Sequence");

    @Override
    public String toString() {
      return mName;
    }
  }
}
