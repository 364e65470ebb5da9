/*
 * Contract for classifying series: for each modality, name the detail keys needed, then map the
 * collected SeriesDetails to a SeriesType.
 */
package com.syrobex.datamodels.dicom;

import com.google.common.collect.ImmutableList;

public interface SeriesTypeGenerator {
    public boolean isHandledModality(String modality);
    public ImmutableList getSeriesDetailKeys(String modality);
    public SeriesType getSeriesType(SeriesDetails series);
}
