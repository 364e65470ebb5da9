/*
 * Classifies series of the PR modality into series types from the manufacturer and content label
 * in their detail map. It also reports which detail keys such series need. Every other modality
 * gets no detail keys and the type UNKNOWN.
 */
package com.syrobex.datamodels.dicom;

import com.google.common.collect.ImmutableList;

public class DefaultSeriesTypeGenerator implements SeriesTypeGenerator {
    public static final String MODALITY_PR = "PR";

    public static final String MODALITY_KEY = SeriesDetailKey.createFromJdtDname(
            81);
    public static final String MANUFACTURER_KEY = SeriesDetailKey.createFromJdtDname(
            84);
    public static final String CONTENT_LABEL_KEY = SeriesDetailKey.createFromJdtDname(
            1403);

    private static final ImmutableList PR_SERIES_DETAIL_KEYS =
        SeriesDetailKey.createFromJdtDnames(
                81,
                97,
                84,
                1403,
                1407);

    @Override
    public boolean isHandledModality(String aModality)
    {
        return MODALITY_PR.equals(aModality);
    }

    @Override
    public ImmutableList getSeriesDetailKeys(String aModality)
    {
        // Other modalities get an empty immutable list rather than null.
        if (! isHandledModality(aModality)) {
            return ImmutableList.of();
        }

        return PR_SERIES_DETAIL_KEYS;
    }

    @Override
    public SeriesType getSeriesType(SeriesDetails details)
    {
        // A missing modality entry reads as null, which fails the PR check and yields UNKNOWN.
        if (! isHandledModality(
                (String) details.getDetails().get(MODALITY_KEY)))
        {
            return SeriesType.UNKNOWN;
        }

        String manufacturer = (String) details.getDetails().get(MANUFACTURER_KEY);
        String contentLabel = (String) details.getDetails().get(CONTENT_LABEL_KEY);

        // Exact, case-sensitive matches. An Syrobex manufacturer with an unrecognized label
        // falls through to UNKNOWN, but any other manufacturer, including null, becomes
        // THIRD_PARTY_PRESENTATION_STATE.
        if ("SYROBEX MEDICAL SYSTEMS".equals(manufacturer)) {
            if ("IMS KEY IMAGES".equals(contentLabel)) {
                return SeriesType.IMS_KEY_IMAGE;
            } else if ("IMS TF IMAGES".equals(contentLabel)) {
                return SeriesType.IMS_TEACHING_FILE;
            } else if ("IMS PRESENTATION".equals(contentLabel)) {
                return SeriesType.IMS_PRESENTATION_STATE;
            }
        } else if ("Convergent Imaging Solutions".equals(manufacturer)
            && "IMAGE FUSION PRESENTATION".equals(contentLabel)) {
            return SeriesType.CIS_FUSION_PRESENTATION_STATE;
        } else {
            // A Convergent Imaging Solutions series whose label is not the fusion label also lands
            // here, since the combined condition above fails, and it becomes
            // THIRD_PARTY_PRESENTATION_STATE.
            return SeriesType.THIRD_PARTY_PRESENTATION_STATE;
        }

        return SeriesType.UNKNOWN;
    }
}
