/*
 * Exposes per-region ultrasound calibration values from a DICOM dataset through the
 * UltrasoundRegionDataProvider interface. The static factory turns the string at element 81 into a
 * Modality and builds a provider only for US, returning null otherwise. Each region getter finds
 * its item by position through getRegion and casts one element of that item to the return type. A
 * missing item gives a null result.
 */
package com.syrobex.lib.dicomtools;

public class DicomUltrasoundRegionDataProvider implements UltrasoundRegionDataProvider {
    public static UltrasoundRegionDataProvider createUltrasoundRegionProvider(DicomValueAccessor dataset) {
        Modality modality = Modality.getInstance(dataset.getElementValueString(81, null));
        if (modality.equals(Modality.US)) {
            return new DicomUltrasoundRegionDataProvider(dataset);
        }
        // Callers must accept null here; getPixelSpacing in DicomUtils requires a null provider
        // for any modality other than US.
        return null;
    }

    /**
     * Every getter queries this accessor afresh, so nothing is cached between calls.
     */
    private final DicomValueAccessor mValueAccessor;

    public DicomUltrasoundRegionDataProvider(DicomValueAccessor dataset) {
        mValueAccessor = dataset;
    }

    @Override
    public Double getPhysicalDeltaX(Integer pos) {
        DicomValueAccessor region = getRegion(pos);
        // The cast expects a Double and throws ClassCastException on any other type; a missing
        // element inside a present item gives null.
        return (region == null ? null : ((Double)region.getElementValue(399)));
    }

    @Override
    public Double getPhysicalDeltaY(Integer pos) {
        DicomValueAccessor region = getRegion(pos);
        return (region == null ? null : ((Double)region.getElementValue(400)));
    }

    @Override
    public Integer getPhysicalUnitsX(Integer pos) {
        DicomValueAccessor region = getRegion(pos);
        return (region == null ? null : ((Integer)region.getElementValue(395)));
    }

    @Override
    public Integer getPhysicalUnitsY(Integer pos) {
        DicomValueAccessor region = getRegion(pos);
        return (region == null ? null : ((Integer)region.getElementValue(396)));
    }

    @Override
    public int getNumberOfRegions() {
        DicomValueAccessor[] sequence = mValueAccessor.getSequence(385);
        // A dataset without the sequence counts as zero regions rather than failing.
        return (sequence == null ? 0 : sequence.length);
    }

    @Override
    public Integer getRegionSpatialFormat(Integer pos) {
        DicomValueAccessor region = getRegion(pos);
        return (region == null ? null : ((Integer)region.getElementValue(386)));
    }

    @Override
    public Long getRegionLocationMinX0(Integer pos) {
        DicomValueAccessor region = getRegion(pos);
        return (region == null ? null : ((Long)region.getElementValue(389)));
    }

    @Override
    public Long getRegionLocationMinY0(Integer pos) {
        DicomValueAccessor region = getRegion(pos);
        return (region == null ? null : ((Long)region.getElementValue(390)));
    }

    @Override
    public Long getRegionLocationMaxX1(Integer pos) {
        DicomValueAccessor region = getRegion(pos);
        return (region == null ? null : ((Long)region.getElementValue(391)));
    }

    @Override
    public Long getRegionLocationMaxY1(Integer pos) {
        DicomValueAccessor region = getRegion(pos);
        return (region == null ? null : ((Long)region.getElementValue(392)));
    }

    private DicomValueAccessor getRegion(Integer pos) {
        // Unboxing a null pos throws NullPointerException, while an out-of-range pos gives null by
        // the accessor contract, which every getter passes on as null.
        DicomValueAccessor sequenceItem = mValueAccessor.getSequenceItem(385,
                                                                         pos);
        return sequenceItem;
    }

}
