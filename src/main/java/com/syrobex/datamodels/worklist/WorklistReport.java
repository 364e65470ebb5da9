/*
 * Holds an order's report as a property map of its text, transcriptionist and transcription date.
 * getReportText is the only typed getter, and the other two are read through getProperty.
 */
package com.syrobex.datamodels.worklist;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.datamodels.worklistcommon.util.NamedModelProperty;

import java.util.Collection;
import java.util.Date;

/**
 * The transcribed report of a worklist order.
 */
public class WorklistReport extends MapDataModel {

    /**
     * The properties of a WorklistReport, registered by name.
     */
    public static class ReportProperty extends NamedModelProperty {
        public ReportProperty(Class valueClass, String name, String description) {
            super(valueClass, name, description);
        }
    }

    public static final ReportProperty ReportText = new ReportProperty(String.class, "ReportText", "Report Text");
    /**
     * The transcriptionist is a WorklistPersonName, whereas authors and owners elsewhere in this
     * package are WorklistUser values.
     */
    public static final ReportProperty Transcriptionist = new ReportProperty(WorklistPersonName.class, "Transcriptionist", "Transcriptionist");
    public static final ReportProperty TranscriptionDate = new ReportProperty(Date.class, "TranscriptionDate", "Transcription Date");

    public Collection getProperties() {
        return NamedModelProperty.getAll(ReportProperty.class);
    }

    public String getReportText() {
        // A non-String value stored under ReportText makes this cast throw ClassCastException.
        return (String) getProperty(ReportText);
    }
}
